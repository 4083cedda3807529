/*
 * Shows, in a bottom-sheet styled dialog, the users who liked one news item together with the like
 * count. newInstance stores the news type and id in the arguments. onCreate reads them, registers
 * a local "refreshNews" receiver and asks UserLikeViewModel for the likes. The getuserlike
 * observer set up in onViewCreated fills the count label and the adapter. Swipe-to-refresh and the
 * broadcast both reload through onRefreshFeed, which sets isScrollToTopPosition for the observer
 * to read. The receiver must stay registered from onCreate until onDestroy. Gallery picking and
 * content validation for news posts also live here, and type 3 changes their rules.
 */
package com.synerex.cpgoody.ui.feed.userlike

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.textfield.TextInputEditText
import com.ralvoro.android.core.permission.allPermissionsGranted
import com.ralvoro.android.core.permission.shouldShowPermissionRationale
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.showToast
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.clearNotifications
import com.synerex.cpgoody.common.isNotificationActive
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.config.NEWS_NOTIFICATION_ID
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.news.NewsActionsListener
import com.synerex.cpgoody.feature.news.userLike.UserLikeViewModel
import com.synerex.cpgoody.feature.news.userLike.UserLikeViewModelFactory
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.ui.component.ProgressInterface
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread

import kotlinx.coroutines.delay

