/*
 * Int constants for IndicatorLayout.state: hidden, in progress, or icon with error text.
 */
package com.synerex.cpgoody.ui.component.indicator

@Retention(AnnotationRetention.RUNTIME)
annotation class IndicatorState {
    companion object {
        const val HIDE = 1
        const val ON_PROGRESS = 2
        const val SHOW_INDICATOR = 3
    }
}
