/*
 * Shows a list of user items in a RecyclerView. ListAdapter holds the current list and diffs each
 * newly submitted list with HistoryDiffCallback on a background thread. onCreateViewHolder
 * inflates one row layout per holder, and onBindViewHolder passes the item at each position to
 * ViewHolder.bind, which writes the name and loads the profile picture into that row.
 */
package com.synerex.cpgoody.ui.mental.userlike

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadNewsPosterImage
import com.synerex.cpgoody.feature.mental.model.MentalUsersLikeItem

class MentalUserLikeAdapter() : ListAdapter<MentalUsersLikeItem, MentalUserLikeAdapter.ViewHolder>(HistoryDiffCallback()) {

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentalUserLikeAdapter.ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                // attachToRoot is false because RecyclerView adds the row itself; parent is still
                // passed so the layout params from the row XML apply.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_userlike, parent, false)
                return ViewHolder(view)
            }
        }

        fun bind(item: MentalUsersLikeItem?) {
            // A null item leaves the row untouched
            if (item != null) {
                if (item == null) {
                    bindNoData()
                    return
                }
                bindToData(item)
            }
        }

        private fun bindToData(item: MentalUsersLikeItem) {
            val tvName = itemView.findViewById<TextView>(R.id.tv_profile_item)
            // Joins a leading space, the first name, a tab padded by spaces, then the last name;
            // for example, Ann and Lee give " Ann <tab> Lee".
            tvName.text = " " + item.firstName + " \t " + item.lastName


            val img = itemView.findViewById<ImageView>(R.id.ic_image_profile)
            img.loadNewsPosterImage(item.profileImageUrl)
        }

        private fun bindNoData() {
            itemView.findViewById<TextView>(R.id.tv_distance).text = ""
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
        }
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<MentalUsersLikeItem>() {
        override fun areItemsTheSame(oldItem: MentalUsersLikeItem, newItem: MentalUsersLikeItem): Boolean {
            return true
        }

        override fun areContentsTheSame(oldItem: MentalUsersLikeItem, newItem: MentalUsersLikeItem): Boolean {
            // Uses the item type's equals, so a row is rebound only when the old and new items
            // differ by that equality.
            return oldItem == newItem
        }
    }

    /**
     * Reads from the list currently shown; a position outside 0 until itemCount throws.
     */
    fun getHistoryData(position: Int): MentalUsersLikeItem {
        return getItem(position)
    }
}
