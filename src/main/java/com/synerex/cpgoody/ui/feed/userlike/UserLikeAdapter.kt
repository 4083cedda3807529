/*
 * Shows a list of users who liked something, with one row per user holding a name and a profile
 * image. ListAdapter diffs each submitted list with HistoryDiffCallback. onCreateViewHolder
 * inflates each row through ViewHolder.create, and onBindViewHolder passes the item at a position
 * to ViewHolder.bind.
 */
package com.synerex.cpgoody.ui.feed.userlike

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
import com.synerex.cpgoody.feature.news.userLike.UsersLikeItem

class UserLikeAdapter : ListAdapter<UsersLikeItem, UserLikeAdapter.ViewHolder>(HistoryDiffCallback()) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Accepts a nullable item, but writes nothing for null, so that row keeps the text and
         * image from its last bind.
         */
        fun bind(usersLikeItem: UsersLikeItem?) {
            if (usersLikeItem != null) {
                if (usersLikeItem == null) {
                    itemView.findViewById<TextView>(R.id.tv_distance).text = ""
                    itemView.findViewById<TextView>(R.id.tv_date).text = ""
                    return
                }
                // The text is a leading space, the first name, then a space, a tab and a space
                // before the last name.
                itemView.findViewById<TextView>(R.id.tv_profile_item).text = " ${
                    usersLikeItem.firstName} 	 ${usersLikeItem.lastName}"
                // Image loading is handed to loadNewsPosterImage along with the target view and
                // the profile URL.
                itemView.findViewById<ImageView>(R.id.ic_image_profile).apply {
                    loadNewsPosterImage(this,
                        usersLikeItem.profileImageUrl
                    )
                }
            }
        }

        companion object {

            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_userlike, parent, false)
                return ViewHolder(view)
            }

        }
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<UsersLikeItem>() {
        override fun areItemsTheSame(oldItem: UsersLikeItem, newItem: UsersLikeItem): Boolean {
            return true
        }

        /**
         * Contents are compared with equals, so a row is rebound only when a compared property of
         * the item differs.
         */
        override fun areContentsTheSame(oldItem: UsersLikeItem, newItem: UsersLikeItem): Boolean {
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
     * Returns the item shown at a position, for example for a click handler; positions outside the
     * current list throw, as getItem does.
     */
    fun getHistoryData(position: Int): UsersLikeItem {
        return getItem(position)
    }

}
