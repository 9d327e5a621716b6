// Part of the onboarding library replacement (not served by any registry here).
package com.cuneytayyildiz.onboarder.utils

interface OnboarderPageChangeListener {
    fun onPageChanged(position: Int)
}
