package com.synerex.cpgoody.ui.component.listdecoration

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swiping a row towards the start slides it open by the width of its [menus] and keeps it open;
 * the menus are drawn under the row by [onDraw], which an ItemDecoration calls. Tapping a menu
 * closes the row and reports the row's position and the menu.
 */
class SwipeMenuListItemCallback(private val menus: List<SwipeMenu>) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private var menuWidth = 0
    private var onSwipeMenuSelected: ((position: Int, menu: SwipeMenu) -> Unit)? = null
    private var recyclerView: RecyclerView? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val menusWidth get() = (menuWidth * menus.size).toFloat()

    fun setMenuWidth(width: Int) {
        menuWidth = width
    }

    fun setOnSwipeMenuSelected(block: (position: Int, menu: SwipeMenu) -> Unit) {
        onSwipeMenuSelected = block
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    // The row stays drawn open at the menus' width, so nothing is removed here.
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) =
        menusWidth / 2 / viewHolder.itemView.width.coerceAtLeast(1)

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        attachTo(recyclerView)
        super.onChildDraw(c, recyclerView, viewHolder, dX.coerceAtLeast(-menusWidth), dY, actionState, isCurrentlyActive)
    }

    /**
     * Draws the menus behind every row that is slid open.
     */
    fun onDraw(c: Canvas) {
        val list = recyclerView ?: return
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, list.resources.displayMetrics)
        paint.textAlign = Paint.Align.CENTER
        for (row in list.children) {
            if (row.translationX >= 0f) continue
            menus.forEachIndexed { index, menu ->
                val rect = menuRect(row, index)
                paint.color = menu.color
                c.drawRect(rect, paint)
                paint.color = Color.WHITE
                c.drawText(menu.title, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
            }
        }
    }

    private fun menuRect(row: View, index: Int): RectF {
        val left = row.right - menusWidth + index * menuWidth
        return RectF(left, row.top.toFloat(), left + menuWidth, row.bottom.toFloat())
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTo(list: RecyclerView) {
        if (recyclerView === list) return
        recyclerView = list
        list.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked != MotionEvent.ACTION_UP) return false
                for (row in rv.children) {
                    if (row.translationX >= 0f) continue
                    val index = menus.indices.firstOrNull { menuRect(row, it).contains(e.x, e.y) } ?: continue
                    val position = rv.getChildAdapterPosition(row)
                    if (position == RecyclerView.NO_POSITION) return false
                    // Rebinding the row ends its swipe and closes it.
                    rv.adapter?.notifyItemChanged(position)
                    onSwipeMenuSelected?.invoke(position, menus[index])
                    return true
                }
                return false
            }
        })
    }
}
