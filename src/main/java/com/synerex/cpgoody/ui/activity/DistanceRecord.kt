/*
 * A RelativeLayout that shows a record name with step and distance values, each with a goal value
 * beneath it. Construction builds five TextViews in code and then applies any XML attributes, and
 * bind() later overwrites the values from a Record. The views start with wrap-content sizes, and a
 * callback registered through onGlobalLayout replaces their params to split the padded width
 * 40/30/30 between the name, steps and distance columns. Each view's layout rules refer to
 * generated ids of views made before it, so the creation order matters.
 */
package com.synerex.cpgoody.ui.activity

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.view.onGlobalLayout
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.setVisible
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.feature.activity.record.Record

class DistanceRecord @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attr, defStyleAttr) {
    /**
     * These lateinit fields are assigned in createViews, which setup runs before any attribute
     * setter, so no setter reads them unassigned.
     */
    private lateinit var tvName: TextView
    private lateinit var tvStep: TextView
    private lateinit var tvGoalStep: TextView
    private lateinit var tvDistance: TextView
    private lateinit var tvGoalDistance: TextView

    init {
        setup(attr)
    }

    private fun setup(attr: AttributeSet?) {
        // This must come before the attribute block, because the setters called there write into
        // the TextViews that createViews assigns.
        createViews()

        attr?.also {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.DistanceRecord)
            // The background is only replaced when dr_startColor is set; a dr_endColor value turns
            // it from a solid fill into a two-colour gradient.
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_startColor)) {
                background = provideBackgroundGradient(
                        typedArray.getColor(R.styleable.DistanceRecord_dr_startColor, getColor(R.color.colorPrimary)),
                        if (typedArray.hasValue(R.styleable.DistanceRecord_dr_endColor)) typedArray.getColor(R.styleable.DistanceRecord_dr_endColor, getColor(android.R.color.transparent)) else null
                )
            }
            // Each value is applied only when its attribute is present, so an absent attribute
            // leaves that TextView empty rather than showing "0".
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_recordName))
                setRecordName(typedArray.getString(R.styleable.DistanceRecord_dr_recordName)
                        ?: "")
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_steps))
                setSteps(typedArray.getInt(R.styleable.DistanceRecord_dr_steps, 0))
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_goalSteps))
                setGoalSteps(typedArray.getInt(R.styleable.DistanceRecord_dr_goalSteps, 0))
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_distance))
                setDistance(typedArray.getFloat(R.styleable.DistanceRecord_dr_distance, 0f))
            if (typedArray.hasValue(R.styleable.DistanceRecord_dr_goalDistance))
                setGoalDistance(typedArray.getFloat(R.styleable.DistanceRecord_dr_goalDistance, 0f))
            // Recycle runs after every attribute has been read; the typed array must not be used
            // after this call.
            typedArray.recycle()
        }
    }

    fun setRecordName(recordName: String) {
        tvName.text = recordName
    }

    /**
     * A null record sets all four values to "0" and returns early, with no slash prefix and
     * without touching goal visibility. A non-null record prefixes each goal with "/" only when
     * the goal is positive: goalSteps 5000 gives "/" plus displayFormat(5000), while 0 gives
     * displayFormat(0) with no slash. Both goal views get setVisible(visibleGoalTextView), so with
     * the default false every non-null bind passes false.
     */
    fun bind(record: Record?, visibleGoalTextView: Boolean = false) {
        if (record == null) {
            tvStep.text = "0"
            tvGoalStep.text = "0"
            tvDistance.text = "0"
            tvGoalDistance.text = "0"
            return
        }

        tvStep.text = displayFormat(record.steps)
        tvGoalStep.text = "${if (record.goalSteps > 0L) "/" else ""}${displayFormat(record.goalSteps)}"
        tvDistance.text = displayFormat(record.distance)
        tvGoalDistance.text = "${if (record.goalDistance > 0) "/" else ""}${displayFormat(record.goalDistance)}"

        tvGoalStep.setVisible(visibleGoalTextView)
        tvGoalDistance.setVisible(visibleGoalTextView)
    }

    /**
     * The private setters are used only by setup for XML attributes, and they apply the same
     * formatting as bind to Int and Float values.
     */
    private fun setSteps(steps: Int) {
        tvStep.text = displayFormat(steps)
    }

    /**
     * The slash rule matches bind: a positive total gets a leading "/", and zero or a negative
     * total does not.
     */
    private fun setGoalSteps(totalSteps: Int) {
        tvGoalStep.text = "${if (totalSteps > 0) "/" else ""}${displayFormat(totalSteps)}"
    }

    private fun setDistance(distance: Float) {
        tvDistance.text = displayFormat(distance)
    }

    private fun setGoalDistance(totalDistance: Float) {
        tvGoalDistance.text = "${if (totalDistance > 0) "/" else ""}${displayFormat(totalDistance)}"
    }

    private fun createViews() {
        // space_8dp padding goes on every side, and the global-layout callback subtracts the left
        // and right padding before splitting the width.
        val demiSpacing = getDimension(R.dimen.space_8dp)
        setPadding(demiSpacing, demiSpacing, demiSpacing, demiSpacing)

        // tvName is created first because the step and distance views position themselves below it
        // by its generated id.
        tvName = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody2_White_SingleLine)
            setTypeface(typeface, Typeface.BOLD_ITALIC)
            layoutParams = LayoutParams(warpContent(), warpContent())
            this@DistanceRecord.addView(this)
        }

        // Steps sit below the name and start where the name ends, which puts them in the second
        // column.
        tvStep = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody2_White_SingleLine)
            gravity = Gravity.RIGHT or Gravity.END
            layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvName.id)
                addRule(RelativeLayout.END_OF, tvName.id)
            }
            this@DistanceRecord.addView(this)
        }

        // Aligning both start and end to tvStep gives the goal the same width as the steps value,
        // so their right-aligned texts line up.
        tvGoalStep = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextCaption_White_SingleLine)
            gravity = Gravity.RIGHT or Gravity.END
            layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvStep.id)
                addRule(RelativeLayout.ALIGN_START, tvStep.id)
                addRule(RelativeLayout.ALIGN_END, tvStep.id)
            }
            this@DistanceRecord.addView(this)
        }

        // Distance is placed to the end of tvStep, not tvName, which makes it the third column.
        tvDistance = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextBody2_White_SingleLine)
            gravity = Gravity.RIGHT or Gravity.END
            layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvName.id)
                addRule(RelativeLayout.END_OF, tvStep.id)
            }
            this@DistanceRecord.addView(this)
        }

        tvGoalDistance = TextView(context).apply {
            id = View.generateViewId()
            setStyle(R.style.TextCaption_White_SingleLine)
            gravity = Gravity.RIGHT or Gravity.END
            layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvDistance.id)
                addRule(RelativeLayout.ALIGN_START, tvDistance.id)
                addRule(RelativeLayout.ALIGN_END, tvDistance.id)
            }
            this@DistanceRecord.addView(this)
        }

        // The division runs before the multiplication. A padded width of 1000 gives a name width
        // of 1000/100*40 = 400 and a value width of 300, and a width of 1099 gives the same 400
        // and 300 because the remainder is dropped. Each view gets a new LayoutParams object, so
        // every rule from createViews is set again here.
        onGlobalLayout {
            val layoutWidth = width - paddingLeft - paddingRight
            val nameWidth = layoutWidth / 100 * 40
            val valueWidth = layoutWidth / 100 * 30
            tvName.layoutParams = LayoutParams(nameWidth, warpContent())
            // The steps column is space_8dp narrower and has an end margin of the same size, so it
            // still takes valueWidth in total and leaves a gap before the distance column.
            tvStep.layoutParams = LayoutParams(valueWidth - getDimension(R.dimen.space_8dp), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), getDimension(R.dimen.space_8dp), 0)
                addRule(RelativeLayout.BELOW, tvName.id)
                addRule(RelativeLayout.END_OF, tvName.id)
            }
            tvGoalStep.layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvStep.id)
                addRule(RelativeLayout.ALIGN_START, tvStep.id)
                addRule(RelativeLayout.ALIGN_END, tvStep.id)
            }
            tvDistance.layoutParams = LayoutParams(valueWidth, warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvName.id)
                addRule(RelativeLayout.END_OF, tvStep.id)
            }
            tvGoalDistance.layoutParams = LayoutParams(warpContent(), warpContent()).apply {
                setMargins(0, getDimension(R.dimen.space_4dp), 0, 0)
                addRule(RelativeLayout.BELOW, tvDistance.id)
                addRule(RelativeLayout.ALIGN_START, tvDistance.id)
                addRule(RelativeLayout.ALIGN_END, tvDistance.id)
            }
        }
    }

    /**
     * With a null endColor this returns a solid rounded rectangle in startColor. Otherwise it
     * returns a top-to-bottom gradient from startColor to endColor with the same corner radius.
     */
    private fun provideBackgroundGradient(startColor: Int, endColor: Int?): Drawable {
        return if (endColor == null)
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = getDimension(R.dimen.space_8dp).toFloat()
                setColor(startColor)
            }
        else
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    startColor,
                    endColor
            )).apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = getDimension(R.dimen.space_8dp).toFloat()
            }
    }
}
