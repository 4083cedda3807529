/*
 * Shows a list of user comments in a RecyclerView, each row with the author name, profile image,
 * comment text, an attached image and a time label. The adapter inflates rows through
 * ViewHolder.create and fills them in ViewHolder.bind. It forwards taps and long presses on the
 * row or its image to callbacks that the host sets. New lists pass through ListAdapter and
 * HistoryDiffCallback, which decide which rows are rebound, and getCreateTimeMessage picks a time
 * phrase from how long ago createTime was.
 */
package com.synerex.cpgoody.ui.mental.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralvoro.android.core.datetime.dateTimeFormat
import com.ralvoro.android.core.datetime.toDate
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.resource.getStringArray
import com.ralvoro.android.core.util.Logger
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.mont
import com.synerex.cpgoody.common.year
import com.synerex.cpgoody.common.loadNewsImageComment
import com.synerex.cpgoody.common.loadNewsPosterImage
import com.synerex.cpgoody.feature.mental.model.CommentItemShow
import java.util.Date

class MentalUserCommentAdapter : ListAdapter<CommentItemShow, MentalUserCommentAdapter.ViewHolder>(HistoryDiffCallback()) {

    /**
     * Receives the adapter position at the moment of the event, the item at that position and a
     * LongClickType value.
     */
    var onClickCommentItemShow: ((Int, CommentItemShow, Int) -> Unit)? = null

    var onLongPress: View.OnLongClickListener? = null

    /**
     * Called only for a plain tap on the attached image, so it takes no type argument.
     */
    var onClickImageItemShow: ((Int, CommentItemShow) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    /**
     * Listeners are set again on every bind, replacing those left from the holder's previous item.
     * When they fire they read holder.adapterPosition rather than the bound position, so a row
     * that has since moved reports where it is now.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
        holder.itemView.setOnClickListener {

            // adapterPosition is -1 while the holder is being removed or the list is waiting for
            // layout, and this check keeps getItem from being called with it.
            if (holder.adapterPosition >= 0) {
                // The third argument is CLICK for a tap and LOANG_CLICK for a long press, on either
                // the row or its image.
                onClickCommentItemShow?.invoke(holder.adapterPosition, getItem(holder.adapterPosition), LongClickType.CLICK)
            }

        }

        holder.itemView.setOnLongClickListener {
            Logger.error("setOnLongClickListener", "setOnLongClickListener")
            if (holder.adapterPosition >= 0) {
                onClickCommentItemShow?.invoke(holder.adapterPosition, getItem(holder.adapterPosition), LongClickType.LOANG_CLICK)
                            }

            // Returning true consumes the long press, so the row's click listener does not also
            // run for the same touch.
            true
        }

        holder.itemView.findViewById<ImageView>(R.id.mantal_image).setOnLongClickListener {
            if (holder.adapterPosition >= 0) {
                onClickCommentItemShow?.invoke(holder.adapterPosition, getItem(holder.adapterPosition), LongClickType.LOANG_CLICK)
            }
            // The image has its own long-press listener and reports the same LOANG_CLICK type as
            // the row.
            true
        }

        holder.itemView.findViewById<ImageView>(R.id.mantal_image).setOnClickListener {
            if (holder.adapterPosition >= 0) onClickImageItemShow?.invoke(holder.adapterPosition, getItem(holder.adapterPosition))

        }
    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * attachToRoot is false because RecyclerView adds the row view to the parent itself.
             */
            fun create(parent: ViewGroup) : ViewHolder {
                val context = parent.context
                val layoutInflater = LayoutInflater.from(context)
                val view = layoutInflater.inflate(R.layout.list_item_user_comment, parent, false)
                return ViewHolder(view)
            }
        }
        fun bind(data: CommentItemShow?) {
            data?.also {

                if(data == null) {
                    itemView.findViewById<TextView>(R.id.tv_profile_item).text = ""
                    itemView.findViewById<AppCompatTextView>(R.id.tv_profile_item_commnet).text = ""
                    itemView.findViewById<AppCompatTextView>(R.id.tv_date).text = ""
                } else {

                    // Both branches set a color because holders are recycled, and a row that got a
                    // color in only one case would keep the previous item's color.
                    when(data.isShow) {
                        0 -> {
                            itemView.findViewById<TextView>(R.id.tv_profile_item).setTextColor(getColor(itemView, R.color.textColorHint))
                            itemView.findViewById<AppCompatTextView>(R.id.tv_profile_item_commnet).setTextColor(getColor(itemView, R.color.textColorHint))
                        }
                        else -> {
                            itemView.findViewById<TextView>(R.id.tv_profile_item).setTextColor(getColor(itemView, R.color.textColorPrimary))
                            itemView.findViewById<AppCompatTextView>(R.id.tv_profile_item_commnet).setTextColor(getColor(itemView, R.color.textColorPrimary))
                        }
                    }

                    // The first and last names are joined with spaces and a tab between them.
                    itemView.findViewById<TextView>(R.id.tv_profile_item).text = " " + data.firstName + " \t " + data.lastName
                    itemView.findViewById<ImageView>(R.id.ic_image_profile).loadNewsPosterImage(data.profileImageUrl)
                    itemView.findViewById<AppCompatTextView>(R.id.tv_profile_item_commnet).text = data.comment

                    itemView.findViewById<ImageView>(R.id.mantal_image).loadNewsImageComment(data.commentImageUrl)

                    // The label uses the formatted createTime when it exists. Without it, the raw
                    // createdAt string is shown unchanged.
                    if (data.createTime != null) {
                        itemView.findViewById<AppCompatTextView>(R.id.tv_date).text = getCreateTimeMessage(data.createTime!!)
                    } else {
                        itemView.findViewById<AppCompatTextView>(R.id.tv_date).text = data.createdAt
                    }
                }
            }
        }

