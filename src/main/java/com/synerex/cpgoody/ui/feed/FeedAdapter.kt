/*
 * Shows a list of News posts in a RecyclerView and lets admin users switch the whole list into an
 * edit mode in which every row shows a remove control. The adapter holds the list, the current
 * mode and optional callbacks that the host registers through setter-style methods.
 * onBindViewHolder hands the item, the mode and every callback to ViewHolder.bind, which fills the
 * row and routes taps, long presses and like toggles back to those callbacks. Changing currentMode
 * only reports the new mode through onModeChanged. Rows show a new mode or list only when they are
 * bound again, and nothing in this class triggers that.
 */
package com.synerex.cpgoody.ui.feed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ralvoro.android.core.datetime.dateTimeFormat
import com.ralvoro.android.core.datetime.toDate
import com.ralvoro.android.core.resource.getString
import com.ralvoro.android.core.resource.getStringArray
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.matchParent
import com.ralvoro.android.core.view.setVisible
import com.ralvoro.android.core.view.visible
import com.ralvoro.android.core.view.warpContent
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadNewsImage
import com.synerex.cpgoody.common.loadNewsPosterImage
import com.synerex.cpgoody.common.mont
import com.synerex.cpgoody.common.year
import com.synerex.cpgoody.feature.news.News
import com.synerex.cpgoody.utility.likeButton.LikeButton
import com.synerex.cpgoody.utility.likeButton.OnLikeListener
import java.util.Date

/**
 * isAdmin decides whether rows get a long-press listener at all, so only admins can move the list
 * into edit mode.
 */
