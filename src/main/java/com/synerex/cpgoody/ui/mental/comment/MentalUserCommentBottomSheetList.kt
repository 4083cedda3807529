/*
 * Shows a bottom-sheet dialog that lists the comments of one post, chosen by newsId, and lets the
 * user send a comment with an optional picked image. Edit, delete, hide and show actions are
 * routed through option menu ids. onCreate reads the arguments from newInstance and starts the
 * first list load. onViewCreated wires the views, and subscribeUi observes two MentalViewModel
 * results: a sent comment triggers a reload, and a loaded list is filtered by the profile's admin
 * flag before it reaches the adapter. The last tapped comment is kept so later menu and edit
 * callbacks know which comment to act on.
 */
package com.synerex.cpgoody.ui.mental.comment

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvoro.android.core.permission.allPermissionsGranted
import com.ralvoro.android.core.permission.havePermissions
import com.ralvoro.android.core.permission.shouldShowPermissionRationale
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.isVisible
import com.ralvoro.android.core.view.showToast
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.clearNotifications
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.showDialogFragment
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_HIDE
import com.synerex.cpgoody.config.MENU_MENTAL_ADMIN_SHOW
import com.synerex.cpgoody.config.MENU_MENTAL_DELETE
import com.synerex.cpgoody.config.MENU_MENTAL_EDIT
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.mental.MentalViewModel
import com.synerex.cpgoody.feature.mental.MentalViewModelFactory
import com.synerex.cpgoody.feature.mental.model.CommentItemShow
import com.synerex.cpgoody.feature.user.Profile
import com.synerex.cpgoody.feature.user.ProfileViewModel
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.ProgressInterface
import com.synerex.cpgoody.ui.feed.NewsImageDialog
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.bottom_sheet_user_comment.*
import kotlinx.coroutines.delay
import java.lang.reflect.Type

/**
 * Registers itself as a MentalActionsListener; of its listener overrides, only the two edit
 * callbacks do any work here.
 */
class MentalUserCommentBottomSheetList : DialogFragment(), MentalActionsListener {
    /**
     * Set only by newInstance, because a lambda cannot go into the arguments Bundle; an instance
     * built any other way leaves it null, and the invoke in onDestroy then does nothing.
     */
    private var onClickBack: ((Int) -> Unit)? = null
    /**
     * Overwritten in onCreate from the arguments and read only by isDataValid, where 3 means the
     * comment must carry an image.
     */
    private var newsType: Int = 1
    internal var newsId = 0
    /**
     * Image attached to the next sent comment; set by onActivityResult and cleared by the remove
     * button and after each send result.
     */
    private var newsImageUri: RealUri? = null
    /**
     * Replaced by the profile observer; until a profile arrives the default Profile() decides both
     * the list filter and which menu a tap opens.
     */
    var mProfile: Profile = Profile()
    var userAdapter = MentalUserCommentAdapter()
    private lateinit var profileViewModel: ProfileViewModel
    /**
     * Written by onRefreshFeed; both result observers read it to decide whether to scroll to item
     * 0 after their 400 ms pause.
     */
    var isScrollToTopPosition: Boolean = true
    /**
     * Set by the refresh receiver when a broadcast arrives while the view is not attached.
     */
    var isRefreshNewsWhenStart: Boolean = false
    private var menuCreator = MenuCreator()

    private var items = arrayListOf<CommentItemShow>()
    private var items_two = arrayListOf<CommentItemShow>()
    /**
     * Comment from the most recent tap in the list; every menu action and onEditCommentMental uses
     * its commentId, so they always target the last tapped row.
     */
    private var mCommentItemShow: CommentItemShow = CommentItemShow()
    /**
     * Stays null until onCreate, and copyText and pasteText dereference it with !!, so both need
     * onCreate to have run.
     */
    private var mClipboardManager: ClipboardManager? = null


