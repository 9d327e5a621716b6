/*
 * Feeds a ViewPager with one ImageView per remote image URL, stretched with FIT_XY to fill the
 * page, where a click opens links[position] through an ACTION_VIEW intent. The two lists are
 * matched by index, so links needs at least as many entries as imageUrls. The page view is its own
 * key object, so isViewFromObject compares identity and destroyItem removes that view.
 */
package com.renlelor.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide

/**
 * The custom banner ads: one page per image URL; a tap opens the link at the same index.
 */
class ImagesAdapter(
    private val context: Context,
    private val imageUrls: ArrayList<String>,
    private val links: ArrayList<String>
) : PagerAdapter() {

    override fun getCount(): Int = imageUrls.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(context).load(imageUrls[position]).into(imageView)
        imageView.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(links[position])))
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
