/*
 * Shows one row per month of activity history. Each row holds the month name, steps and
 * kilometers, a BMI line with a bold label, a BMI description in a BMI-dependent color, a
 * BMI-based icon and an alternating background. When a new list is diffed, rows are matched by
 * month number. A click on a row passes that month to the callback set through setOnClickMonth,
 * which each bind captures from the adapter.
 */
package com.synerex.cpgoody.ui.history

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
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
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.resource.getStringArray
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getActivityIconIdFromBmi
import com.synerex.cpgoody.common.getBmiDescriptionStringId
import com.synerex.cpgoody.common.getBmiTextColorId
import com.synerex.cpgoody.common.displayFormat
import com.synerex.cpgoody.common.stepsToKilometers
import com.synerex.cpgoody.feature.activity.history.MonthHistory

class MonthHistoryAdapter : ListAdapter<MonthHistory, MonthHistoryAdapter.ViewHolder>(MonthHistoryDiffCallback()) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * onClickMonth defaults to null, and in that case a click on the row does nothing.
         */
        fun bind(history: MonthHistory?, onClickMonth: ((Int) -> Unit)? = null) {

            // A null item blanks all four texts and makes the row unclickable, while the icon and
            // background stay as they were.
            if (history == null) {
                itemView.findViewById<TextView>(R.id.tv_month).text = ""
                itemView.findViewById<TextView>(R.id.tv_distance).text = ""
                itemView.findViewById<TextView>(R.id.tv_bmi).text = ""
                itemView.findViewById<TextView>(R.id.tv_bmi_description).text = ""
                itemView.findViewById<RelativeLayout>(R.id.list_item_history).isClickable = false
                return
            }

            // month is 1-based, so month 1 reads index 0 of the months array and month 12 reads
            // index 11; a value outside the array's range throws.
            itemView.findViewById<TextView>(R.id.tv_month).text = itemView.getStringArray(R.array.months)[history.month - 1]
            itemView.findViewById<TextView>(R.id.tv_distance).text =  "${history.steps.displayFormat()} ${itemView.getString(R.string.step)} | ${history.steps.stepsToKilometers().displayFormat()} ${itemView.getString(R.string.km)}"

            val bmiTextBold = "${itemView.getString(R.string.bmi)}: ${history.bmi.displayFormat()}"
            // The template always inserts ": ", so indexOf finds a colon and endBold is never -1.
            // For example, "BMI: 22.5" gives 3, which makes only "BMI" bold.
            val endBold = bmiTextBold.indexOf(":")
            itemView.findViewById<TextView>(R.id.tv_bmi).apply {
                text = SpannableStringBuilder(bmiTextBold).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            // The description text, its color and the icon below all come from the same bmi value
            // through the shared helpers, so they always change together.
            itemView.findViewById<TextView>(R.id.tv_bmi_description).apply {
                text = itemView.getString(history.bmi.getBmiDescriptionStringId())
                setTextColor(itemView.getColor(history.bmi.getBmiTextColorId()))
            }

            itemView.findViewById<ImageView>(R.id.ic_image_profile).apply {
                setImageDrawable(itemView.getDrawable(history.bmi.getActivityIconIdFromBmi()))
            }

            // Uses the same parity rule as the day list: an even adapterPosition gives background
            // and an odd one gives backgroundSurface.
            itemView.findViewById<RelativeLayout>(R.id.list_item_history).setBackgroundColor(itemView.getColor(if (adapterPosition%2 == 0) R.color.background else R.color.backgroundSurface))
            // Setting a listener also makes the row clickable again after a null bind switched
            // that off; the listener invokes the callback captured in this bind.
            itemView.findViewById<RelativeLayout>(R.id.list_item_history).setOnClickListener {
                onClickMonth?.invoke(history.month)
            }

        }

        companion object {

            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_month_history, parent, false)
                return ViewHolder(view)
            }

        }
    }

    class MonthHistoryDiffCallback : DiffUtil.ItemCallback<MonthHistory>() {
        override fun areItemsTheSame(oldItem: MonthHistory, newItem: MonthHistory): Boolean {
            // Months identify rows, so two entries with the same month are reported as the same
            // item.
            return oldItem.month == newItem.month
        }

        override fun areContentsTheSame(oldItem: MonthHistory, newItem: MonthHistory): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback is read at bind time, so setOnClickMonth must be called before rows are
        // bound; rows bound earlier keep the old or null callback until they are rebound.
        holder.bind(getItem(position), onClickMonth)
    }

    /**
     * Holds the month-click callback, which stays null until setOnClickMonth is called.
     */
    private var onClickMonth: ((Int) -> Unit)? = null
    fun setOnClickMonth(block: (Int) -> Unit) {
        onClickMonth = block
    }

}
