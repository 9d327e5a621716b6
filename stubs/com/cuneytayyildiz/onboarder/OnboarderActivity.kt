// Replacement for the onboarding library (not served by any registry here), written from
// IntroActivity's calls: the slides in a pager, each with its image, title and description in
// its colours, and a Next button that reads Finish on the last slide.
package com.cuneytayyildiz.onboarder

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cuneytayyildiz.onboarder.utils.OnboarderPageChangeListener

open class OnboarderActivity : AppCompatActivity() {

    private var pages: List<OnboarderPage> = emptyList()
    private var pageChangeListener: OnboarderPageChangeListener? = null
    private lateinit var pager: ViewPager
    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = ViewPager(this).apply { id = View.generateViewId() }
        nextButton = Button(this).apply { text = "Next" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(nextButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateButton()
                pageChangeListener?.onPageChanged(position)
            }
        })
        nextButton.setOnClickListener {
            if (pager.currentItem < pages.size - 1) pager.currentItem = pager.currentItem + 1
            else onFinishButtonPressed()
        }
    }

    fun initOnboardingPages(pages: List<OnboarderPage>) {
        this.pages = pages
        pager.adapter = SlidesAdapter()
        updateButton()
    }

    fun setOnboarderPageChangeListener(listener: OnboarderPageChangeListener) {
        pageChangeListener = listener
    }

    open fun onFinishButtonPressed() {
    }

    private fun updateButton() {
        nextButton.text = if (pager.currentItem >= pages.size - 1) "Finish" else "Next"
    }

    private inner class SlidesAdapter : PagerAdapter() {
        override fun getCount() = pages.size

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = pages[position]
            val context = container.context
            val slide = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(48, 48, 48, 48)
                setBackgroundColor(ContextCompat.getColor(context, page.backgroundColorId))
                addView(ImageView(context).apply { setImageResource(page.imageResourceId) })
                addView(TextView(context).apply {
                    text = page.title
                    textSize = 24f
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, page.titleColorId))
                })
                addView(TextView(context).apply {
                    text = page.description
                    textSize = 16f
                    if (page.multilineDescriptionCentered) gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, page.descriptionColorId))
                })
            }
            container.addView(slide)
            return slide
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