        /**
         * Chooses a band by elapsed milliseconds. For example, 150000 gives 150000 / 60000 = 2 and
         * then the mins string. An elapsed time of 3600000 gives "1" with the hour string, and
         * 7200000 gives "2" with the hours string. A negative difference, meaning a time in the
         * future, matches no band and falls to the else branch. Any exception falls back to the
         * full dd/MM/yyyy HH:mm:ss format.
         */
        private fun getCreateTimeMessage(date: Date): String {
            var createdAtMessage = ""
            try {
                val diffDate = Date().time - date.time
                val diffTime = System.currentTimeMillis() - date.time
                when {
                    // just now
                    (0L <= diffTime) && (60000L >= diffTime) -> {
                        createdAtMessage = getString(itemView, R.string.just_now)
                    }
                    // 1 min ago
                    (60001L <= diffTime) && (119999L >= diffTime) -> {
                        createdAtMessage = "1" + " " + getString(itemView, R.string.min)
                    }
                    // X mins ago
                    (120000L <= diffTime) && (3599999L >= diffTime) -> {
                        createdAtMessage = (diffDate / 60000L).toString() + " " + getString(itemView, R.string.mins)
                    }
                    // X hours ago
                    (3600000L <= diffTime) && (86399999L >= diffTime) -> {
                        createdAtMessage = (diffDate / 3600000L).toString() + " " + if ((diffDate / 3600000L) > 1) {
                            getString(itemView, R.string.hours)
                        } else {
                            getString(itemView, R.string.hour)
                        }
                    }
                    // yesterday
                    (86400000L <= diffTime) && (172799999L >= diffTime) -> {
                        createdAtMessage = getString(itemView, R.string.yesterday) + " " + getString(itemView, R.string.at_time) + " " + date.time.dateTimeFormat("HH:mm")
                    }

                    // > 1 days ago
                    else -> {
                        // day, month initials and time, or the year when from an earlier year
                        if ((toDate(System.currentTimeMillis()).year() - date.year()) > 0) {
                            // The "***" placeholder becomes the months_initials entry at index
                            // date.mont().
                            createdAtMessage = date.time.dateTimeFormat("dd *** ....").replace("***", getStringArray(itemView, R.array.months_initials)[date.mont()])
                        } else {
                            // Here ".." is also replaced by the at_time string before the clock
                            // time.
                            createdAtMessage = date.time.dateTimeFormat("dd *** .. HH:mm").replace("***", getStringArray(itemView, R.array.months_initials)[date.mont()]).replace("..", getString(itemView, R.string.at_time))
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                createdAtMessage = date.time.dateTimeFormat("dd/MM/yyyy HH:mm:ss")
            }
            return createdAtMessage
        }
    }

    /**
     * Returns the item at the given position in the list currently submitted, for callers outside
     * bind.
     */
    fun getHistoryData(position: Int): CommentItemShow {
        return getItem(position)
    }

    class HistoryDiffCallback : DiffUtil.ItemCallback<CommentItemShow>() {
        override fun areItemsTheSame(
            oldItem: CommentItemShow,
            newItem: CommentItemShow
        ): Boolean {
            // Every old and new pair counts as the same item, so which rows change is decided by
            // areContentsTheSame.
            return true
        }

        override fun areContentsTheSame(
            oldItem: CommentItemShow,
            newItem: CommentItemShow
        ): Boolean {
            // Relies on the equals of CommentItemShow, so a row is rebound only when that
            // comparison finds a difference.
            return oldItem == newItem
        }
    }
}
