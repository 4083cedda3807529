/*
 * Adds space and an optional divider between RecyclerView items. getItemOffsets reserves room
 * after each item, and before the first item when enabled. onDraw paints the drawable into that
 * room across the parent's width or height inside its padding. Both use the same orientation test
 * and divider thickness, so each drawn divider lines up with its gap.
 */
package com.synerex.cpgoody.ui.component.listdecoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] plus the [drawable] divider after each item of a linear list, and before the first
 * one too when [verticalTop] (vertical list) or [horizontalLeft] (horizontal list) is set.
 */
class ListItemDecoration(
    private val space: Int = 0,
    private val drawable: Drawable? = null,
    private val horizontalLeft: Boolean = true,
    private val verticalTop: Boolean = true
) : RecyclerView.ItemDecoration() {

    /**
     * Anything that is not a horizontal LinearLayoutManager counts as vertical, including a null
     * layout manager or a non-linear one.
     */
    private fun isVertical(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL

    /**
     * The divider's thickness is the drawable's intrinsic height in a vertical list and its
     * intrinsic width in a horizontal one, or 0 when there is no drawable.
     */
    private fun dividerSize(vertical: Boolean) =
        (if (vertical) drawable?.intrinsicHeight else drawable?.intrinsicWidth) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val vertical = isVertical(parent)
        // Example: a space of 8 and a divider 2 high in a vertical list give each item a bottom
        // offset of 10. The first item also gets a top offset of 10 when verticalTop is set.
        val size = space + dividerSize(vertical)
        val isFirst = parent.getChildAdapterPosition(view) == 0
        if (vertical) {
            outRect.bottom = size
            if (isFirst && verticalTop) outRect.top = size
        } else {
            outRect.right = size
            if (isFirst && horizontalLeft) outRect.left = size
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With no drawable, nothing is painted and only the space from getItemOffsets remains.
        val divider = drawable ?: return
        val vertical = isVertical(parent)
        val size = dividerSize(vertical)
        for (child in parent.children) {
            // Rows without an adapter position, such as removed rows, never count as first, so
            // they get no leading divider.
            val isFirst = parent.getChildAdapterPosition(child) == 0
            if (vertical) {
                // The divider touches the child's bottom edge and is only dividerSize thick, so
                // the extra space lies beyond it inside the reserved gap.
                divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + size)
                divider.draw(c)
                if (isFirst && verticalTop) {
                    divider.setBounds(parent.paddingLeft, child.top - size, parent.width - parent.paddingRight, child.top)
                    divider.draw(c)
                }
            } else {
                divider.setBounds(child.right, parent.paddingTop, child.right + size, parent.height - parent.paddingBottom)
                divider.draw(c)
                if (isFirst && horizontalLeft) {
                    divider.setBounds(child.left - size, parent.paddingTop, child.left, parent.height - parent.paddingBottom)
                    divider.draw(c)
                }
            }
        }
    }
}
