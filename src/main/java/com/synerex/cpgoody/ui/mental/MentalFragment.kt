/*
 * Shows a scrolling feed of MentalsItem entries with pull-to-refresh, likes, comments, image
 * previews, deletion and post creation, all backed by a fragment-scoped MentalViewModel. User
 * actions call view model methods, and results come back through the observed LiveData streams
 * feed, refreshListFeed, removeMentals, like and createNewsMental. Each observer hides the
 * progress dialog or refresh spinner, updates MentalAdapter and can restore the scroll position
 * kept in feedListState. A local "refreshNews" broadcast reloads the feed at once, or, when no
 * view exists, sets a flag that onStart acts on. The toolbar menu opens creation sheets, swaps in
 * profile or history screens, or hands sign-out to a parent.
 */
package com.synerex.cpgoody.ui.mental

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.setVisible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.isNotificationActive
import com.synerex.cpgoody.common.setToolbarHomeButton
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showBottomDialog
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.showDialog
import com.synerex.cpgoody.common.slideBottomToTop
import com.synerex.cpgoody.common.clearNotifications
import com.synerex.cpgoody.config.MENU_CREATE_ACTIVITY
import com.synerex.cpgoody.config.MENU_CREATE_NEWS
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT
import com.synerex.cpgoody.config.NEWS_NOTIFICATION_ID
import com.synerex.cpgoody.feature.auth.SignOutListener
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.feature.mental.MentalActionsListener
import com.synerex.cpgoody.feature.mental.MentalViewModel
import com.synerex.cpgoody.feature.mental.MentalViewModelFactory
import com.synerex.cpgoody.feature.mental.MentalsItem
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.feed.CreateNewsBottomSheet
import com.synerex.cpgoody.ui.feed.NewsImageDialog
import com.synerex.cpgoody.ui.feed.NewsType
import com.synerex.cpgoody.ui.history.MonthHistoryScreen
import com.synerex.cpgoody.ui.mental.comment.MentalUserCommentBottomSheetList
import com.synerex.cpgoody.ui.mental.userlike.MentalUserLikeBottomSheet
import com.synerex.cpgoody.ui.profile.ProfileScreen
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.coroutines.delay

/**
 * Acts as the MentalActionsListener for creation sheets, so onCreateNews and
 * onUpdateCreateNewsIcon are callbacks rather than calls made from inside this class.
 */
class MentalFragment : BaseScreen(), MentalActionsListener {
    /**
     * Pending-refresh flag: set by the broadcast receiver when there is no view, and cleared in
     * onStart and in the comment sheet callback.
     */
    private var isRefreshNewsWhenStart = false

    companion object {
        fun newInstance() = MentalFragment()
    }


    /**
     * Layout manager state saved on every scroll state change and restored after data updates, so
     * the list keeps its position when items are rebound.
     */
    var feedListState: Parcelable? = null
    /**
     * Scoped to this fragment through ViewModelProvider; with the retained instance the same view
     * model and its LiveData survive view recreation.
     */
    internal val mentalViewModel: MentalViewModel by lazy {
        ViewModelProvider(this, MentalViewModelFactory()).get(MentalViewModel::class.java)
    }
    /**
     * TokenManager.isAdmin() is read once, when the fragment is constructed, and fixed for this
     * adapter.
     */
    var mentalAdapter = MentalAdapter(TokenManager.isAdmin())
    private val menuCreator = MenuCreator()
    /**
     * Set by onRefreshFeed and cleared on an image click; read by the removeMentals observer.
     */
    var isScrollToTopPosition = true
    /**
     * Recorded on each like and only logged afterwards.
     */
    var likeChangedPosition: Int? = 0

