/*
 * Supplies four pager tabs: positions 0 and 1 show MessageFragment, and 2 and 3 show
 * MediaFragment, passing true for the first of each pair and false for the second. The titles
 * follow the same positions, and any position above 2 falls to the last case.
 */
package com.renlelor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.renlelor.fragment.MediaFragment
import com.renlelor.fragment.MessageFragment

class CustomViewPager(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mCurrentPosition = -1

    override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> MessageFragment.newInstance(true)
                1 -> MessageFragment.newInstance(false)
                2 -> MediaFragment.newInstance(true)
                else -> MediaFragment.newInstance(false)
            }

    override fun getPageTitle(position: Int): CharSequence =
            when (position) {
                0 -> "Messages"
                1 -> "Deleted"
                2 -> "Media"
                else -> "Status"
            }

    /**
     * Must match the four cases handled in getItem and getPageTitle.
     */
    override fun getCount(): Int = 4
}
