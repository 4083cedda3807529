/*
 * Lets a caller react only to page selection on a ViewPager; the other two callbacks do nothing.
 */
package com.synerex.cpgoody.common

import androidx.viewpager.widget.ViewPager

fun ViewPager.onPageSelected(block: (position: Int) -> Unit) {
    // Each call adds a new listener and none is removed, so calling this twice runs both blocks.
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            block(position)
        }
    })
}