    /**
     * Lazy, so the exact same receiver object is passed to register in onCreate and to unregister
     * in onDestroy.
     */
    private val refreshFeedReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Acts only when the intent carries the boolean extra "refreshNews" set to true;
                // the filter in onCreate matches the "refreshNews" action.
                if (intent?.extras?.getBoolean("refreshNews") == true) {
                    // Refreshing needs the view for the swipe layout, so without one the refresh
                    // is deferred to the next onStart.
                    if (view != null && isAdded) {
                        runOnMainThread { onRefreshFeed(true) }
                    } else {
                        // Refresh later, when the fragment starts again
                        isRefreshNewsWhenStart = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Retaining the instance keeps fields such as feedListState, the adapter and the pending
        // flag across configuration changes.
        setRetainInstance(true)

        Logger.info(simpleName(), "register refreshFeedReceiver")
        // Registered in onCreate rather than onStart, so broadcasts that arrive while the fragment
        // is stopped can still set the pending flag.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(refreshFeedReceiver, IntentFilter("refreshNews"))
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshFeedReceiver)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mental_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        initialToolbar(
            toolbar,
            getString(R.string.app_name),
            R.color.blue,
            getDrawable(this, R.drawable.ic_chat)
        )



        // Attaches the layout manager and adapter before subscribeUi adds observers, so delivered
        // data always has a list to land in.
        setupComponents()
        subscribeUi()
    }

    private fun subscribeUi() {
        // Cancel returns the adapter to view mode, which fires the onModeChanged handler below.
        requireView().findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener {
            mentalAdapter.currentMode = MentalAdapter.MODE_VIEW
        }
        // In edit mode the cancel button shows and pull-to-refresh is disabled, so a refresh
        // cannot reload the list while items are being edited.
        mentalAdapter.onModeChanged { mode ->
            requireView().findViewById<AppCompatButton>(R.id.btn_cancel)
                .setVisible(mode == MentalAdapter.MODE_EDIT)
            requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isEnabled =
                mode == MentalAdapter.MODE_VIEW
            mentalAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager?.onRestoreInstanceState(feedListState)
        }





        // A manual pull refreshes without requesting scroll-to-top.
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).setOnRefreshListener {
            onRefreshFeed(false)
        }
        // Both branches send the item id to userliked; the !! throws if the item or its id is
        // null. The outcome arrives through the like observer.
        mentalAdapter.onLikeChanged { position: Int, feedItem: MentalsItem?, isLiked: Boolean ->
            likeChangedPosition = position
            showProgressDialog("กำลังโหลด...")

            if (isLiked) {
                mentalViewModel.userliked(feedItem?.id!!)
            } else {
                mentalViewModel.userliked(feedItem?.id!!)
            }
        }

        // Clears the scroll-to-top flag so the list is left where it is when an image preview
        // opens.
        mentalAdapter.onNewsImageClick { newsImageUrl, _ ->
            isScrollToTopPosition = false
            showDialog(NewsImageDialog.newInstance(newsImageUrl))
        }
        // Opens the likers sheet with the argument 3 and the item id; items without an id are
        // ignored.
        mentalAdapter.onClickUserLikeChangedData { position, item ->
            item?.id?.let { id ->
                showBottomDialog(MentalUserLikeBottomSheet.newInstance(3, id))
            }

        }
        // The lambda is run by the comment sheet; it shows a progress dialog, drops any pending
        // refresh and reloads the feed.
        mentalAdapter.onClickUserCommentChangedData { position, item ->
            item?.id?.let { id ->
                showBottomDialog(
                    MentalUserCommentBottomSheetList.newInstance(
                        3,
                        id
                    ) {
                        Log.e("onClickUserCommentChangedData", "onClickUserCommentChangedData")
                        showProgressDialog("กำลังโหลด...")
                        isRefreshNewsWhenStart = false
                        onRefreshFeed(false)
                    })
            }

        }


        // Deletion needs confirmation: only the positive button calls performRemoveNews, and only
        // when the item has an id. Cancel does nothing.
        mentalAdapter.onRemoveNews { position: Int, feedItem: MentalsItem? ->
            showAlertDialog(
                getString(R.string.warning),
                getString(R.string.delete_news_confirm_msg),
                {
                    feedItem?.id?.let { performRemoveNews(it) }
                }, getString(R.string.delete),
                {}, getString(R.string.cancel)
            )
            Logger.error("onremove",feedItem?.id.toString());
        }
        // This handler also refreshes the list, but restores feedListState inside a coroutine
        // after a 400 ms pause instead of immediately.
        mentalAdapter.onModeChanged { mode ->
            requireView().findViewById<AppCompatButton>(R.id.btn_cancel)
                .setVisible(mode == MentalAdapter.MODE_EDIT)
            requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isEnabled =
                mode == MentalAdapter.MODE_VIEW

            launchOnMainThread {
                mentalAdapter.notifyDataSetChanged()
                delay(400)
                requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager?.onRestoreInstanceState(feedListState)

            }
        }