    companion object {
        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"
        /**
         * newsId defaults to 0 and is sent as such to loadgetCommentlist.
         */
        fun newInstance(newsType: Int, newsId: Int = 0, onClickBack: ((Int) -> Unit)): MentalUserCommentBottomSheetList {
            val dialog = MentalUserCommentBottomSheetList()
            val args = Bundle()
            args.putInt(NEWS_TYPE, newsType)
            args.putInt(NEWS_ID, newsId)
            dialog.arguments = args
            dialog.onClickBack = onClickBack
            return dialog
        }
    }

    /**
     * Supplies both the storage permission list and the gallery intent.
     */
    private var helper: GalleryHelper = GalleryHelper()

    /**สร้าง ViewModel */
    internal val mentalViewModel by lazy {
        // Lazy, so the view model is built on its first use, which is the list load in onCreate;
        // ViewModelProvider(this) scopes it to this fragment.
        ViewModelProvider(this, MentalViewModelFactory()).get(MentalViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment; the filter action is "refreshNews", and onReceive also requires a true boolean
        // extra of that name.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(refreshFeedReceiver, IntentFilter("refreshNews"))
        mClipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        items = arrayListOf()
        items_two = arrayListOf()
        // When arguments are missing, newsType stays 1 and newsId stays 0.
        arguments?.let { safeArg ->
            newsType = safeArg.getInt(NEWS_TYPE)
            newsId = safeArg.getInt(NEWS_ID)
        }
        // The first load starts before any view exists; the list observer attached in
        // onViewCreated hides this dialog, because LiveData hands its latest value to a new
        // observer.
        showProgressDialog(getString(R.string.loading) + "...")
        mentalViewModel.loadgetCommentlist(newsId)//โหลดรายการ

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout supplies the synthetic views used below, such as et_message and
        // recyclerview_like_show.
        return inflater.inflate(R.layout.bottom_sheet_user_comment, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.bottom_sheet_create_news, null)
        dialog.setContentView(contentView)
        // Once the dialog is shown, the soft keyboard is hidden and the input loses focus, so the
        // sheet opens without a raised keyboard; edt_content is null-checked because it may not be
        // in the inflated layout.
        dialog.setOnShowListener {
            runOnMainThread {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                edt_content?.hideKeyboard()
                edt_content?.clearFocus()
                activity?.hideKeyboard()
            }
        }
        super.setupDialog(dialog, style)
    }


    // This event is triggered soon after onCreateView().
    // Any view setup should occur here.  E.g., view lookups and attaching view listeners.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer only stores the profile, so rows already shown are not refiltered until the
        // next list result arrives.
        profileViewModel = getProfileViewModel(this)
        profileViewModel.profile.observe(viewLifecycleOwner, Observer { profile ->
            if (isAdded && view != null) {
                Logger.error(simpleName(), "On profile changed: $profile")
                mProfile = profile
            }
        })

        // setupComponents must run before subscribeUi's result handling needs the adapter, because
        // it is the step that attaches userAdapter to the RecyclerView.
        setupComponents()
        subscribeUi()
        // The send result observer or the error handler hides the progress dialog shown here; the
        // text field is cleared at once, while newsImageUri stays set until the send result clears
        // it.
        btn_send_message.setOnClickListener {
            Logger.error("message", "btn_send_message")
            showProgressDialog(getString(R.string.loading) + "...")
            mentalViewModel.sendCommentMeantal(newsId, et_message.text.toString(), newsImageUri)
            et_message.apply { setText("") }

        }
        // Tapping the field replaces its whole text with the first clipboard item, if the
        // clipboard holds one.
        et_message.setOnClickListener {
            Logger.error("message", "btn_send_message")
            pasteText()
        }
        image_btn_selete.setOnClickListener {
            // REQ_CODE_PERMISSION_EXTERNAL_STORAGE must match the code handled in onRequestPermissionsResult, which opens the
            // gallery once every permission is granted.
            if (havePermissions(helper.permissionsExternalStorage, REQ_CODE_PERMISSION_EXTERNAL_STORAGE)) {
                intentToGallery()
            }
        }
        btn_remove_image.setOnClickListener {
            // The picked image is forgotten, so the next comment is sent without it.
            newsImageUri = null
            mental_selete_image_btn.isVisible = false
            btn_remove_image.gone()
        }

    }

