/*
 * Binds a list of MentalsItem entries to feed cards showing the creator, body text, like and
 * comment counts, a relative creation time, an optional first image and a remove button. The host
 * supplies the list through the update methods and registers callbacks through the setter
 * functions. onBindViewHolder passes the current entry, currentMode and every stored callback to
 * ViewHolder.bind, which fills the views and attaches listeners. A long press on an eligible card
 * switches currentMode to MODE_EDIT and reports it through onModeChanged; remove buttons change
 * only on rows that are bound again afterwards.
 */
package com.synerex.cpgoody.ui.mental

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.synerex.cpgoody.feature.mental.MentalsItem
import com.synerex.cpgoody.utility.likeButton.LikeButton
import com.synerex.cpgoody.utility.likeButton.OnLikeListener
import kotlinx.android.synthetic.main.list_item_feed_like_comment.view.*
import java.util.Date

/**
 * isAdmin is fixed for the adapter's lifetime; when true, every card gets the long-press listener
 * and can show its remove button whatever its is_owner value.
 */
class MentalAdapter(
    private val isAdmin: Boolean
) :
    RecyclerView.Adapter<MentalAdapter.ViewHolder>() {
    /**
     * onLongPressItem moves currentMode from MODE_VIEW to MODE_EDIT, and bind shows remove_layout
     * only when the mode it receives equals MODE_EDIT.
     */
    companion object {
        /** โหมด ปกติ */
        const val MODE_VIEW = 0

        /** โหมด แก้ไข และ ลบ */
        const val MODE_EDIT = 1

        /** จำกัด Lines */
        const val MAX_LINES = 3
    }

    /** ข่าวสาร */
    private var mentalList: ArrayList<MentalsItem> = arrayListOf()

    /** คอมเม้น */
    private var numbers: List<Int>? = null


    /** callback เมื่อมีการ like/unlike */
    private var onLikeChanged: ((position: Int, item: MentalsItem, isLike: Boolean) -> Unit)? = null


    /** callback เมื่อมีการ cliick comment/like */
    var onClickUserCommentChanged: ((position: Int, item: MentalsItem?) -> Unit)? = null


    /** callback เมื่อมีการ cliick comment/like */
    var onClickUserLikeChanged: ((position: Int, item: MentalsItem?) -> Unit)? = null


    /** callback เมื่อมีการ เข้าร่วมกิจกรรม */
    private var onJoinActivity: ((item: MentalsItem) -> Unit)? = null


    /** รูปแบบการเปิดดู ข่าว (ปกติ หรือ แก้ไข) */
    var currentMode: Int = MODE_VIEW
        set(value) {
            // Setting the mode does not rebind any row, so the host must refresh the list through
            // onModeChanged to show or hide the remove buttons.
            field = value
            // Fires on every assignment, including one that sets the same value again.
            onModeChanged?.invoke(currentMode)
        }

    /** callback เมื่อรูปแบบการเปิดดู ข่าว (ปกติ หรือ แก้ไข) สลับ */
    private var onModeChanged: ((mode: Int) -> Unit)? = null

    /** callback เมื่อมีการกดลบข่าว */
    private var onRemoveNews: ((position: Int, item: MentalsItem?) -> Unit)? = null

    /** callback เมื่อมีการกดรูปข่าว */
    private var onNewsImageClick: ((image_url: String, image_view: ImageView) -> Unit)? = null



    /**
     * Stores the caller's list by reference without notifying RecyclerView, so the caller must
     * send the matching notify call itself, or item count and rows drift apart.
     */
    fun updateMentalAdapter(mentalList: ArrayList<MentalsItem>) {
        this.mentalList = mentalList
    }

    /**
     * Redraws every row and is the path to use when the whole list is replaced.
     */
    fun updateFirstMentalAdapter(mentalList: ArrayList<MentalsItem>) {
        this.mentalList = mentalList

        //If refresh data call this method
        notifyDataSetChanged()

    }

    /**
     * Announces a single insertion, so the new list must equal the old one plus exactly one item
     * at position.
     */
    fun updatePositionMentalAdapter(mentalList: ArrayList<MentalsItem>, position: Int) {
        this.mentalList = mentalList
        notifyItemInserted(position)
    }

    /**
     * รับ callback เมื่อมีการ click เข้าดู comment ของ user
     */

    fun onClickUserCommentChangedData(onCommentUserChanged: (position: Int, item: MentalsItem?) -> Unit) {
        this.onClickUserCommentChanged = onCommentUserChanged
    }



    /**
     * Callbacks are read only in onBindViewHolder, so one registered after rows are bound reaches
     * only rows bound afterwards.
     */
    fun onClickUserLikeChangedData(onLikeUserChanged: (position: Int, item: MentalsItem?) -> Unit) {
        this.onClickUserLikeChanged = onLikeUserChanged
    }

    /**
     * รับ callback เมื่อสถานะ Like ของข่าวสารมีการเปลี่ยนแปลง
     */
    fun onLikeChanged(onLikeChanged: (position: Int, item: MentalsItem?, likeStatus: Boolean) -> Unit) {
        // A lambda taking a nullable item also fits the stored type, which always passes a
        // non-null item.
        this.onLikeChanged = onLikeChanged
    }

    /**
     * รับ callback เมื่อรูปแบบการเปิดดู ข่าว (ปกติ หรือ แก้ไข) สลับ
     */
    fun onModeChanged(onModeChanged: (mode: Int) -> Unit) {
        this.onModeChanged = onModeChanged
    }

    /**
     * รับ callback เมื่อมีการกดลบข่าว
     */
    fun onRemoveNews(onRemoveNews: (position: Int, item: MentalsItem?) -> Unit) {
        this.onRemoveNews = onRemoveNews
    }

    /**
     * รับ callback เมื่อมีการกดรูปข่าว
     */
    fun onNewsImageClick(onNewsImageClick: (image_url: String, image_view: ImageView) -> Unit) {
        this.onNewsImageClick = onNewsImageClick
    }



    fun onJoinActivity(onJoinActivity: (item: MentalsItem) -> Unit) {
        this.onJoinActivity = onJoinActivity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    /**
     * A new long-press listener is built on every bind; it reads currentMode when pressed, not
     * when bound.
     */
    override fun onBindViewHolder(holder: MentalAdapter.ViewHolder, position: Int) {
        val item = mentalList[position]
        holder.bind(
            mentals = item,
            mode = currentMode,
            onLongPress = onLongPressItem(),
            onRemoveNews = onRemoveNews,
            onNewsImageClick = onNewsImageClick,
            onJoinActivity = onJoinActivity,
            onLikeChanged = onLikeChanged,
            onClickUserLikeChanged = onClickUserLikeChanged,
            onClickUserCommentChanged = onClickUserCommentChanged,
            isAdmin = isAdmin

        )
    }

    /**
     * long click listener สำหรับ ViewHolder (หรือ itemView)
     * แล้วเปลี่ยนโหมดเป็น {@see MODE_EDIT} ทำให้แสดงปุ่ม [btn_remove]
     * และสามารถ กด ลบ ข่าว ได้ (ได้รับ callback onRemoveNews)
     */
    private fun onLongPressItem(): View.OnLongClickListener {
        // Returning true consumes the long press. This listener only ever moves to MODE_EDIT;
        // returning to MODE_VIEW is left to whoever assigns currentMode.
        return View.OnLongClickListener {
            if (currentMode == MODE_VIEW) {
                currentMode = MODE_EDIT
            }
            true
        }
    }

    override fun getItemCount(): Int {
        return mentalList.size
    }


    /**
     * Treats two entries as the same item when their ids match, and as unchanged only when equals
     * reports them equal.
     */
    class NewsDiffCallback : DiffUtil.ItemCallback<MentalsItem>() {

        override fun areItemsTheSame(
            oldItem: MentalsItem,
            newItem: MentalsItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: MentalsItem,
            newItem: MentalsItem
        ): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            fun create(parent: ViewGroup): ViewHolder {

                // attachToRoot is false because RecyclerView attaches the returned view itself.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_feed_like_comment, parent, false)

                return ViewHolder(view)
            }
        }

        /**
         *
         * @param mentals The data model
         * @param mode Display mode {@see MODE_VIEW} or {@see MODE_EDIT}
         * @param onLongPress
         * @param onRemoveNews
         */

        @SuppressLint("SetTextI18n")
        fun bind(
            mentals: MentalsItem,
            mode: Int,
            onLongPress: View.OnLongClickListener? = null,
            onRemoveNews: ((position: Int, item: MentalsItem?) -> Unit)? = null,
            onNewsImageClick: ((image_url: String, image_view: ImageView) -> Unit)? = null,
            onJoinActivity: ((item: MentalsItem) -> Unit)? = null,
            onLikeChanged: ((position: Int, item: MentalsItem, likeStatus: Boolean) -> Unit)?,
            onClickUserLikeChanged: ((position: Int, item: MentalsItem?) -> Unit)?,
            onClickUserCommentChanged: ((position: Int, item: MentalsItem?) -> Unit)?,
            isAdmin: Boolean
        ) {
            with(itemView) {
                // Set on every bind so a recycled view stops reporting for its previous item;
                // position is read when the like toggles, not at bind time.
                like_button.setOnLikeListener(object : OnLikeListener {
                    override fun liked(likeButton: LikeButton) {
                        Logger.error("stuts$", "liked")
                        onLikeChanged?.invoke(position, mentals, true)
                    }

                    override fun unLiked(likeButton: LikeButton) {
                        onLikeChanged?.invoke(position, mentals, false)
                    }
                })
                //creator name
                tv_creator_name.text = mentals.user?.creatorName
                //description
                tv_content.text = mentals.body

                // Liked when ownerLike is there and not 0; a missing ownerLike shows as not liked.
                like_button.isLiked = mentals.ownerLike?.equals(0) == false

                like_count_label.text = mentals.countLike.toString()

                comment_count_label.text = mentals.countComment.toString()

                //create time
                val createTime = mentals.createTime
                // Without a parsed Date the raw createdAt text is shown unformatted.
                if (createTime != null) {
                    tv_time.text = getCreateTimeMessage(createTime)
                } else {
                    tv_time.text = mentals.createdAt

                }

                //profile_image default icon
                val remote =mentals.user?.profileImage?.run {
                    length>0
                }
                // remote is null when user or profileImage is null, which shows the placeholder
                // too. The check looks at profileImage, but the load uses profileImageUrl.
                when(remote){
                    true ->loadNewsPosterImage(profile_image, mentals.user?.profileImageUrl ?: "")
                    false->profile_image.setImageResource(R.drawable.ic_account_circle)
                    null -> profile_image.setImageResource(R.drawable.ic_account_circle)
                }


                //news_image
                if (!mentals.imageUrl.isNullOrEmpty()) {
                    //ถ้า news_image ถูกแสดงผล ต้องจัดตำแหน่งให้ remove_layout อ้างอิง news_image fit to view

                    news_image.loadNewsImage(mentals.imageUrl?.get(0)?.imageUrl!!)
                    // Only the first entry of imageUrl is loaded and opened on click, even when
                    // the list holds more.
                    visible(news_image)

                    //edit
                    remove_layout.layoutParams = RelativeLayout.LayoutParams(matchParent(itemView), warpContent(itemView)).apply {
                        // The remove overlay stretches from the card's top to the bottom of the
                        // image; fresh LayoutParams on each bind drop any rule left by a recycled
                        // row.
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        addRule(RelativeLayout.ALIGN_BOTTOM, news_image.id)
                    }

                    //set transition name for shared hero transition
                    news_image.transitionName = "news_image" + adapterPosition

                    //set click event zoom in image
                    news_image.setOnClickListener {
                        // The URL is read again at click time, and the callback fires only when
                        // that first entry's URL is non-null.
                        mentals.imageUrl!![0]?.imageUrl?.let {
                            onNewsImageClick?.invoke(
                                it,
                                news_image
                            )
                        }
                    }

                    //set long click listener (can edit delete)
                    if (isAdmin) {
                        // Only admins or owners (is_owner == 1) may long-press the image; other
                        // rows set null so a recycled view loses a listener from an earlier owner
                        // row.
                        news_image.setOnLongClickListener(onLongPress)
                    } else {
                        if (mentals.is_owner == 1) {
                            news_image.setOnLongClickListener(onLongPress)
                        } else news_image.setOnLongClickListener(null)
                    }

                } else {
                    //if news_image is not displayed, then align remove_layout fit to tv_content
                    //gone image
                    gone(news_image)
                    //edit
                    remove_layout.layoutParams = RelativeLayout.LayoutParams(matchParent(itemView), warpContent(itemView)).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        // Without an image the overlay ends at the bottom of the text instead.
                        addRule(RelativeLayout.ALIGN_BOTTOM, tv_content.id)
                    }
                }

                // Both tap handlers pass position as read at tap time.
                layout_userlike.setOnClickListener {
                    onClickUserLikeChanged?.invoke(position, mentals)
                }
                comment_layout.setOnClickListener {
                    onClickUserCommentChanged?.invoke(position, mentals)
                }


                //set long click listener for item layout edit or delete item
                //if admin is checked on set all
                if (isAdmin) {
                    // Same permission rule as the image: admin, or is_owner == 1, otherwise any
                    // recycled listener is cleared.
                    list_item_feed.setOnLongClickListener(onLongPress)
                } else {
                    //set if status is request
                    if (mentals.is_owner == 1) {
                        list_item_feed.setOnLongClickListener(onLongPress)
                    } else list_item_feed.setOnLongClickListener(null)
                }

                //set display remove button is visible or not
                if (isAdmin) {
                    // The remove button appears only in MODE_EDIT and only for admins or owners;
                    // for anyone else it stays hidden even in edit mode.
                    setVisible(remove_layout, mode == MODE_EDIT)
                } else {
                    if (mentals.is_owner == 1) {
                        setVisible(remove_layout, mode == MODE_EDIT)
                    } else {
                        setVisible(remove_layout, false)
                    }
                }

                //set listener to remove layout
                remove_layout.apply {
                    btn_remove.setOnClickListener {
                        // adapterPosition is read at click time and is RecyclerView.NO_POSITION
                        // (-1) while the row's removal or change is still pending layout.
                        onRemoveNews?.invoke(adapterPosition, mentals)
                    }
                }
            }
        }

        //used to get time create
        @SuppressLint("SetTextI18n")
        private fun getCreateTimeMessage(createTime: Date): String {
            // Maps the age of createTime in milliseconds to text; for example an age of 150000
            // falls in the 2-59 minute range and yields "2 " plus the mins string.
            return try {
                val diff = System.currentTimeMillis() - createTime.time
                // The ranges are contiguous from 0, so exactly 60000 ms still reads as just now,
                // and a negative age from a future createTime reaches the else branch.
                when (System.currentTimeMillis() - createTime.time) {
                    //ทันที (1 วิ - 1 นาที)
                    in 0L..60000L -> {
                        itemView.getString(R.string.just_now)
                    }
                    //1 นาที (1.00 นาที - 1.59 นาที)
                    in 60001L..119999L -> {
                        "1 ${itemView.getString(R.string.min)}"
                    }
                    //2-59 นาที
                    in 120000L..3599999L -> {
                        // Minutes are truncated: 3599999 ms gives 59, never 60.
                        val minuteAgo = (diff / 1000 / 60).toInt()
                        "$minuteAgo ${itemView.getString(R.string.mins)}"
                    }
                    //ชั่วโมง
                    //1hr=3600000ms
                    in 3600000L..86399999L -> {
                        // 3600000 ms gives 1 with the singular hour string; 7200000 ms gives 2
                        // with hours.
                        val hourAgo = (diff / 1000 / 60 / 60).toInt()
                        "$hourAgo ${itemView.getString(if (hourAgo > 1) R.string.hours else R.string.hour)}"
                    }
                    //เมื่อวาน
                    //1hr*24hr=86400000ms
                    in 86400000L..172799999L -> {
                        "${itemView.getString(R.string.yesterday)} ${itemView.getString(R.string.at_time)} ${dateTimeFormat(
                            createTime.time, "HH:mm"
                        )}"
                    }
                    else -> {
                        //หลายวันแล้ว
                        if ((toDate(System.currentTimeMillis()).year() - createTime.year()) > 0) {
                            //dd *** ....
                            dateTimeFormat(createTime.time, "dd *** ....")
                                .replace("***", itemView.getStringArray(R.array.months_initials)[createTime.mont()])
                        } else {
                            //dd *** .. HH:mm
                            val text = dateTimeFormat(createTime.time, "dd *** .. HH:mm")
                                .replace("***", itemView.getStringArray(R.array.months_initials)[createTime.mont()])
                            // The ".." left by the pattern is replaced with the at_time string, so
                            // entries from this year also show the time of day, while older years
                            // get only day, month and year text.
                            text.replace("..", itemView.getString(R.string.at_time))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in formatting or the month lookup falls back to a full numeric
                // date and time.
                e.printStackTrace()
                dateTimeFormat(createTime.time, "dd/MM/yyyy HH:mm:ss")
            }

        }
    }
}
