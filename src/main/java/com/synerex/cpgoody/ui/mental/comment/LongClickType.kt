/*
 * Integer codes for click kinds, held in a runtime-retained annotation's companion.
 */
package com.synerex.cpgoody.ui.mental.comment

@Retention(AnnotationRetention.RUNTIME)
annotation class LongClickType {

    companion object {
        const val CLICK = 1
        const val LOANG_CLICK = 2
        const val JOIN_ACTIVITY = 3
    }
}