    /**
     * Starts the initial refresh without scrolling and sets up the list, its tap handlers and the
     * close button.
     */
    private fun setupComponents() {
        onRefreshFeed(false)
        feed_SwipeRefresh_layout.setColorSchemeResources(R.color.blue)
        recyclerview_like_show.apply { // set a LinearLayoutManager to handle Android
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            userAdapter?.apply {
                // Tap rules: with admin 0, the user's own comment (isOwnerComment 1) opens the
                // edit menu, and another user's comment is only copied, and only on a long click.
                // With any other admin value, the user's own comment opens the edit menu; another
                // user's comment opens the hide menu when isShow is 1 and the show menu when
                // isShow is 0; any other isShow opens nothing.
                onClickCommentItemShow = { position, item, actionType ->
                    Logger.error("onclick", "onclick")
                    mCommentItemShow = item
                    mProfile?.apply {
                        // Here every admin value except 0 counts as admin, whereas the list filter
                        // in subscribeUi handles only 0 and 1.
                        if (admin == 0) {
                            if (item.isOwnerComment == 1) {
                                showBottomSheet(MenuMentalEditBottomSheetDialog.newInstance(menuCreator.mentalEditMent(requireContext())))
                            } else if (actionType == LongClickType.LOANG_CLICK) {
                                //add code กดคัดลอก
                                item.comment?.let { copyText(it) }
                            }
                        } else {
                            if (item.isOwnerComment == 1) {
                                showBottomSheet(MenuMentalEditBottomSheetDialog.newInstance(menuCreator.mentalEditMent(requireContext())))
                            } else {
                                if (item.isShow == 1) {
                                    showBottomSheet(MenuMentalAdminBottomSheetDialog.newInstance(menuCreator.mentalAdminHide(requireContext())))
                                } else if (item.isShow == 0) {
                                    showBottomSheet(MenuMentalAdminBottomSheetDialog.newInstance(menuCreator.mentalAdminShow(requireContext())))
                                }

                            }
                        }

                    }
                }
                // Opens the comment's image full screen through NewsImageDialog.
                onClickImageItemShow = { _, item ->
                    item.apply {
                        showDialogFragment(NewsImageDialog.newInstance(item.commentImageUrl))
                    }
                }
                // Inside userAdapter.apply, this is the adapter, and it is assigned to the
                // RecyclerView's adapter property.
                adapter = this
            }
        }
        // Closing the sheet leads to onDestroy, which reports 1 through onClickBack.
        btn_remove.setOnClickListener {
            Logger.error("onclick", "onclick")
            dismiss()
        }

    }