class UserLikeBottomSheet : DialogFragment() {
    /**
     * Supplies the gallery intent that intentToGallery wraps in a chooser.
     */
    private var helper = GalleryHelper()
    /**
     * Stays 1 until onCreate reads the arguments. The value 3 skips the create-news icon updates
     * and changes the rules in isDataValid.
     */
    private var newsType = 1
    /**
     * Set from the picked image in onActivityResult. While it is null, isDataValid rejects a type
     * 3 post.
     */
    private var newsImageUri: RealUri? = null
    /**
     * Gets the usersLike list from each result the observer delivers.
     */
    internal var userAdapter = UserLikeAdapter()
    /**
     * The observer reads this after every result to decide whether to scroll to the top.
     * onRefreshFeed overwrites it, and the default true makes the first load scroll.
     */
    internal var isScrollToTopPosition = true
    /**
     * Records a refresh request that arrived while no view existed. onCreate clears it and runs
     * the refresh.
     */
    internal var isRefreshNewsWhenStart = false
    /**
     * ViewModelProvider(this) scopes the view model to this fragment, and the factory builds it.
     * Being lazy, it is first created in onCreate.
     */
    private val userLikeViewModel: UserLikeViewModel by lazy {
        ViewModelProvider(
            this,
            UserLikeViewModelFactory()
        ).get(UserLikeViewModel::class.java)
    }
    /**
     * Being lazy, it is one instance, so the receiver registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private val refreshFeedReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Besides the "refreshNews" action, the intent must carry a boolean extra
                // "refreshNews" set to true, or nothing happens.
                intent?.extras?.let { bundle ->
                    if (bundle.getBoolean("refreshNews")) {
                        // Without an attached view the spinner and list cannot be touched, so the
                        // request is only remembered.
                        if (view == null || !isAdded) {
                            isRefreshNewsWhenStart = true
                        } else {
                            runOnMainThread {
                                // A broadcast refresh scrolls the list back to the top.
                                onRefreshFeed(true)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"
        /**
         * Arguments are restored with the fragment, so the type and id survive recreation. An id
         * left out defaults to 0.
         */
        fun newInstance(newsType: Int, newsId: Int = 0): UserLikeBottomSheet {
            val fragment = UserLikeBottomSheet()
            val bundle = Bundle()
            bundle.putInt(NEWS_TYPE, newsType)
            bundle.putInt(NEWS_ID, newsId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var newsId = 0
    override fun onStart() {
        super.onStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance false the fragment is recreated on configuration changes, so state
        // comes back only from the arguments.
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(refreshFeedReceiver, IntentFilter("refreshNews"))

        arguments?.let {
            newsType = it.getInt(NEWS_TYPE)
            newsId = it.getInt(NEWS_ID)
        }

        // Tells the host to update its create-news icon for every type except 3. onDestroy
        // reverses this with false.
        if (newsType != 3) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(true)
        }


        // Works only if the hosting activity implements ProgressInterface. The dialog is hidden
        // when a result reaches the observer, or by the error path below.
        showProgressDialog(getString(R.string.share_news) + "...")
        // A failure stops the spinner and goes to the host screen's handler, which hides the progress dialog.
        userLikeViewModel.setOnHandleError { statusCode, message ->
            view?.findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)?.isRefreshing = false
            (parentFragment as? BaseScreen)?.errorHandler(statusCode, message) ?: hideProgressDialog()
        }
        // First load of the likes for newsId. The result arrives later through getuserlike.
        userLikeViewModel.loadgetLike(newsId)
        /**
         * Refresh news when have notification
         */
        if (isRefreshNewsWhenStart || context?.isNotificationActive(NEWS_NOTIFICATION_ID) == true) {
            isRefreshNewsWhenStart = false
            onRefreshFeed(false)

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_user_like, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(View.inflate(context, R.layout.bottom_sheet_create_news, null))
        // Runs once the dialog is visible, so the window and its views exist when the keyboard is
        // hidden.
        dialog.setOnShowListener {
            runOnMainThread {
                // Prevent soft keyboard show when bottom sheet show
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.apply {
                    hideKeyboard()
                    clearFocus()
                }

                // Hide keyboard in activity if shown
                activity?.hideKeyboard()
            }
        }

        // Called after the custom content and show listener are in place.
        super.setupDialog(dialog, style)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupComponents attaches the layout manager and adapter before subscribeUi can deliver a
        // list into them.
        setupComponents()
        subscribeUi()
    }

    private fun setupComponents() {
        // The like icon always shows its active state, since every user listed here has liked the
        // item.
        requireView().findViewById<ImageView>(R.id.like_button_image).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_like_active)
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)
            .setColorSchemeResources(R.color.blue)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)


        requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show).adapter = userAdapter
        // The close button only dismisses the dialog.
        requireView().findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener {
            Logger.error("onclick", "onclick")
            dismiss()
        }


    }

    private fun subscribeUi() {
        // A pull-to-refresh reloads without scrolling to the top.
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)
            .setOnRefreshListener {
                onRefreshFeed(false)
            }
        // Bound to viewLifecycleOwner, so results stop arriving once the view is destroyed. The
        // isAdded check guards delivery during teardown.
        userLikeViewModel.getuserlike().observe(viewLifecycleOwner, Observer { result ->
            if (!isAdded || view == null) {
                return@Observer
            }
            Log.e("subscribeUi userLikeList", "${result}")
            // Runs as a coroutine on the main thread, which lets delay suspend without blocking
            // the UI.
            launchOnMainThread {
                hideProgressDialog()
                requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout).isRefreshing =
                    false

                // A countLike of 5 shows "5". A missing result, data or count shows an empty
                // label.
                requireView().findViewById<TextView>(R.id.like_count_label).text =
                    "${result?.data?.countLike ?: ""}"
                userAdapter.submitList(result?.data?.usersLike)
                // Clearing the notifications and the optional scroll run 400 ms after the list is
                // submitted.
                delay(400)
                context?.clearNotifications()

                // Check if need scroll to top
                if (isScrollToTopPosition) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show)
                        ?.smoothScrollToPosition(0)
                }


            }

        })

    }

    override fun onDestroy() {
        if (newsType != 3) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(false)
        }
        // Matches the registration in onCreate. Without it the broadcast manager would keep a
        // reference to this fragment.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(refreshFeedReceiver)
        super.onDestroy()
    }

    /**
     * Type 1 with blank content fails with news_content_required. Type 3 with blank content but a
     * picked image passes. Type 3 without an image fails with please_add_picture.
     */
    private fun isDataValid(): Boolean {
        val hasContent =
            content(requireView().findViewById<TextInputEditText>(R.id.edt_content)).isNotBlank()

        // Content is required unless news type is 3
        if (!hasContent && newsType != 3) {
            showToast(R.string.news_content_required)
            return false
        }

        // For type 3 news text is not required and image is required
        if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.please_add_picture)
            return false
        }

        // Check image of type 3 news
        if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.image_invalid)
            return false
        }

        return true
    }

    private fun intentToGallery() {
        // REQ_CODE_GALLERY_INTENT is the request code onActivityResult checks for the picked image.
        startActivityForResult(
            Intent.createChooser(
                helper.provideGalleryIntent(),
                getString(R.string.select_image)
            ),
            REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the external-storage request code is handled, and other codes are ignored.
        when (requestCode) {
            // Once the gallery permission is granted, the picker opens.
            REQ_CODE_PERMISSION_EXTERNAL_STORAGE -> {
                if (allPermissionsGranted(grantResults)) {
                    intentToGallery()
                } else {
                    // When permission is denied the gallery is not opened.
                    shouldShowPermissionRationale(permissions)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes leave newsImageUri unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_GALLERY_INTENT) {
            if (data?.data != null) {
                // Get file
                val path = data.data?.getRealPath(context)
                newsImageUri = path
                Logger.info(
                    simpleName(),
                    "On image selected: ${newsImageUri?.path}"
                )
                // Shows the picked image as a preview and reveals the layout for removing it.
                runOnMainThread {
                    requireView().findViewById<ImageView>(R.id.news_image)?.let { imageView ->
                        imageView.loadAttachmentImage(newsImageUri?.path)
                    }

                    requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout)
                        .visible()
                }
            }
        }
    }

    /**
     * The parent fragment is checked first, so it wins over the activity when both implement
     * NewsActionsListener.
     */
    private fun getNewsActionsListener(): NewsActionsListener? {
        if (parentFragment is NewsActionsListener) {
            return parentFragment as NewsActionsListener
        } else if (activity is NewsActionsListener) {
            return activity as NewsActionsListener
        }
        return null
    }

    /**
     * Does nothing when the activity does not implement ProgressInterface.
     */
    fun showProgressDialog(message: String? = null, progressColor: Int = Color.WHITE)  {
        val progressInterface = activity as? ProgressInterface
        progressInterface?.showProgressDialog(message, progressColor)
    }

    fun hideProgressDialog() {
        val progressInterface = activity as? ProgressInterface
        progressInterface?.hideProgressDialog()
    }


    /**
     * Stores the scroll choice for the observer, shows the spinner, and reloads the same newsId.
     * The spinner stops when the next result or error arrives.
     */
    internal fun onRefreshFeed(isScrollToTopPosition: Boolean) {
        // Check if need scroll news feed to top
        this.isScrollToTopPosition = isScrollToTopPosition
        view?.findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)?.isRefreshing = true
        userLikeViewModel.loadgetLike(newsId)

    }

}