        // Saving on every scroll state change (dragging, settling, idle) keeps feedListState
        // current for the restores done by the observers.
        requireView().findViewById<RecyclerView>(R.id.feed_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    feedListState = recyclerView.layoutManager?.onSaveInstanceState()
                }

            })

        // Full feed load: the guard drops results that arrive after the view is gone; then the
        // adapter is refilled and, 400 ms later, notifications are cleared and the scroll position
        // restored.
        mentalViewModel.feed.observe(
            viewLifecycleOwner
        ) { resultData: ArrayList<MentalsItem> ->
            if (!isAdded || view == null) return@observe
            launchOnMainThread {
                hideProgressDialog()
                requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing =
                    false
                mentalAdapter.updateMentalAdapter(resultData)
                mentalAdapter.notifyDataSetChanged()
                delay(400)
                context?.let { clearNotifications(it) }
                requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager?.onRestoreInstanceState(feedListState)

            }
        }

        // Refresh result: notifications are cleared first, then after 400 ms the adapter is
        // refilled and rebound; the scroll position is not restored here.
        mentalViewModel.refreshListFeed.observe(
            viewLifecycleOwner
        ) { resultData: ArrayList<MentalsItem> ->
            if (!isAdded || view == null) return@observe
            launchOnMainThread {
                hideProgressDialog()
                requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing =
                    false
                context?.let { clearNotifications(it) }

                delay(400)
                mentalAdapter.updateMentalAdapter(resultData)

                mentalAdapter.notifyItemRangeChanged(0, mentalAdapter.itemCount)
                requireView().findViewById<RecyclerView>(R.id.feed_list)
                mentalAdapter.notifyDataSetChanged()
            }
        }
        // Deletion result: leaves edit mode and reloads the feed through onRefreshFeed(false).
        mentalViewModel.removeMentals.observe(
            viewLifecycleOwner
        ) { resultData: JsonObject ->
            if (!isAdded || view == null) return@observe

            launchOnMainThread {

                hideProgressDialog()
                requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing =
                    false
                mentalAdapter.currentMode = MentalAdapter.MODE_VIEW
                onRefreshFeed(false)
                delay(400)
                context?.let { clearNotifications(it) }
                if (isScrollToTopPosition) {
                    requireView().findViewById<RecyclerView>(R.id.feed_list)?.smoothScrollToPosition(
                        0
                    )

                }
            }
        }



        // Like result: stops the spinner and asks the view model to refreshLike. The progress
        // dialog shown on like is not hidden here.
        mentalViewModel.like.observe(
            viewLifecycleOwner
        ) { resultData: JsonObject ->

            if (!isAdded || view == null) return@observe
            launchOnMainThread {

                Logger.error("resultData", Gson().toJson(resultData).toString());
                requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing =
                    false
                mentalViewModel.refreshLike()

            }

        }
        // Post-creation result: after 400 ms notifications are cleared and a feed refresh is
        // requested, then the list jumps to the top with item animations switched off before
        // rebinding.
        mentalViewModel.createNewsMental.observe(
            viewLifecycleOwner
        ) { resultData: JsonObject ->
            if (!isAdded || view == null) return@observe
            Log.e("subscribeUi userLikeList", resultData.toString())

            launchOnMainThread {
                hideProgressDialog()
                delay(400)
                context?.let { clearNotifications(it) }
                mentalViewModel.refreshFeed()
                launchOnMainThread {
                    hideProgressDialog()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing =
                        false
                    requireView().findViewById<RecyclerView>(R.id.feed_list).scrollToPosition(0)
                    Log.e("likeChangedPosition", likeChangedPosition.toString())
                    requireView().findViewById<RecyclerView>(R.id.feed_list).itemAnimator = null
                    mentalAdapter.notifyDataSetChanged()

                }
            }
        }

        // Errors from the view model go to errorHandler, which is inherited from BaseScreen.
        mentalViewModel.setOnHandleError(::errorHandler)
    }


    /**
     * The progress dialog appears before the IO work starts; it is hidden by the removeMentals
     * observer.
     */
    internal fun performRemoveNews(newsId: Int) {
        showProgressDialog(getString(R.string.delete_news) + "...")
        launchOnIoThread { mentalViewModel.removeNews(newsId) }
    }

    /**
     * Skips reloading when a feed is already loaded and no refresh is pending, unless the news
     * notification is active. Example: feed loaded, flag false, notification showing leads to a
     * refresh; feed value null always leads to a refresh.
     */
    override fun onStart() {
        super.onStart()
        // Keep the loaded feed unless a refresh is pending or a notification is showing
        if (mentalViewModel.feed.value != null && !isRefreshNewsWhenStart) {
            val c = context
            if (c == null || !isNotificationActive(c, NEWS_NOTIFICATION_ID)) {
                return
            }
        }
        isRefreshNewsWhenStart = false
        onRefreshFeed(false)
    }

    /**
     * One vertical LinearLayoutManager and the shared adapter are set on the feed list, and the
     * refresh spinner uses the blue colour.
     */
    private fun setupComponents() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout)
            .setColorSchemeResources(R.color.blue)
        requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.feed_list).adapter = mentalAdapter

    }

    /**
     * Stores the scroll flag for later observers, shows the spinner and requests data; the spinner
     * is turned off by whichever observer receives the result.
     */
    internal fun onRefreshFeed(isScrollToTopPosition: Boolean) {
        this.isScrollToTopPosition = isScrollToTopPosition
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout)?.isRefreshing = true
        mentalViewModel.refreshFeed()
    }

    /**
     * A null content is sent as an empty string. The progress dialog is shown from inside the IO
     * coroutine, and the outcome arrives through the createNewsMental observer.
     */
    override fun onCreateNews(newsType: Int, content: String?, imagePath: RealUri?) {

        launchOnIoThread {
            showProgressDialog(getString(R.string.share_news) + "...")
            mentalViewModel.sendNewMeantal(newsType, content.orEmpty(), imagePath)
        }
    }

    override fun onSendDataToJoinActivity(newsId: Int, remark: String?, imagePath: RealUri?) {
        TODO("Not yet implemented")
    }

    /**
     * Null removes the home button entirely; true or false selects the active or normal chat icon.
     */
    override fun onUpdateCreateNewsIcon(isActive: Boolean?) {
        if (isActive != null) {
            setToolbarHomeButton(
                getDrawable(
                    this, if (isActive) R.drawable.ic_chat_active
                    else R.drawable.ic_chat
                )
            )
        } else {
            setToolbarHomeButton(null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home_screen, menu)
    }

    /**
     * Every item handled here returns true to consume the event; unknown ids fall through to
     * super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            MENU_CREATE_NEWS -> {
                // Show news creation screen
                showBottomSheet(CreateNewsBottomSheet.newInstance(NewsType.NEWS))
                true
            }

            MENU_CREATE_ACTIVITY -> {
                // Show news creation screen
                showBottomSheet(CreateNewsBottomSheet.newInstance(NewsType.ACTIVITY))

                true
            }

            // The toolbar home button, set to the chat icon, opens the mental post sheet with the
            // argument 2.
            android.R.id.home -> {
                // Show mental news creation screen
                showBottomSheet(CreateNewsMentalBottomSheet.newInstance(2))

                true
            }

            // Builds the home menu each time from the current context and shows it as a bottom
            // sheet.
            R.id.menu_main -> {
                // Show home menu bottom sheet
                val context = requireContext()
                showBottomSheet(
                    MenuBottomSheet.newInstance(menuCreator.createHomeMenu(context))
                )

                true
            }

            MENU_PROFILE -> {
                // Show profile screen
                replaceFragment(ProfileScreen(), slideBottomToTop())

                true
            }

            MENU_HISTORY -> {
                // Show history screen
                replaceFragment(MonthHistoryScreen(), slideBottomToTop())

                true
            }

            MENU_SIGN_OUT -> {
                // Perform sign out
                getSignOutListener()?.performSignOut()

                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }


    /**
     * A parent fragment takes priority over the activity; when neither implements SignOutListener
     * the sign-out item does nothing but is still consumed.
     */
    private fun getSignOutListener(): SignOutListener? {
        return when {
            parentFragment is SignOutListener -> parentFragment as SignOutListener
            activity is SignOutListener -> activity as SignOutListener
            else -> null
        }
    }


}
