/*
 * Int constants 1 to 3 for the kinds of post, with an IntDef that restricts annotated Int values
 * to them.
 */
package com.synerex.cpgoody.ui.feed

import androidx.annotation.IntDef

@IntDef(NewsType.NEWS, NewsType.ACTIVITY, NewsType.JOIN_ACTIVITY)
@Retention(AnnotationRetention.RUNTIME)
annotation class NewsType {
    companion object {
        const val NEWS = 1
        const val ACTIVITY = 2
        const val JOIN_ACTIVITY = 3
    }
}