class FeedAdapter(private val isAdmin : Boolean) :
    RecyclerView.Adapter<FeedAdapter.ViewHolder>() {

    companion object {
        /**
         * Values of currentMode handed to bind; only MODE_EDIT makes remove_layout visible.
         */
        const val MODE_VIEW = 0
        const val MODE_EDIT = 1
        const val MAX_LINES = 3
    }

    /**
     * Backing list read by position in onBindViewHolder and getItemCount.
     */
    private var newsList : ArrayList<News> = arrayListOf()
    private var numbers : List<Int>? = null
    private var onModeChanged : ((mode : Int) -> Unit)? = null
    private var onRemoveNews : ((position : Int , newsId : Int) -> Unit)? = null
    private var onNewsImageClick : ((url : String, imageView : ImageView) -> Unit)? = null
    private var onJoinActivity : ((news: News) -> Unit)? = null
    private var onLikeChanged: ((mode: Int, news: News, status: Boolean) -> Unit)? = null
    var onClickUserLikeChanged: ((position: Int, news: News) -> Unit)? = null
    /**
     * The setter stores the value first and then reports it, so the callback reads the new mode.
     * It fires even when the value does not change, for example MODE_EDIT set again while already
     * in MODE_EDIT.
     */
    var currentMode = MODE_VIEW
        set(value) {
            field = value
            onModeChanged?.invoke(currentMode)
        }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * appear on the next bind; no change notification is sent from here.
     */
    fun updateFeedAdapter(newslList: ArrayList<News>) {
        this.newsList = newslList
    }

    /**
     * Sets the same public property that can also be assigned directly.
     */
    fun onClickUserLikeChangedData(onLikeUserChanged: (position: Int, news: News) -> Unit) {
        this.onClickUserLikeChanged = onLikeUserChanged
    }

    /**
     * Each register method replaces any earlier callback, so only one listener is held per event.
     */
    fun onLikeChanged(onLikeChanged: (mode: Int, news: News, status: Boolean) -> Unit) {
        this.onLikeChanged = onLikeChanged
    }

    fun onModeChanged(onModeChanged : (mode: Int) -> Unit)
    {
        this.onModeChanged = onModeChanged
    }

    fun onRemoveNews(onRemoveNews : (position: Int, newsId : Int) -> Unit)
    {
        this.onRemoveNews = onRemoveNews
    }

    fun onNewsImageClick(onNewsImageClick : (url : String, imageView: ImageView) -> Unit)
    {
        this.onNewsImageClick = onNewsImageClick
    }

    fun onJoinActivity(onJoinActivity : (news: News) -> Unit)
    {
        this.onJoinActivity = onJoinActivity
    }

    /**
     * Items match by id and contents match by News equality, so a post with the same id but edited
     * text counts as the same item with changed contents.
     */
    class NewsDiffCallback : DiffUtil.ItemCallback<News>() {

        override fun areItemsTheSame(oldItem: News, newItem: News): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: News, newItem: News): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        companion object {
            /**
             * attachToRoot is false because the RecyclerView adds the row itself; the parent is
             * passed only for layout params.
             */
            fun create(parent: ViewGroup): ViewHolder {
                val view = LayoutInflater.from(parent.context)
                                         .inflate(R.layout.list_item_feed, parent, false)
                return ViewHolder(view)
            }
        }

        /**
         * Holders are recycled, so bind resets every view and listener that varies per post;
         * otherwise values from the previously shown post would stay on the row.
         */
        @SuppressLint("SetTextI18n")
        fun bind(news: News, mode: Int, onLongPress: View.OnLongClickListener? = null, onRemoveNews : ((position: Int, newsId: Int) -> Unit)? = null, onNewsImageClick : ((url: String, imageView: ImageView) -> Unit)? = null, onJoinActivity : ((news: News) -> Unit)? = null, onLikeChanged: ((mode: Int, news: News, status: Boolean) -> Unit)?, onClickUserLikeChanged: ((position: Int, news: News) -> Unit)?) {

            // Setup Like
            itemView.findViewById<LikeButton>(R.id.like_button).setOnLikeListener(object: OnLikeListener {
                // Both like handlers report the mode captured at bind time, not the adapter's mode
                // at the moment of the tap.
                override fun liked(likeButton: LikeButton?) {
                    // Like changed
                    Logger.error("stuts$","liked")
                    onLikeChanged?.invoke(mode, news, true)
                }

                override fun unLiked(likeButton: LikeButton?) {
                    // Unlike changed
                    onLikeChanged?.invoke(mode, news, false)
                }

            })
            itemView.findViewById<AppCompatTextView>(R.id.tv_creator_name).text = news.creator.creatorName
            itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = news.content

            // Only 0 means not liked; any other value, including a negative one, shows the button
            // as liked.
            when (news.owner_like) {
                0 -> {
                    itemView.findViewById<LikeButton>(R.id.like_button).setLiked(false)
                }
                else -> {
                    itemView.findViewById<LikeButton>(R.id.like_button).setLiked(true)
                }
            }
            // The like count is shown as the raw number with no formatting.
            itemView.findViewById<TextView>(R.id.like_count_label).text = news.count_like.toString()

            // set create time
            news.createTime?.let { itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = getCreateTimeMessage(it) } ?: run { itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = news.createAt }

            // set news profile image
            if(news.creator.profileImageUrl.isNotBlank()) {
                // An empty or whitespace-only URL falls back to the default account icon.
                itemView.findViewById<ImageView>(R.id.profile_image).loadNewsPosterImage(news.creator.profileImageUrl)
            }
            else {
                itemView.findViewById<ImageView>(R.id.profile_image).setImageResource(R.drawable.ic_account_circle)
            }

            // set news button join
            itemView.findViewById<AppCompatButton>(R.id.btn_join_activity).gone()

            // show the join button only for news of type 2
            when {
                // The button was hidden just above, so a type other than NEWS or ACTIVITY leaves
                // it hidden. Only ACTIVITY gets a click listener, which passes the bound post to
                // onJoinActivity.
                news.type == NewsType.NEWS -> {
                    itemView.findViewById<AppCompatButton>(R.id.btn_join_activity).gone()
                }
                news.type == NewsType.ACTIVITY -> {
                    itemView.findViewById<AppCompatButton>(R.id.btn_join_activity).visible()
                    itemView.findViewById<AppCompatButton>(R.id.btn_join_activity).setOnClickListener {
                        onJoinActivity?.invoke(news)
                    }
                }
            }

            // set image
            if (news.images != null && news.images!!.isNotEmpty()) {
               // Only the first image is shown. Display uses newsImageUrl, while the click below
               // passes imageUrl of the same image.
               itemView.findViewById<ImageView>(R.id.news_image).loadNewsImage(news.images!![0].newsImageUrl)
               itemView.findViewById<ImageView>(R.id.news_image).visible()

                // set remove layout params
                itemView.findViewById<RelativeLayout>(R.id.remove_layout).layoutParams = RelativeLayout.LayoutParams(itemView.matchParent(), itemView.warpContent()).apply {
                    // The remove overlay spans from the row's top down to the image's bottom edge,
                    // so it covers the content and the picture.
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_BOTTOM, itemView.findViewById<ImageView>(R.id.news_image).id)
                }

                // The transition name is unique per row, for example "news_image3" at position 3.
                // The same ImageView is handed to onNewsImageClick together with the URL.
                itemView.findViewById<ImageView>(R.id.news_image).transitionName = "news_image" + adapterPosition

                // set listener
                itemView.findViewById<ImageView>(R.id.news_image).setOnClickListener {
                    onNewsImageClick?.invoke(news.images!![0].imageUrl, itemView.findViewById<ImageView>(R.id.news_image))
                }
                // The image consumes its own clicks, so it also needs the long-press listener for
                // admins to reach edit mode from it.
                itemView.findViewById<ImageView>(R.id.news_image).setOnLongClickListener(onLongPress)
            }
            else {
               itemView.findViewById<ImageView>(R.id.news_image).gone()

                // set remove layout params
                itemView.findViewById<RelativeLayout>(R.id.remove_layout).layoutParams = RelativeLayout.LayoutParams(itemView.matchParent(), itemView.warpContent()).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    // Without an image, the overlay stops at the bottom of the content text
                    // instead.
                    addRule(RelativeLayout.ALIGN_BOTTOM, itemView.findViewById<AppCompatTextView>(R.id.tv_content).id)
                }
            }

            // A tap on the likes area reports the row position and the post.
            itemView.findViewById<RelativeLayout>(R.id.layout_userlike).setOnClickListener {
                onClickUserLikeChanged?.invoke(position, news)
            }

            // For non-admins the listener is null, which clears any listener set on this recycled
            // row earlier.
            itemView.findViewById<RelativeLayout>(R.id.list_item_feed).setOnLongClickListener(onLongPress)

            // set remove layout visibility
            itemView.findViewById<RelativeLayout>(R.id.remove_layout).setVisible(mode == MODE_EDIT)
            // adapterPosition is read at tap time, so it reflects moves made after the row was
            // bound.
            itemView.findViewById<RelativeLayout>(R.id.remove_layout).findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener {
                onRemoveNews?.invoke(adapterPosition,news.id)
            }
        }

        /**
         * Turns the age of a post into a label. For example, 150000 ms gives 150000/60000 = 2 with
         * the mins string, and 7200000 ms gives 2 with the hours string. A creation time in the
         * future yields a negative difference, which matches no range and falls to the date format
         * in the else branch.
         */
        private fun getCreateTimeMessage(createAt : Date) : String {
            return try {
                val difference = System.currentTimeMillis() - createAt.time

                // elapsed milliseconds since creation
                when (difference) {
                    in 0L..60000L -> itemView.getString(R.string.just_now)
                    in 60001L..119999L -> "1 ${itemView.getString(R.string.min)}"
                    in 120000L..3599999L -> "${(difference / 60000).toInt()} ${itemView.getString(R.string.mins)}"
                    in 3600000L..86399999L -> "${(difference / 3600000).toInt()} ${itemView.getString(R.string.hour.takeIf { (difference / 3600000) <= 1 } ?: R.string.hours)}"
                    in 86400000L..172799999L -> "${itemView.getString(R.string.yesterday)} ${itemView.getString(R.string.at_time)} ${createAt.time.dateTimeFormat("HH:mm")}"
                    else -> {
                        // Older than two days is formatted as a date, with the "***" placeholder
                        // replaced by the entry in months_initials at index mont(this).
                        createAt.run {
                            when {
                                // Creation in an earlier calendar year shows only day, month
                                // initial and year pattern. Otherwise the time is included, and
                                // ".." becomes the localized "at" word.
                                year(System.currentTimeMillis().toDate()) - year(this) > 0 -> time.dateTimeFormat("dd *** ....").replace("***", itemView.getStringArray(R.array.months_initials)[mont(this)])
                                else -> time.dateTimeFormat("dd *** .. HH:mm").replace("***", itemView.getStringArray(R.array.months_initials)[mont(this)]).replace("..", itemView.getString(R.string.at_time))
                            }
                        }
                    }
                }
            }
            catch (ex : Exception) {
                // Any failure while formatting, such as a bad array index, falls back to a full
                // numeric date and time.
                ex.printStackTrace()
                createAt.time.dateTimeFormat("dd/MM/yyyy HH:mm:ss")
            }
        }
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder.create(parent)


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val current = newsList[position]
        // A new long-press listener is built on every bind; the callbacks passed are whatever is
        // registered at that moment.
        holder.bind(current, currentMode, onLongPressItem(), onRemoveNews, onNewsImageClick, onJoinActivity, onLikeChanged, onClickUserLikeChanged)
    }
    override fun getItemCount() = newsList.size

    /**
     * For admins, a long press in MODE_VIEW switches to MODE_EDIT through the currentMode setter,
     * so onModeChanged fires. In any other mode it does nothing. Returning true consumes the
     * event, so no click follows it.
     */
    private fun onLongPressItem() : View.OnLongClickListener? {
        return  when {
            isAdmin -> {
                object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        when (currentMode) {
                            MODE_VIEW -> {
                                currentMode = MODE_EDIT
                            }
                            else -> {}
                        }
                        return true
                    }
                }
            }
            else -> {
                null
            }
        }
    }
}