    private fun subscribeUi() {

        // Pull-to-refresh reloads without scrolling to the top.
        feed_SwipeRefresh_layout.setOnRefreshListener { onRefreshFeed(isScrollToTopPosition = false) }
        // After a send result: hide the progress dialog, wait 400 ms, clear notifications, scroll
        // if flagged, reset the image preview and newsImageUri, then reload; the list observer
        // then updates counts and rows.
        mentalViewModel.sendCommentDataShow.observe(viewLifecycleOwner, { result ->
            if (isAdded && view != null) {
                Log.e("subscribeUi userLikeList", result.toString())
                // update UI
                launchOnMainThread {
                    hideProgressDialog()
                    // delay suspends the coroutine rather than blocking the main thread.
                    delay(400L)
                    context?.clearNotifications() // Clear old news when clicked
                    if (isScrollToTopPosition) {
                        recyclerview_like_show?.smoothScrollToPosition(0)
                    }
                    runOnMainThread {
                        mental_selete_image_btn.isVisible = false
                        remove_news_image_layout.gone()
                        btn_remove_image.gone()
                        // The sent image is no longer attached to the next comment.
                        newsImageUri = null
                    }
                    // The reload is what brings the new comment into the list.
                    mentalViewModel.loadgetCommentlist(newsId)
                }
            }
        })
        // Each list result updates the counts and submits a filtered copy of the comments to the
        // adapter.
        mentalViewModel.commentlistShow.observe(viewLifecycleOwner, Observer { result ->
            if (isAdded && view != null) {
                Log.e("subscribeUi getCommentlistShow", result.toString())
                // A new list is built for each result, because a ListAdapter ignores submitList
                // with the same list instance it already holds.
                val dataCommentItemShow = ArrayList<CommentItemShow>()
                launchOnMainThread {
                    hideProgressDialog()
                    feed_SwipeRefresh_layout.isRefreshing = false
                    // Disable temporary,
                    like_button.isEnabled = false //   research later
                    like_button.isLiked = true //   research later
                    val dataCommentModel = result?.data
                    // Int?.toString() gives "null" when data or countLike is missing, so the label
                    // then shows that text.
                    like_count_label.text = dataCommentModel?.countLike.toString()

                    comment_count_label.text = dataCommentModel?.countComment.toString()

                    val gson = Gson()
                    // The TypeToken tells Gson to produce CommentItemShow objects.
                    val myType: Type = object : TypeToken<CommentItemShow>() {}.type
                    mProfile?.apply {
                        if (admin == 0) {
                            // Each comment is round-tripped through JSON to become a
                            // CommentItemShow. Non-admins see only rows with isShow 1, while
                            // admins (admin 1) see all rows; for example, isShow values [1,0,1]
                            // give 2 rows and 3 rows. With any other admin value nothing is
                            // submitted, and the adapter keeps its old rows.
                            result?.data?.comment?.map {
                                gson.fromJson<CommentItemShow>(gson.toJson(it), myType)
                            }?.forEach {
                                if (it.isShow == 1) dataCommentItemShow.add(it)
                            }
                            userAdapter.submitList(dataCommentItemShow)
                        } else if (admin == 1) {
                            result?.data?.comment?.map {
                                gson.fromJson<CommentItemShow>(gson.toJson(it), myType)
                            }?.forEach {
                                dataCommentItemShow.add(it)
                            }
                            userAdapter.submitList(dataCommentItemShow)
                        }
                    }
                    // The delay, notification clearing and scroll follow the same steps as the
                    // send observer.
                    delay(400L)
                    context?.clearNotifications() // Clear old news when clicked
                    if (isScrollToTopPosition) {
                        recyclerview_like_show?.smoothScrollToPosition(0)
                    }


                }
            }
        })
        // A failed request stops the spinner and goes to the board's handler, which hides the progress dialog.
        mentalViewModel.setOnHandleError { statusCode, message ->
            feed_SwipeRefresh_layout?.isRefreshing = false
            (parentFragment as? BaseScreen)?.errorHandler(statusCode, message)
        }
    }

    /**
     * onClickBack fires with 1 each time the fragment is destroyed, after the receiver is removed.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshFeedReceiver)
        onClickBack?.invoke(1)
        super.onDestroy()
    }

    /**
     * Blank content fails unless newsType is 3, and type 3 fails without an image; each failure
     * shows a toast. Example: newsType 1 with content "  " gives false and the content-required
     * toast.
     */
    private fun isDataValid(): Boolean {
        val content = edt_content.content()
        return when {
            content.isBlank() && newsType != 3 -> {
                showToast(R.string.news_content_required)
                false
            }
            newsType == 3 && newsImageUri == null -> {
                showToast(R.string.please_add_picture)
                false
            }
            newsType == 3 && newsImageUri == null -> {
                showToast(R.string.image_invalid)
                false
            }
            else -> true
        }

    }

