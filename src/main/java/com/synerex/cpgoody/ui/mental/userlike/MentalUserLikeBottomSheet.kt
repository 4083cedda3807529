/*
 * Shows, as a bottom-sheet dialog, the users who liked one news item together with the like count.
 * newInstance stores the news type and id in the arguments, and onCreate reads them back,
 * registers a local broadcast receiver, shows the host's progress dialog and asks MentalViewModel
 * for the like list. onViewCreated then wires the RecyclerView and swipe-refresh, and observes the
 * view model's userlike LiveData, which fills the adapter and the count label. A "refreshNews"
 * broadcast reloads the list, and gallery results fill newsImageUri and show a preview. The
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.synerex.cpgoody.ui.mental.userlike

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
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.mental.MentalViewModel
import com.synerex.cpgoody.feature.mental.MentalViewModelFactory
import com.synerex.cpgoody.feature.news.NewsActionsListener
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.ProgressInterface
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread

import kotlinx.coroutines.delay

class MentalUserLikeBottomSheet : DialogFragment(){
    /**
     * Set to true only by refreshFeedReceiver, when a broadcast arrives while the sheet has no
     * view or is not added; this class never resets it.
     */
    internal var isRefreshNewsWhenStart: Boolean = false
    private var newsId: Int = 0
    /**
     * Stays null until a gallery pick returns RESULT_OK with data; isDataValid treats null as no
     * picture when newsType is 3.
     */
    private var newsImageUri: RealUri? = null
    /**
     * The default 1 holds only when no arguments bundle exists, because onCreate overwrites it
     * from the bundle.
     */
    private var newsType: Int = 1

    private val helper = GalleryHelper()

    /**
     * Lazy, so the fragment-scoped view model is first built by the load calls in onCreate, and
     * the observer and error handler then reuse that same instance.
     */
    private val mentalViewModel by lazy {
        ViewModelProvider(this, MentalViewModelFactory())
                .get(MentalViewModel::class.java)
    }

    internal var userAdapter= MentalUserLikeAdapter()
    /**
     * Written by every onRefreshFeed call and read by the observer after its delay. The first load
     * passes false, so it does not scroll; broadcast refreshes pass true.
     */
    internal var isScrollToTopPosition = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)

        // Registered here and removed in onDestroy, which gives one pairing per instance. The lazy
        // receiver makes both calls use the same object.
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                        refreshFeedReceiver,
                        IntentFilter("refreshNews")
                )

       // Bundle.getInt returns 0 for a missing key. A bundle without NEWS_TYPE therefore gives
       // type 0, not the field default 1.
       arguments?.apply {
            newsType = getInt(NEWS_TYPE)
            newsId=getInt(NEWS_ID)
        }

        // Type 3 leaves the host's create-news icon alone. Every other type asks the parent
        // fragment or activity to update it.
        if (newsType != 3) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(true)
        }

        // The view does not exist yet, so this only sets the scroll flag to false and starts a
        // load. The next line requests the same list again.
        onRefreshFeed(false)
        // Reaches the host activity only if it implements ProgressInterface. The observer hides
        // the dialog once data arrives.
        showProgressDialog(getString(R.string.share_news) + "...")
        mentalViewModel.loadgetLikelist(newsId)


    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_user_like, container, false)
    }


    override fun setupDialog(dialog: Dialog, style: Int) {
        // The dialog's content view is set before super.setupDialog runs. The show listener below
        // then works on requireView().
        dialog.setContentView(View.inflate(context, R.layout.bottom_sheet_create_news, null))

        // Posted to the main thread when the dialog shows. The steps run in order: set the
        // soft-input state, hide the keyboard for edt_content, clear its focus, then hide the
        // activity's keyboard. The safe calls skip the view steps when the layout has no
        // edt_content.
        dialog.setOnShowListener {
            runOnMainThread {
                //keep soft input hidden when the dialog shows
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

                //then hide soft input so edittext will be focused but hidden
                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.hideKeyboard()

                //finally clear edittext focus so user need to tap it
                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.clearFocus()

                //lastly, try to hide keyboard completely in case dialog has an EditText but not auto focused
                activity?.hideKeyboard()
            }
        }
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)

        setupComponents()
        subscribeUi()

    }


    /**
     * Called only from onViewCreated, after super, so requireView() is safe here. Every lookup
     * runs findViewById again rather than caching views.
     */
    private fun setupComponents() {
        requireView().findViewById<ImageView>(R.id.like_button_image).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.mental_active)
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)
                .setColorSchemeResources(R.color.blue)

        requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show).adapter = userAdapter
        // The close button only dismisses the sheet; the observers end with the view lifecycle.
        requireView().findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener {
            Logger.error("onclick", "onclick")
            dismiss()
        }
    }


    private fun subscribeUi() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)
                .setOnRefreshListener { onRefreshFeed(false) }


        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. The
        // isAdded/view check drops values that arrive while the sheet is detaching.
        mentalViewModel.userlike.observe(viewLifecycleOwner, Observer { userLikeList ->


            if (!this.isAdded || this.view == null) return@Observer



            Log.e("subscribeUi userLikeList", userLikeList.toString())

            // Runs in a coroutine so the 400 ms delay below can suspend without blocking the UI
            // thread.
            launchOnMainThread {

                hideProgressDialog()
                 requireView().findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout).isRefreshing = false


                requireView().findViewById<TextView>(R.id.like_count_label).text = userLikeList?.data?.countLike.toString()
                userAdapter.submitList(userLikeList?.data?.usersLike)

                // isScrollToTopPosition is read only after this wait. A refresh started during the
                // 400 ms therefore decides whether this result scrolls to the top.
                delay(400L)

                context?.clearNotifications()

                if (isScrollToTopPosition) {
                    requireView().findViewById<RecyclerView>(R.id.recyclerview_like_show)?.smoothScrollToPosition(0)
                }



            }
        })
        // A failed request stops the spinner and goes to the board's handler, which hides the progress dialog.
        mentalViewModel.setOnHandleError { statusCode, message ->
            view?.findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)?.isRefreshing = false
            (parentFragment as? BaseScreen)?.errorHandler(statusCode, message)
        }



    }


    override fun onDestroy() {
        // Unregisters before super.onDestroy, while requireContext() still has a context.
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(refreshFeedReceiver)
        super.onDestroy()
    }

    /**
     * Checks in order. Blank content fails for any type except 3, and type 3 fails when no image
     * was picked. Each failure shows a toast and returns false.
     */
    private fun isDataValid(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.edt_content).content().isBlank() && newsType != 3) {
            showToast(R.string.news_content_required)
            return false
        } else if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.please_add_picture)
            return false
        } else if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.image_invalid)
            return false
        }
        return true
    }

    /**
     * Opens a chooser around GalleryHelper's intent, and the result arrives in onActivityResult.
     */
    private fun intentToGallery() {
        // REQ_CODE_GALLERY_INTENT must match the request code checked in onActivityResult.
        startActivityForResult(
                Intent.createChooser(helper.provideGalleryIntent(), getString(R.string.select_image)),
                REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Once the permission is granted, the gallery chooser opens.
            REQ_CODE_PERMISSION_EXTERNAL_STORAGE -> {
                // A denial does not open the gallery. The rationale helper receives the requested
                // permission names instead.
                if (allPermissionsGranted(grantResults)) {
                    intentToGallery()
                } else {
                    shouldShowPermissionRationale(permissions)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Branches are tested top to bottom, so any result that is not RESULT_OK stops before the
        // request code is checked.
        when {
            resultCode != Activity.RESULT_OK -> { }
            requestCode == REQ_CODE_GALLERY_INTENT -> {
                if (data?.data != null) {
                    // Converts the returned content Uri into a RealUri through getRealPath. The
                    // preview and the log both use its path.
                    newsImageUri = data.data?.let { getRealPath(it, context) }
                    Logger.info(simpleName(), "On image selected: ${newsImageUri?.path}")

                    runOnMainThread {
                        requireView().findViewById<ImageView>(R.id.news_image)?.loadAttachmentImage(newsImageUri?.path)
                        // Makes the image-removal frame visible once a picture is loaded.
                        requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout).visible()
                    }
                }
            }
        }
    }

    /**
     * Lazy, so the first access in onCreate creates the receiver and onDestroy unregisters that
     * same instance.
     */
    private val refreshFeedReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The "refreshNews" filter matches the action, but only an extra "refreshNews"
                // equal to true triggers anything. A missing extra or false is ignored.
                if (intent?.extras?.getBoolean("refreshNews") == true) {
                    // When the sheet is attached with a view, it reloads and scrolls to the top.
                    // Otherwise it only records that a refresh is pending.
                    if (this@MentalUserLikeBottomSheet.view != null && this@MentalUserLikeBottomSheet.isAdded) {
                        runOnMainThread { onRefreshFeed(true) }
                    } else {
                        isRefreshNewsWhenStart = true
                    }
                }
            }
        }
    }

    /**
     * The parent fragment takes priority over the activity; null means neither host implements the
     * listener.
     */
    private fun getNewsActionsListener(): NewsActionsListener? {
        return if (parentFragment is NewsActionsListener) {
            (parentFragment as NewsActionsListener)
        } else if (activity is NewsActionsListener) {
            (activity as NewsActionsListener)
        } else {
            null
        }
    }

    /**
     * Does nothing when the activity is null or is not a ProgressInterface, and hideProgressDialog
     * follows the same rule. Default color is white.
     */
    fun showProgressDialog(message: String? = null, progressColor: Int = Color.WHITE) {
        if (activity != null && activity is ProgressInterface) {
            (activity as ProgressInterface).showProgressDialog(message, progressColor)
        }
    }

    fun hideProgressDialog() {
        if (activity != null && activity is ProgressInterface) {
            (activity as ProgressInterface).hideProgressDialog()
        }
    }

    /**
     * Stores the scroll choice before starting the load, so the observer handling this result
     * reads it.
     */
    internal fun onRefreshFeed(isScrollToTopPosition: Boolean) {
        this.isScrollToTopPosition = isScrollToTopPosition
        // the view does not exist yet when called from onCreate
        view?.findViewById<SwipeRefreshLayout>(R.id.feed_SwipeRefresh_layout)?.isRefreshing = true
        mentalViewModel.loadgetLikelist(newsId)
    }

    companion object {
        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"

        /**
         * Example: newInstance(2, 15) stores type 2 and id 15, so onCreate loads likes for news 15
         * and updates the create icon, since 2 is not 3. Leaving out newsId sends id 0.
         */
        fun newInstance(newsType: Int, newsId: Int = 0): MentalUserLikeBottomSheet {
            return MentalUserLikeBottomSheet().apply {
                Bundle().also {
                    it.putInt(NEWS_TYPE, newsType)
                    it.putInt(NEWS_ID, newsId)
                    arguments = it
                }
            }
        }
    }
}
