/*
 * Builds a button from an icon ImageView and a one-line bold TextView inside a RelativeLayout,
 * arranged for one of two edges. setup always runs createViews first, because the edgeButton,
 * text, icon and isActive setters write to or position those child views. Assigning edgeButton
 * chooses the child order and the enabled background. isActive swaps between the enabled and
 * disabled backgrounds for the current edge and turns clickable and enabled on or off.
 */
package com.synerex.cpgoody.ui.component

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IntDef
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R

class EdgeButton : RelativeLayout {
    private lateinit var imvIcon: ImageView
    private lateinit var tvName: TextView

    /**
     * The setter runs setToStartEdge or setToEndEdge. Any other value only stores the field and
     * leaves the layout as it is.
     */
    @ButtonEdge
    var edgeButton: Int = START_EDGE
        set(value) {
            field = value
            when (edgeButton) {
                START_EDGE -> {
                    setToStartEdge()
                }
                END_EDGE -> {
                    setToEndEdge()
                }
            }
        }
    var text: String = ""
        set(value) {
            field = value
            tvName.text = text
        }
    /**
     * Returns early when the value is unchanged, so setting true on a fresh button, which is
     * already true, does nothing.
     */
    var isActive: Boolean = true
        set(value) {
            if (isActive == value) return
            field = value
            this.isClickable = isActive
            this.isEnabled = isActive
            setBackground(getDrawable(this, when (isActive) {
                true -> { if (edgeButton == START_EDGE) R.drawable.bg_btn_heft_left else R.drawable.bg_btn_heft_right }
                false -> { if (edgeButton == START_EDGE) R.drawable.shape_btn_heft_left_disable else R.drawable.shape_btn_heft_right_disable }
            }))
        }
    var icon: Drawable? = null
        set(value) {
            field = value
            imvIcon.setImageDrawable(icon)
        }
    fun setScaleTypeIcon(scaleType: ImageView.ScaleType) {
        imvIcon.scaleType = scaleType
    }

    constructor(context: Context) : super(context) {
        setup(null)
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        setup(attr)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        setup(attr)
    }

    private fun setup(attr: AttributeSet?) {
        createViews()
        if (attr != null) {
            val ta = context.obtainStyledAttributes(attr, R.styleable.EdgeButton)
            // Read without hasValue, so a missing edge_button attribute still runs the START_EDGE
            // setter and lays out the children. It is assigned before isActive so that a disabled
            // state picks the disabled drawable for the correct edge.
            this.edgeButton = ta.getInt(R.styleable.EdgeButton_edge_button, START_EDGE)
            if (ta.hasValue(R.styleable.EdgeButton_edge_button_icon)) {
                this.icon = ta.getDrawable(R.styleable.EdgeButton_edge_button_icon)
            }
            if (ta.hasValue(R.styleable.EdgeButton_edge_button_text)) {
                this.text = ta.getString(R.styleable.EdgeButton_edge_button_text)?: ""
            }
            if (ta.hasValue(R.styleable.EdgeButton_edge_button_active)) {
                this.isActive = ta.getBoolean(R.styleable.EdgeButton_edge_button_active, true)
            }
            ta.recycle()
        }
    }

    /**
     * Places the text first, with 16dp margins on both sides, then the 40dp icon END_OF the text
     * with 8dp after it, so the icon follows the text.
     */
    private fun setToStartEdge() {
        setBackground(getDrawable(this, R.drawable.bg_btn_heft_left))
        var params = LayoutParams(warpContent(this), warpContent(this))
        params.setMargins(getDimension(this, R.dimen.space_16dp), 0, getDimension(this, R.dimen.space_16dp), 0)
        params.addRule(CENTER_VERTICAL)
        tvName.layoutParams = params

        val dimen = getDimension(this, R.dimen.space_40dp)
        params = LayoutParams(dimen, dimen)
        params.setMargins(0, 0, getDimension(this, R.dimen.space_8dp), 0)
        params.addRule(CENTER_VERTICAL)
        params.addRule(END_OF, tvName.id)
        imvIcon.layoutParams = params
    }

    /**
     * Mirror of setToStartEdge: the icon is pinned to the parent's start with 8dp before it, and
     * the text is placed END_OF it, so the text follows the icon.
     */
    private fun setToEndEdge() {
        setBackground(getDrawable(this, R.drawable.bg_btn_heft_right))
        val dimen = getDimension(this, R.dimen.space_40dp)
        var params = LayoutParams(dimen, dimen)
        params.setMargins(getDimension(this, R.dimen.space_8dp), 0, 0, 0)
        params.addRule(ALIGN_PARENT_START)
        params.addRule(CENTER_VERTICAL)
        imvIcon.layoutParams = params

        params = LayoutParams(warpContent(this), warpContent(this))
        params.setMargins(getDimension(this, R.dimen.space_16dp), 0, getDimension(this, R.dimen.space_16dp), 0)
        params.addRule(CENTER_VERTICAL)
        params.addRule(END_OF, imvIcon.id)
        tvName.layoutParams = params
    }

    /**
     * Sets minimum sizes on the button itself, and gives each child a generated id so that the
     * END_OF rules in the edge methods can refer to it.
     */
    private fun createViews() {
        this.minimumWidth = getDimension(this, R.dimen.edge_button_width)
        this.minimumHeight = getDimension(this, R.dimen.space_56dp)

        imvIcon = ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER
            adjustViewBounds = true
        }
        this.addView(imvIcon)

        tvName = TextView(context).apply {
            id = View.generateViewId()
            setStyle(this, R.style.TextSubTitle_White)
            maxLines = 1
            minWidth = getDimension(this, R.dimen.edge_button_width_text)
            setTypeface(this.typeface, Typeface.BOLD)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        this.addView(tvName)
    }

    @IntDef(START_EDGE, END_EDGE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ButtonEdge

    companion object {
        /**
         * setup reads edge_button with getInt, and the edgeButton setter compares that integer
         * with these constants.
         */
        const val START_EDGE = 1
        const val END_EDGE = 2
    }

}
