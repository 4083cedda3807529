/*
 * Fills a closed path on the layout's own canvas so that one side of the view bows outward
 * (convex) or inward (concave) by a set depth, and child views are drawn over it. Depth, color,
 * format and side come from the cl_* attributes in setup or from the public setters. The path is
 * rebuilt in onSizeChanged from the current size and settings. Each setter that changes the shape
 * calls onSizeChanged with the current size itself, and onDraw only paints the last path built.
 */
package com.synerex.cpgoody.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.IntDef
import com.synerex.cpgoody.R

class CurvesLayout : FrameLayout {
    /**
     * Created in every constructor before setup runs, because setup writes the cl_color attribute
     * into it; without that attribute the Paint keeps its default color.
     */
    private lateinit var paint: Paint
    /**
     * Null until the first onSizeChanged, and onDraw skips drawing while it is null.
     */
    private var path: Path? = null

    @CurvesPosition
    private var curvesPosition = POSITION_BOTTOM

    @CurvesFormat
    private var curvesFormat = CONVEX

    /**
     * Pixel depth of the bow at the middle of the curved side. At 0, which is all the context-only
     * constructor gives, the side is straight and the fill covers the whole view.
     */
    private var curvesHeight = 0

    // A layout has no background of its own, so onDraw is enabled here for the curve.
    init { setWillNotDraw(false) }

