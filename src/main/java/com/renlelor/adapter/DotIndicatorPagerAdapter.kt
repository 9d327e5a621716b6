/*
 * Feeds a ViewPager with one ImageView per local file path, loading each file through Glide and
 * scaling it to fit inside the page. Each page's view is itself the key object returned from
 * instantiateItem, which is why isViewFromObject compares identity and destroyItem removes that
 * same object from the container.
 */
package com.renlelor.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import java.io.File

/**
 * One page per image path, the image filling the page.
 */
class DotIndicatorPagerAdapter(private val paths: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int = paths.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(container.context).load(File(paths[position])).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
