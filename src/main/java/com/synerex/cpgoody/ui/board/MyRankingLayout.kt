/*
 * Custom RelativeLayout that inflates layout_my_ranking into itself when built, from XML or from
 * code.
 */
package com.synerex.cpgoody.ui.board

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.synerex.cpgoody.R

class MyRankingLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_my_ranking, this)
    }
}
