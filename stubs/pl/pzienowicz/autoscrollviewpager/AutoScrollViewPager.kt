// Replacement for the auto-scrolling ViewPager library (not served by any registry here), written
// from MainActivity's calls: once started, it moves to the next page every interval, and back to
// the first page after the last one while cycle is on.
package pl.pzienowicz.autoscrollviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class AutoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    enum class Direction { RIGHT }

    enum class SlideBorderMode { TO_PARENT }

    /** RIGHT: each step moves to the next page. */
    var direction = Direction.RIGHT
    var cycle = false
    /** Whether the jump from the last page back to the first is animated. */
    var borderAnimation = true
    private var interval = 1500L

    private val scrollStep = Runnable { scrollOnce() }

    fun setInterval(interval: Long) {
        this.interval = interval
    }

    /** TO_PARENT: a swipe past the first or last page goes to the parent, as ViewPager does. */
    fun setSlideBorderMode(mode: SlideBorderMode) {
    }

    fun startAutoScroll() {
        removeCallbacks(scrollStep)
        postDelayed(scrollStep, interval)
    }

    private fun scrollOnce() {
        val count = adapter?.count ?: return
        val next = currentItem + 1
        when {
            next < count -> setCurrentItem(next, true)
            cycle -> setCurrentItem(0, borderAnimation)
            else -> return
        }
        postDelayed(scrollStep, interval)
    }
}
