/*
 * Overlays a centered status block that shows one of three things: a spinning progress bar with an
 * optional caption, an icon with an error caption, or nothing, with the layout itself hidden. The
 * choice comes from the state value. The block is built in code by createViews during
 * construction. XML attributes then fill the text, style, color and icon fields, and state is
 * assigned last, which lays out and shows the matching views. Each text and appearance setter
 * writes to the shared TextView only while the current state is the one it belongs to; otherwise
 * the value is stored until state switches.
 */
package com.synerex.cpgoody.ui.component.indicator

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.setStyle
import com.ralvoro.android.core.view.setVisible
import com.ralvoro.android.core.view.visible
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.setColorFilter

class IndicatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are created in createViews, called from init. Property initializers store into backing
     * fields without calling setters, so no setter touches these views before they exist.
     */
    private lateinit var rootLayout: RelativeLayout
    private lateinit var indicatorIcon: ImageView
    private lateinit var progressBar: ProgressBar
    /**
     * One TextView serves both states. Its text, style and position below the spinner or the icon
     * are rewritten on each state change.
     */
    private lateinit var indicatorText: TextView

    var errorIcon: Drawable? = null
        set(value) {
            field = value
            indicatorIcon.setImageDrawable(field)
        }


    var progressColor: Int = -1
        set(value) {
            field = value
            progressBar.indeterminateDrawable.setColorFilter(field)
        }

    /**
     * Always stored, but shown at once only while state is ON_PROGRESS. A blank value such as "
     * " hides the caption instead of showing empty space.
     */
    var progressText: String = ""
        set(value) {
            field = value
            if (state == IndicatorState.ON_PROGRESS) {
                indicatorText.text = field
                indicatorText.setVisible(field.isBlank().not())
            }
        }

    /**
     * -1 means no appearance was chosen. setViewsForOnProgress then skips setStyle, so the
     * TextView keeps the style it last had, for example the error appearance after switching back
     * from SHOW_INDICATOR.
     */
    var progressTextAppearance: Int = -1
        set(value) {
            field = value
            if (state == IndicatorState.ON_PROGRESS) indicatorText.setStyle(field)
        }


    var errorText: String = ""
        set(value) {
            field = value
            if (state == IndicatorState.SHOW_INDICATOR) {
                indicatorText.text = field
                indicatorText.setVisible(field.isBlank().not())
            }
        }

    var errorTextAppearance: Int = -1
        set(value) {
            field = value
            if (state == IndicatorState.SHOW_INDICATOR) indicatorText.setStyle(field)
        }

    /**
     * Assigning runs the matching setViewsFor* method even when the value is unchanged. A value
     * outside the three constants is stored without touching the views.
     */
    @IndicatorState
    var state: Int = IndicatorState.ON_PROGRESS
        set(value) {
            field = value
            when (field) {
                IndicatorState.HIDE -> setViewsForHide()
                IndicatorState.ON_PROGRESS -> setViewsForOnProgress()
                IndicatorState.SHOW_INDICATOR -> setViewsForShowIndicator()
            }
        }


    init {
        setup(attrs)
    }

    /**
     * While progress or the error block is shown, every touch is reported as consumed before any
     * child sees it, so the layout blocks input to whatever it covers. Normal dispatch runs for
     * HIDE or any other stored value.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (state == IndicatorState.ON_PROGRESS || state == IndicatorState.SHOW_INDICATOR) true else super.dispatchTouchEvent(
            ev
        )
    }

    private fun setup(attrs: AttributeSet?) {
        // The views must exist before the attributes below are applied, because every setter
        // writes into them.
        createViews()

        // Without attributes, as when constructed from code, the state setter never runs. The
        // progress bar then stays visible with its default look, and the caption and icon stay
        // GONE until state or a show method is called.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.IndicatorLayout).also { typedArray ->
                if (typedArray.hasValue(R.styleable.IndicatorLayout_progressColor)) {
                    progressColor = typedArray.getColor(R.styleable.IndicatorLayout_progressColor, -1)
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_progressText)) {
                    progressText = typedArray.getString(R.styleable.IndicatorLayout_progressText) ?: ""
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_progressTextAppearance)) {
                    progressTextAppearance = typedArray.getResourceId(R.styleable.IndicatorLayout_progressTextAppearance, R.style.TextBody_Primary)
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_errorText)) {
                    errorText = typedArray.getString(R.styleable.IndicatorLayout_errorText) ?: ""
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_errorTextAppearance)) {
                    errorTextAppearance = typedArray.getResourceId(R.styleable.IndicatorLayout_errorTextAppearance, R.style.TextBody_Primary)
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_iconSize)) {
                    // Read only when the attribute is present. It replaces the icon's 96dp square
                    // params with a square of this size, still centered horizontally.
                    val iconSize = typedArray.getDimension(
                        R.styleable.IndicatorLayout_iconSize,
                        this.getDimension(R.dimen.space_96dp).toFloat()
                    ).toInt()
                    indicatorIcon.layoutParams =
                        RelativeLayout.LayoutParams(iconSize, iconSize).also {
                            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        }
                }

                if (typedArray.hasValue(R.styleable.IndicatorLayout_icon)) {
                    errorIcon = typedArray.getDrawable(R.styleable.IndicatorLayout_icon)
                }

                // Assigned last so that all texts, styles and the icon are stored before the
                // chosen state lays them out. The default, 2, is ON_PROGRESS.
                state = typedArray.getInt(
                    R.styleable.IndicatorLayout_indicatorState,
                    IndicatorState.ON_PROGRESS
                )

                // Returns the TypedArray for reuse, so nothing may read it after this.
                typedArray.recycle()
            }
        }
    }

    /**
     * These three change only the views, not state, so dispatchTouchEvent keeps following the last
     * value assigned to state. Assign state to change both.
     */
    fun hide() {
        setViewsForHide()
    }

    fun onProgress() {
        setViewsForOnProgress()
    }

    fun showIndicator() {
        setViewsForShowIndicator()
    }

    private fun setViewsForHide() {
        progressBar.gone()
        indicatorIcon.gone()
        indicatorText.gone()
        rootLayout.gone()
        // Hiding this layout itself is what stops it covering and blocking other views.
        this.gone()
    }

    private fun setViewsForOnProgress() {
        indicatorIcon.gone()
        progressBar.visible()
        if (progressTextAppearance != -1) indicatorText.setStyle(progressTextAppearance)
        indicatorText.text = progressText
        // New params are built each time because the anchor differs: here the caption sits 8dp
        // below the progress bar, while in SHOW_INDICATOR it sits below the icon.
        indicatorText.layoutParams = RelativeLayout.LayoutParams(indicatorText.warpContent(), indicatorText.warpContent()).also {
            it.setMargins(0, indicatorText.getDimension(R.dimen.space_8dp), 0, 0)
            it.addRule(RelativeLayout.BELOW, progressBar.id)
            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        indicatorText.setVisible(progressText.isBlank().not())
        rootLayout.visible()
        this.visible()
    }

    private fun setViewsForShowIndicator() {
        progressBar.gone()
        // The icon shows only when errorIcon is set, but the caption still anchors below the
        // icon's id either way.
        indicatorIcon.setVisible(errorIcon != null)
        if (errorTextAppearance != -1) indicatorText.setStyle(errorTextAppearance)
        indicatorText.text = errorText
        indicatorText.layoutParams = RelativeLayout.LayoutParams(indicatorText.warpContent(), indicatorText.warpContent()).also {
            it.setMargins(0, indicatorText.getDimension(R.dimen.space_8dp), 0, 0)
            it.addRule(RelativeLayout.BELOW, indicatorIcon.id)
            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        indicatorText.setVisible(errorText.isBlank().not())
        rootLayout.visible()
        this.visible()
    }

    private fun createViews() {
        rootLayout = RelativeLayout(context).also {
            // Generated ids give the RelativeLayout rules unique anchors to refer to.
            it.id = View.generateViewId()
            // Wraps its content, is centered in this FrameLayout, and has 16dp padding on every
            // side.
            it.layoutParams = FrameLayout.LayoutParams(it.warpContent(), it.warpContent()).also {
                it.gravity = Gravity.CENTER
            }
            with(it.getDimension(R.dimen.space_16dp)) {
                it.setPadding(this, this, this, this)
            }
        }

        progressBar = ProgressBar(context).also {
            it.id = View.generateViewId()
            it.layoutParams = RelativeLayout.LayoutParams(it.warpContent(), it.warpContent()).also {
                it.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }.also {
            rootLayout.addView(it)
        }

        // Starts GONE with the default body style, on a single line ellipsized at the end.
        indicatorText = TextView(context).also {
            it.id = View.generateViewId()
            it.setStyle(R.style.TextBody_Primary)
            it.gravity = Gravity.CENTER
            it.maxLines = 1
            it.ellipsize = TextUtils.TruncateAt.END
            it.visibility = View.GONE
            it.layoutParams = RelativeLayout.LayoutParams(it.warpContent(), it.warpContent()).also {
                it.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }.also {
            rootLayout.addView(it)
        }

        // Added last, with a default 96dp square size, and stays GONE until SHOW_INDICATOR runs
        // with an icon set.
        indicatorIcon = ImageView(context).also {
            it.id = View.generateViewId()
            it.adjustViewBounds = true
            it.visibility = View.GONE
            it.layoutParams = RelativeLayout.LayoutParams(
                it.getDimension(R.dimen.space_96dp),
                it.getDimension(R.dimen.space_96dp)
            ).also {
                it.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
        }.also {
            rootLayout.addView(it)
        }

        addView(rootLayout)
    }


}
