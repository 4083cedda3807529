/*
 * Draws a horizontal row of page dots, one ImageView per page. The dot at itemSelected uses
 * selectedIcon and every other dot uses indicatorIcon. Changing pagerCount always rebuilds the row
 * from scratch, and changing either icon rebuilds it when there is at least one page. Changing
 * itemSelected only swaps two drawables in place.
 */
package com.synerex.cpgoody.ui.component.indicator

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R

class IndicatorPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * With no pages nothing is rebuilt; the icon is stored for the next rebuild.
     */
    var indicatorIcon: Drawable? = null
        set(value) {
            field = value
            if (pagerCount > 0) createViews()
        }

    var selectedIcon: Drawable? = null
        set(value) {
            field = value
            if (pagerCount > 0) createViews()
        }

    var pagerCount: Int = 0
        set(value) {
            field = value
            // Rebuilds even for 0, which just clears the row.
            createViews()
        }

    var itemSelected: Int = 0
        set(value) {
            // Ignored unless value is below the current child count. For example, with 3 dots a
            // value of 5 is dropped and the old selection stays. Otherwise the previously selected
            // dot gets indicatorIcon back and the new one gets selectedIcon.
            if (value < childCount) {
                (getChildAt(field) as? ImageView)?.setImageDrawable(indicatorIcon)
                (getChildAt(value) as? ImageView)?.setImageDrawable(selectedIcon)
                field = value
            }
        }

    init {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.IndicatorPager).also { typedArray ->

                if (typedArray.hasValue(R.styleable.IndicatorPager_indicatorIcon)) {
                    indicatorIcon = typedArray.getDrawable(
                        R.styleable.IndicatorPager_indicatorIcon
                    )
                }

                if (typedArray.hasValue(R.styleable.IndicatorPager_selectedIcon)) {
                    selectedIcon = typedArray.getDrawable(
                        R.styleable.IndicatorPager_selectedIcon
                    )
                }

                // The icons are read first, so this single rebuild already uses them. itemSelected
                // then moves the highlight away from index 0.
                pagerCount = typedArray.getInt(R.styleable.IndicatorPager_pagerCounter, 0)

                itemSelected = typedArray.getInt(R.styleable.IndicatorPager_itemSelected, 0)

                typedArray.recycle()
            }
        }
    }

    private fun createViews() {
        removeAllViews()
        val dimenSpace = this.getDimension(R.dimen.space_8dp)
        this.setPadding(0, dimenSpace, 0, dimenSpace)
        // Dots are added in index order after removeAllViews, so getChildAt(index - 1) is always
        // the dot just added. Each dot gets 8dp margins on the left and right, and the row gets
        // 8dp padding on the top and bottom.
        for (index in 0 until pagerCount) {
            ImageView(context).also {
                it.id = View.generateViewId()
                it.adjustViewBounds = true
                it.scaleType = ImageView.ScaleType.CENTER
                it.setImageDrawable(if (itemSelected == index) selectedIcon else indicatorIcon)
                it.layoutParams = RelativeLayout.LayoutParams(
                    it.warpContent(),
                    it.warpContent()
                ).also {
                    it.setMargins(dimenSpace, 0, dimenSpace, 0)
                    it.addRule(CENTER_VERTICAL)
                    // Every dot after the first is placed at the end of the previous one, forming
                    // a left-to-right chain.
                    if (index > 0) it.addRule(END_OF, getChildAt(index - 1).id)
                }
            }.also {
                addView(it)
            }
        }
    }
}