    // Pick file
    private fun intentToGallery() {
        // REQ_CODE_GALLERY_INTENT must match the request code checked in onActivityResult.
        val galleyIntent = helper.provideGalleryIntent()
        // The chooser result comes back to onActivityResult under this request code.
        startActivityForResult(
            Intent.createChooser(galleyIntent, getString(R.string.select_image)),
            REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If every permission is granted, the gallery opens; otherwise the denied permissions go
        // to shouldShowPermissionRationale.
        when (requestCode) {
            REQ_CODE_PERMISSION_EXTERNAL_STORAGE -> {
                when {
                    allPermissionsGranted(grantResults) -> {
                        intentToGallery()
                    }
                    else -> {
                        shouldShowPermissionRationale(permissions)
                    }
                }
            }
        }
    }

    /**
     * Only RESULT_OK for REQ_CODE_GALLERY_INTENT with non-null data changes anything. A cancelled pick keeps
     * the image chosen earlier.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                REQ_CODE_GALLERY_INTENT -> {
                    if (data?.data != null) {
                        val uri = data.data
                        // The content Uri is turned into a RealUri, whose path is used both for
                        // the preview and for the next send.
                        newsImageUri = uri?.getRealPath(context)
                        // Log the result selected image.
                        Logger.info(simpleName(), "On image selected: ${newsImageUri?.path}")
                        // Shows the preview and the remove button so the pick can be undone.
                        runOnMainThread {
                            mental_selete_image_btn.isVisible = true
                            mental_selete_image_btn?.loadAttachmentImage(newsImageUri?.path)
                            btn_remove_image.visible()
                        }
                    }
                }
            }
        }
    }

    /**ProgressDialog */
    fun showProgressDialog(message: String? = null, progressColor: Int = Color.WHITE) {
        //Check activity since casted activity is optional.
        if (activity != null && activity is ProgressInterface)
            (activity as ProgressInterface).showProgressDialog(message, progressColor)
    }

    /**
     * Does nothing when the host activity is not a ProgressInterface, so in such hosts every
     * progress call in this class has no effect.
     */
    fun hideProgressDialog() {
        //Check activity since casted activity is optional.
        if (activity != null && activity is ProgressInterface)
            (activity as ProgressInterface).hideProgressDialog()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
        inflater.inflate(R.menu.menu_home_screen, menu)

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Tints the menu_main icon blue each time the menu is prepared.
        menu.findItem(R.id.menu_main)?.icon?.apply { setColorFilter(getColor(R.color.blue)) }
    }

    /**
     * Every branch acts on mCommentItemShow; the delete, hide and show branches ask for
     * confirmation first and send nothing when commentId is null.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Edit comment
            MENU_MENTAL_EDIT -> {
                // Opens the edit sheet with 1 and the tapped comment.
                showBottomSheet(MentalEditCommentBottomSheet.newInstance(1, mCommentItemShow))
                return true
            }
            // Delete comment
            MENU_MENTAL_DELETE -> {
                showAlertDialog(
                    title = getString(R.string.warning),
                    message = getString(R.string.delete_mental_confirm_msg),
                    positiveText = getString(R.string.delete),
                    negativeText = getString(R.string.cancel),
                    onPositiveClick = {
                        showProgressDialog(getString(R.string.loading) + "...")
                        mCommentItemShow.apply {
                            commentId?.let {
                                // Requests deletion of the tapped comment by its id.
                                mentalViewModel.sendDeleteMeantal(it)
                            }
                        }
                    }
                )
                return true
            }
            // Hide comment
            MENU_MENTAL_ADMIN_HIDE -> {
                showAlertDialog(
                    title = getString(R.string.warning),
                    message = getString(R.string.hide_mental_confirm_msg),
                    positiveText = getString(R.string.hide_comments),
                    negativeText = getString(R.string.cancel),
                    onPositiveClick = {
                        showProgressDialog(getString(R.string.loading) + "...")
                        mCommentItemShow.apply {
                            commentId?.let {
                                // Requests hiding the tapped comment by its id.
                                mentalViewModel.sendHideCommentMeantal(it)
                            }
                        }
                    }
                )
                return true
            }
            // Show a hidden comment again
            MENU_MENTAL_ADMIN_SHOW -> {
                showAlertDialog(
                    title = getString(R.string.warning),
                    message = getString(R.string.show_mental_confirm_msg),
                    positiveText = getString(R.string.show),
                    negativeText = getString(R.string.cancel),
                    onPositiveClick = {
                        showProgressDialog(getString(R.string.loading) + "...")
                        mCommentItemShow.apply {
                            commentId?.let {
                                mentalViewModel.sendHideCommentMeantal(it)
                            }
                        }
                    }
                )
                return true
            }
            else -> {
                // Ids not handled here go to the default handling.
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /** Get delegate action listener from parent's fragment or activity. */
    private fun getNewsActionsListener(): MentalActionsListener? = when {
        // Looks for a listener on the parent fragment first, then on the host activity, and
        // returns null if neither implements it.
        parentFragment is MentalActionsListener -> parentFragment as MentalActionsListener
        activity is MentalActionsListener -> activity as MentalActionsListener
        else -> null
    }

    /**
     *  MentalActionsListener
     *  */
    override fun onSendDataToJoinActivity(newsId: Int, remark: String, imagePath: RealUri) {
    }

    override fun onUpdateCreateNewsIcon(isActive: Boolean?) {

    }


    /**
     * Called with the edited text and image; after confirmation it sends both for the last tapped
     * comment, passing action_image_type through unchanged. Nothing is sent if commentId is null.
     */
    override fun onEditCommentMental(
        newsType: Int,
        content: String,
        imagePath: RealUri?,
        action_image_type: String
    ) {
        Logger.error("onEditCommentMental", imagePath.toString())
        showAlertDialog(
            title = getString(R.string.warning),
            message = getString(R.string.edit_mental_confirm_msg),
            positiveText = getString(R.string.edit),
            negativeText = getString(R.string.cancel),
            onPositiveClick = {
                showProgressDialog("${getString(R.string.loading)}...")
                mCommentItemShow.apply {
                    commentId?.let { commentId ->
                        mentalViewModel.loadsendEditCommentlist(commentId, content, imagePath, action_image_type)
                    }
                }
            }
        )
    }


    /**
     * Only reloads the list for newsId.
     */
    override fun onEditCommentMentalNotImage(newsType: Int, content: String, imagePath: String) {
        mentalViewModel.loadgetCommentlist(newsId)

    }

    /**
     * Reloads the comment list.
     */
    fun onRefreshFeed(isScrollToTopPosition: Boolean) {
        // Stores the flag so that the next list result decides whether to scroll.
        this.isScrollToTopPosition = isScrollToTopPosition

        // Set it forever and disable it in subscribeUI.
        feed_SwipeRefresh_layout?.isRefreshing = true


        // The spinner started just above is stopped by the list observer or by the error handler.
        mentalViewModel.loadgetCommentlist(newsId)
    }


    /**
     *  Handle an action to refresh news when open a bottom sheet.
     */
    private val refreshFeedReceiver by lazy {
        // Built lazily, so register and unregister both refer to the same receiver instance.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.extras?.apply {
                    // A broadcast whose extras lack a true "refreshNews" boolean is ignored.
                    if (getBoolean("refreshNews")) {
                        // With a view attached, the list reloads and scrolls to the top; without
                        // one, only isRefreshNewsWhenStart is set.
                        if (view != null && isAdded) {
                            runOnMainThread {
                                onRefreshFeed(isScrollToTopPosition = true)
                            }
                        } else {
                            isRefreshNewsWhenStart = true
                        }
                    }
                }
            }
        }
    }

    fun copyText(
        currentText: CharSequence
    ) {
        // Puts the text on the clipboard as a plain-text clip labelled "text", then shows a short
        // toast.
        val clip = ClipData.newPlainText("text", currentText)
        mClipboardManager!!.setPrimaryClip(clip)
        Toast.makeText(context, "Text Copied!", Toast.LENGTH_SHORT).show()
    }

    private fun pasteText() {
        val pasteData = mClipboardManager!!.primaryClip
        // Nothing to paste when the clipboard is empty.
        if (pasteData == null || pasteData.itemCount == 0) return
        val item = pasteData.getItemAt(0)
        // coerceToText also turns URI or intent clip items into text; the result replaces the
        // field's whole content.
        val pasteString = item.coerceToText(context).toString()
        et_message.setText(pasteString)
    }

}
