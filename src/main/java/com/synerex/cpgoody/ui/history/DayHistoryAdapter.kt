/*
 * Shows one row per day of activity history: an activity icon, a step count with its distance in
 * kilometers, a formatted date and an alternating background. Each submitted list is diffed by
 * HistoryDiffCallback, which matches rows by id and rebinds only rows whose data changed.
 * ViewHolder.create inflates each row, and bind fills it from the DayHistory at that position.
 */
package com.synerex.cpgoody.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.resource.getStringArray
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.toDisplayDate
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.activity.history.DayHistory

class DayHistoryAdapter : ListAdapter<DayHistory, DayHistoryAdapter.ViewHolder>(HistoryDiffCallback()) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(history: DayHistory?) {

            // A null item blanks the two text views and returns before the icon or background is
            // touched.
            if (history == null) {
                itemView.findViewById<TextView>(R.id.tv_distance).text = ""
                itemView.findViewById<TextView>(R.id.tv_date).text = ""
                return
            }

            itemView.findViewById<ImageView>(R.id.ic_image_profile).setImageResource(history.activityTypeIconRes)
            // The text is the step count, the step label, a bar, then the kilometers from
            // stepsToKilometers and the km label, with each number passed through displayFormat.
            itemView.findViewById<TextView>(R.id.tv_distance).text = "${history.steps.displayFormat()} ${itemView.getString(
                R.string.step)} | ${history.steps.stepsToKilometers().displayFormat()} ${itemView.getString(
                R.string.km)}"
            // The stored date is passed together with the pattern "yyyy-MM-dd HH:mm:ss" and the
            // month-name array, so toDisplayDate reads it in that layout.
            itemView.findViewById<TextView>(R.id.tv_date).text = history.date.toDisplayDate("yyyy-MM-dd HH:mm:ss", itemView.getStringArray(
                R.array.months))

            // Even positions get the background color and odd positions get backgroundSurface, so
            // positions 0, 1 and 2 give background, surface, background; the choice follows
            // adapterPosition at the moment of binding.
            itemView.findViewById<RelativeLayout>(R.id.list_item_history).setBackgroundColor(itemView.getColor(if (adapterPosition%2 == 0) R.color.background else R.color.backgroundSurface))

            itemView.invalidate()

        }

        companion object {

            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_history_day, parent, false)
                return ViewHolder(view)
            }

        }
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<DayHistory>() {
        override fun areItemsTheSame(oldItem: DayHistory, newItem: DayHistory): Boolean {
            // Rows are identified by id, so an item that keeps its id counts as the same row even
            // if its date or steps change; areContentsTheSame then decides whether that row is
            // rebound.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: DayHistory, newItem: DayHistory): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Returns the item currently shown at a position, and throws for positions outside the list.
     */
    fun getHistoryData(position: Int): DayHistory = getItem(position)

}