    constructor(context: Context) : super(context) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        setup(attr)
    }

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        setup(attr)
    }

    private fun setup(attr: AttributeSet?) {
        if (attr != null) {
            val ta = context.obtainStyledAttributes(attr, R.styleable.CurvesLayout)
            if (ta.hasValue(R.styleable.CurvesLayout_cl_height)) {
                // getDimension returns pixels as a float, and toInt drops the fraction, so 16.5
                // becomes 16.
                curvesHeight = ta.getDimension(R.styleable.CurvesLayout_cl_height, 16f).toInt()
            }
            if (ta.hasValue(R.styleable.CurvesLayout_cl_color)) {
                paint.color = ta.getColor(R.styleable.CurvesLayout_cl_color, Color.WHITE)
            }
            if (ta.hasValue(R.styleable.CurvesLayout_cl_format)) {
                curvesFormat = ta.getInt(R.styleable.CurvesLayout_cl_format, CONVEX)
            }
            if (ta.hasValue(R.styleable.CurvesLayout_cl_position)) {
                curvesPosition =
                    ta.getInt(R.styleable.CurvesLayout_cl_position, POSITION_BOTTOM)
            }
            ta.recycle()
        }
    }

    /**
     * The height, format and position setters rebuild the path for the current size before
     * invalidating.
     */
    fun setCurvesHeight(height: Int) {
        curvesHeight = height
        onSizeChanged(width, this.height, width, this.height)
        invalidate()
    }

    fun setCurvesColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setCurvesFormat(@CurvesFormat format: Int) {
        curvesFormat = format
        onSizeChanged(width, height, width, height)
        invalidate()
    }

    fun setCurvesPosition(@CurvesPosition position: Int) {
        curvesPosition = position
        onSizeChanged(width, height, width, height)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A fresh Path on each call. A position outside the four constants adds nothing, so
        // nothing is drawn.
        path = Path()

        when (curvesPosition) {
            POSITION_LEFT -> {
                path?.moveTo(w.toFloat(), 0.toFloat())

                if (curvesFormat == CONVEX) {
                    path?.lineTo(curvesHeight.toFloat(), 0.toFloat())
                    // A quadratic curve reaches halfway from its end chord to its control point.
                    // With ends at x = curvesHeight and control at -curvesHeight, the middle of
                    // the side lands on x = 0. Every side uses this pattern.
                    path?.quadTo(-curvesHeight.toFloat(), h.toFloat() / 2, curvesHeight.toFloat(), h.toFloat())
                } else if (curvesFormat == CONCAVE) {
                    path?.lineTo(0.toFloat(), 0.toFloat())
                    // The ends sit on the side at x = 0 and the control point at 2·curvesHeight,
                    // so the middle of the curve dips in to x = curvesHeight.
                    path?.quadTo(curvesHeight.toFloat() * 2, h.toFloat() / 2, 0.toFloat(), h.toFloat())
                }

                path?.lineTo(w.toFloat(), h.toFloat())

                path?.close()
            }
            POSITION_RIGHT -> {
                path?.moveTo(0.toFloat(), 0.toFloat())

                if (curvesFormat == CONVEX) {
                    path?.lineTo(w.toFloat() - curvesHeight, 0.toFloat())
                    path?.quadTo(w.toFloat() + curvesHeight, h.toFloat() / 2, w.toFloat() - curvesHeight, h.toFloat())
                } else if (curvesFormat == CONCAVE) {
                    path?.lineTo(w.toFloat(), 0.toFloat())
                    path?.quadTo(w.toFloat() - curvesHeight.toFloat() * 2, h.toFloat() / 2,w.toFloat(), h.toFloat())
                }

                path?.lineTo(0.toFloat(), h.toFloat())

                path?.close()
            }
            POSITION_TOP -> {
                if (curvesFormat == CONVEX) {
                    path?.moveTo(0.toFloat(), curvesHeight.toFloat())
                    path?.quadTo(w.toFloat() / 2, -curvesHeight.toFloat(), w.toFloat(), curvesHeight.toFloat())
                    path?.lineTo(w.toFloat(), h.toFloat())
                    path?.lineTo(0.toFloat(), h.toFloat())

                    path?.close()
                } else if (curvesFormat == CONCAVE) {
                    path?.moveTo(0.toFloat(), h.toFloat())
                    path?.lineTo(0.toFloat(), 0.toFloat())
                    path?.quadTo(w.toFloat() / 2, curvesHeight.toFloat() * 2, w.toFloat(), 0.toFloat())
                    path?.lineTo(w.toFloat(), h.toFloat())

                    path?.close()
                }
            }
            POSITION_BOTTOM -> {
                path?.moveTo(0.toFloat(), 0.toFloat())

                if (curvesFormat == CONVEX) {
                    path?.lineTo(0.toFloat(), h.toFloat() - curvesHeight)
                    // With h = 200 and curvesHeight = 16, the corners sit at y = 184 and the
                    // control point at 216. The lowest point is 0.25·184 + 0.5·216 + 0.25·184 =
                    // 200, exactly the bottom edge.
                    path?.quadTo(w.toFloat() / 2, h.toFloat() + curvesHeight, w.toFloat(), h.toFloat() - curvesHeight)
                } else if (curvesFormat == CONCAVE) {
                    path?.lineTo(0.toFloat(), h.toFloat())
                    // With the same numbers, ends at 200 and control at 168 lift the middle to y =
                    // 184, a 16 px dip.
                    path?.quadTo(w.toFloat() / 2, h.toFloat() - curvesHeight.toFloat() * 2, w.toFloat(), h.toFloat())
                }

                path?.lineTo(w.toFloat(), 0.toFloat())

                path?.close()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (path != null && canvas != null) {
            // onDraw runs before dispatchDraw draws the children, so the children appear over the
            // fill.
            canvas.drawPath(path!!, paint)
        }

        super.onDraw(canvas)
    }

    @IntDef(POSITION_LEFT, POSITION_RIGHT, POSITION_TOP, POSITION_BOTTOM)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class CurvesPosition

    @IntDef(CONVEX, CONCAVE)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class CurvesFormat

    companion object {
        /**
         * setup reads cl_position and cl_format with getInt, and onSizeChanged compares those
         * integers with these constants.
         */
        const val POSITION_LEFT = 1
        const val POSITION_TOP = 2
        const val POSITION_RIGHT = 3
        const val POSITION_BOTTOM = 4

        const val CONVEX = 1
        const val CONCAVE = 2
    }
}
