/*
 * Supplies four pager pages: two MessageFragment instances built with true and false, then two
 * MediaFragment instances built with true and false.
 */
package com.renlelor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.renlelor.fragment.MediaFragment
import com.renlelor.fragment.MessageFragment

class ViewPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    companion object {
        const val isAllMessages = "isAllMessages"
        const val isDeletedMedia = "isDeletedMedia"
        /**
         * This count must match the branches in createFragment; any position from 3 upward falls
         * to the final else.
         */
        const val PAGER_SIZE = 4
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> MessageFragment.newInstance(true)
            1 -> MessageFragment.newInstance(false)
            2 -> MediaFragment.newInstance(true)
            else -> MediaFragment.newInstance(false)
        }
    }

    override fun getItemCount(): Int {
        return PAGER_SIZE
    }
}
