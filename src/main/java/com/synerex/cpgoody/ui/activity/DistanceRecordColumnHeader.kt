/*
 * Builds a three-column caption header row entirely in code, for a record column, a step column
 * and a distance column. The three labels are added side by side at wrap-content size, each placed
 * after the previous one by id. A global-layout callback then replaces their layout params with
 * widths computed from the header's measured width. Creation order matters because each END_OF
 * rule reads the id of a view created just before it.
 */
package com.synerex.cpgoody.ui.activity

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.view.onGlobalLayout
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R

/**
 * Header row whose column widths follow its own measured width.
 */
class DistanceRecordColumnHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var tvStep: TextView
    private lateinit var tvName: TextView
    private lateinit var tvDistance: TextView

    init {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        createViews()
    }

    private fun createViews() {
        tvName = TextView(context).apply {
            // A generated id is required so the next label's END_OF rule can anchor to this one.
            id = View.generateViewId()
            setStyle(this, R.style.TextCaption_Accent_SingleLine)
            text = getString(this, R.string.header_column_record)
            layoutParams = RelativeLayout.LayoutParams(
                warpContent(this), warpContent(this)
            )
        }
        addView(tvName)

        tvStep = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextCaption_Accent_SingleLine)
            gravity = Gravity.END
            text = getString(this, R.string.step)
            layoutParams =
                RelativeLayout.LayoutParams(warpContent(this), warpContent(this)).apply {
                    // Provisional position only; the layout callback below replaces these params.
                    addRule(RelativeLayout.END_OF, tvName.id)
                }
        }
        addView(tvStep)


        tvDistance = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextCaption_Accent_SingleLine)
            gravity = Gravity.END
            text = getString(this, R.string.header_column_distance)
            layoutParams =
                RelativeLayout.LayoutParams(warpContent(this), warpContent(this)).apply {
                    addRule(RelativeLayout.END_OF, tvStep.id)
                }
        }
        addView(tvDistance)


        // Once measured, split the width into 40% / 30% / 30% columns
        onGlobalLayout {
            val space8dp = getDimension(this, R.dimen.space_8dp)
            // Integer division truncates before scaling. For example, width 1000 and an 8dp of
            // 16px give (1016 / 100) * 40 = 400 and (1016 / 100) * 30 = 300.
            val nameWidth = ((width + space8dp) / 100) * 40
            val stepWidth = ((width + space8dp) / 100) * 30

            tvName.layoutParams =
                RelativeLayout.LayoutParams(nameWidth, warpContent(this)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            // The step column is narrowed by 8dp and given a 4dp end margin, and the distance
            // column gets a 4dp start margin. This leaves a gap between those two end-aligned
            // columns.
            tvStep.layoutParams =
                RelativeLayout.LayoutParams(
                    stepWidth - getDimension(this, R.dimen.space_8dp),
                    warpContent(this)
                ).apply {
                    setMargins(0, 0, getDimension(this@DistanceRecordColumnHeader, R.dimen.space_4dp), 0)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    // Every rule must be added again because these are fresh LayoutParams, not
                    // edits of the earlier ones.
                    addRule(RelativeLayout.END_OF, tvName.id)
                }
            tvDistance.layoutParams =
                RelativeLayout.LayoutParams(stepWidth, warpContent(this)).apply {
                    setMargins(getDimension(this@DistanceRecordColumnHeader, R.dimen.space_4dp), 0, 0, 0)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.END_OF, tvStep.id)
                }
        }
    }
}
