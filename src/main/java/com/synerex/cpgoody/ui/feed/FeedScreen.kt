/*
 * Shows the news feed in a list and wires it to FeedViewModel, which loads the feed and likes and
 * creates news, and to NewsViewModel, which removes news and sends join-activity images. onCreate
 * registers a local "refreshNews" receiver, and onDestroy unregisters it. onViewCreated sets up
 * the toolbar and list, then attaches the adapter callbacks and LiveData observers, and opens a
 * comment sheet if notification data came in the arguments. onStart starts a refresh when needed.
 * Adapter callbacks lead to dialogs or view model calls, and the observers push the returned lists
 * back into the adapter and stop the swipe spinner.
 */
package com.synerex.cpgoody.ui.feed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.setVisible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.clearNotifications
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.isNotificationActive
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.setToolbarHomeButton
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showBottomDialog
import com.synerex.cpgoody.common.showBottomDialogAllowingStateLoss
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.showDialog
import com.synerex.cpgoody.common.slideBottomToTop
import com.synerex.cpgoody.config.MENU_CREATE_ACTIVITY
import com.synerex.cpgoody.config.MENU_CREATE_NEWS
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT
import com.synerex.cpgoody.config.NEWS_NOTIFICATION_ID
import com.synerex.cpgoody.feature.auth.SignOutListener
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.feature.news.FeedViewModel
import com.synerex.cpgoody.feature.news.FeedViewModelFactory
import com.synerex.cpgoody.feature.news.NewsActionsListener
import com.synerex.cpgoody.feature.news.NewsViewModel
import com.synerex.cpgoody.feature.news.NewsViewModelFactory
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.ui.PopupCommentBottomSheet
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.feed.userlike.UserLikeBottomSheet
import com.synerex.cpgoody.ui.history.MonthHistoryScreen
import com.synerex.cpgoody.ui.profile.ProfileScreen
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.coroutines.delay

/**
 * Argument key that newInstance writes and onViewCreated reads and then removes.
 */
private const val KEY_NOTIFICATION_DATA: String = "KEY_NOTIFICATION_DATA"
/**
 * onCreateNews, onSendDataToJoinActivity and onUpdateCreateNewsIcon are the NewsActionsListener
 * callbacks, and each one shows a progress dialog or changes the toolbar.
 */
class FeedScreen : BaseScreen(), NewsActionsListener {

    /**
     * Both view models are scoped to this fragment and are created lazily on first access, which
     * is in subscribeUi at the latest.
     */
    private val feedViewModel: FeedViewModel by lazy {
        ViewModelProvider(this, FeedViewModelFactory())[FeedViewModel::class.java]
    }
    private val newsViewModel: NewsViewModel by lazy {
        ViewModelProvider(this, NewsViewModelFactory())[NewsViewModel::class.java]
    }
    /**
     * The admin flag is read once, when the fragment instance is constructed.
     */
    private var feedAdapter: FeedAdapter = FeedAdapter(TokenManager.isAdmin())
    private val menuCreator = MenuCreator()
    /**
     * Read only by the refreshlike observer: when true, it smooth-scrolls the list to position 0.
     * onRefreshFeed sets it, and opening a news image clears it.
     */
    private var isScrollToTopPosition: Boolean = true
    /**
     * Set by the receiver when a refresh broadcast arrives while there is no view; onStart
     * consumes it and resets it.
     */
    private var isRefreshNewsWhenStart = false
    /**
     * Holds the last mode reported by the adapter's like callback; it is only logged, in the
     * createNew observer.
     */
    private var likeChangedMode: Int? = 0

    // Declaration of the notification key
    private var notificationData: FireBaseNotiModel? = null

    companion object {
        /**
         * Arguments are always set, even for null data, so onViewCreated always takes its
         * arguments branch for instances built here; a null value opens no sheet.
         */
        fun newInstance(data : FireBaseNotiModel?) : FeedScreen {
            val fragment = FeedScreen()
            val args = Bundle()
            args.putParcelable(KEY_NOTIFICATION_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Created on first use, which is the registration in onCreate, so onDestroy unregisters the
     * same instance.
     */
    private val refreshFeedReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val extras = intent?.extras
                // The action filter alone does nothing: only intents whose extras carry
                // refreshNews=true act, and intents without extras are ignored.
                if (extras != null && extras.getBoolean("refreshNews")) {
                    // With a live view it refreshes now and scrolls to the top; otherwise the
                    // refresh is deferred to the next onStart.
                    if (view != null && isAdded) {
                        runOnMainThread { onRefreshFeed(true) }
                    } else {
                        // refresh when the screen starts again
                        isRefreshNewsWhenStart = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A retained instance skips onCreate and onDestroy on configuration change, so the
        // receiver registration they pair survives rotation.
        retainInstance = true
        Logger.info(this.simpleName(),"register refreshFeedReceiver")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(refreshFeedReceiver, IntentFilter("refreshNews"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.screen_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // Only admins get the chat icon as the home button, and tapping it opens the add-news menu
        // in onOptionsItemSelected.
        initialToolbar(
            toolbar,
            getString(R.string.app_name),
            R.color.blue,
            if (TokenManager.isAdmin()) getDrawable(R.drawable.ic_chat) else null
        )

        // The adapter is attached to the list before subscribeUi registers observers that push
        // data into it.
        setupComponents()
        subscribeUi()

        // read the notification data passed in the arguments
        val arguments = arguments
        // arguments is set whenever the screen is built with newInstance, even with null data. The
        // comment sheet opens once, for a real notification: the data is then removed from them.
        if (arguments != null) {
            notificationData = arguments.getParcelable(KEY_NOTIFICATION_DATA)
            // Without this removal, each new view on the same fragment, for example after
            // returning from a replaced screen, would reopen the comment sheet.
            arguments.remove(KEY_NOTIFICATION_DATA)
            if (notificationData != null) showBottomDialogAllowingStateLoss(
                PopupCommentBottomSheet.newInstance(notificationData)
            )

            Log.e("notificationData MainScreen", notificationData.toString())
        }

    }
    override fun onStart() {
        super.onStart()
        val context = context
        // Any of three conditions refreshes: no feed loaded yet (first start), a broadcast
        // deferred while the view was gone, or an active news notification. False means the list
        // is not scrolled to the top.
        if (feedViewModel.feed.value == null || isRefreshNewsWhenStart ||
            (context != null && isNotificationActive(context, NEWS_NOTIFICATION_ID))) {
            // Cleared before refreshing so a deferred broadcast is acted on only once.
            isRefreshNewsWhenStart = false
            onRefreshFeed(false)
        }
    }

    private fun setupComponents() {
        // set behavior of swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).setColorSchemeResources(R.color.blue)
        // set layout and adapter for feed list
        requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        requireView().findViewById<RecyclerView>(R.id.feed_list).adapter = feedAdapter
    }

    private fun subscribeUi() {
        // cancel editing mode
        requireView().findViewById<AppCompatButton>(R.id.btn_cancel).setOnClickListener {
            // Returns the adapter to MODE_VIEW; the onModeChanged handler below shows this button
            // only in MODE_EDIT.
            feedAdapter.currentMode = FeedAdapter.MODE_VIEW
        }

        // swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).setOnRefreshListener {
            onRefreshFeed(false)
        }

        // like button changed
        feedAdapter.onLikeChanged{ mode,news,status ->
            likeChangedMode = mode
            // Both branches call loadgetLike with the same id, and status only changes the log
            // text. The dialog is hidden later by the refreshlike observer, which runs after the
            // getlike observer calls refreshLike.
            showProgressDialog("กำลังโหลด...")
            if (status) {
                feedViewModel.loadgetLike(news.id)
                Logger.error("stuts ture", status.toString() + "\tnews_image" + news.toString())
            } else {
                feedViewModel.loadgetLike(news.id)
                Logger.error("stuts false", status.toString() + "\tnews_image" + news.toString())
            }

        }

        // show users who liked the news
        feedAdapter.onClickUserLikeChangedData { _, news ->
            showBottomDialog(UserLikeBottomSheet.newInstance(3, news.id))
        }

        // handling mode changed
        feedAdapter.onModeChanged { mode ->
            // show the cancel button only in editing mode
            requireView().findViewById<AppCompatButton>(R.id.btn_cancel).setVisible(mode == FeedAdapter.MODE_EDIT)
            // disable swipe to refresh when in user is editing some news
            requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isEnabled = mode == FeedAdapter.MODE_VIEW
            //  retain scroll position
            val savedState = requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager?.onSaveInstanceState()
            feedAdapter.notifyDataSetChanged()
            // restore scroll position
            requireView().findViewById<RecyclerView>(R.id.feed_list).layoutManager?.onRestoreInstanceState(savedState)
        }
        // handling remove news
        feedAdapter.onRemoveNews { _, newsId ->
            showAlertDialog(
                getString(R.string.warning),
                getString(R.string.delete_news_confirm_msg),
                {
                    // Removal runs only when the delete action of the confirmation dialog is
                    // chosen.
                    performRemoveNews(newsId)
                },
                getString(R.string.delete),
                null,
                getString(R.string.cancel)
            )
        }
        // handling show news image
        feedAdapter.onNewsImageClick { newsImage, _ ->
            isScrollToTopPosition = false
            showDialog(NewsImageDialog.newInstance(newsImage))
        }

        // handling join activity button
        feedAdapter.onJoinActivity {
            // The join sheet is opened with the tapped item's id.
            showBottomSheet(CreateNewsBottomSheet.newInstance(NewsType.JOIN_ACTIVITY, it.id))
        }

        // register to observe feed livedata that can be refresh
        feedViewModel.feed.observe(viewLifecycleOwner, Observer { newsList ->
            if (isAdded && view != null) {
                launchOnMainThread {
                    hideProgressDialog()
                    // update swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing = false
                    // A null list is bound as empty, which clears the adapter.
                    feedAdapter.updateFeedAdapter(newsList ?: arrayListOf())
                    feedAdapter.notifyDataSetChanged()
                    // Notifications are cleared 400 ms after the list is bound; delay suspends the
                    // coroutine and does not block the main thread.
                    delay(400)
                    context?.let { clearNotifications(it) }
                }
            }
        })

        // Binds the list like the feed observer, but it scrolls to the top only when
        // isScrollToTopPosition is set; the range notify is followed by a full
        // notifyDataSetChanged.
        feedViewModel.refreshlike.observe(viewLifecycleOwner, Observer { newsList ->
            if (isAdded && view != null) {
                launchOnMainThread {
                    hideProgressDialog()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing = false
                    context?.let { clearNotifications(it) }
                    feedAdapter.updateFeedAdapter(newsList ?: arrayListOf())
                    feedAdapter.notifyItemRangeChanged(0,feedAdapter.itemCount)
                    if(isScrollToTopPosition){
                        // scroll to the top of the news list
                        requireView().findViewById<RecyclerView>(R.id.feed_list)?.smoothScrollToPosition(0)
                    }
                    feedAdapter.notifyDataSetChanged()
                }
            }
        })

        // The like result is only logged as JSON; refreshLike then reloads, and its list arrives
        // in the refreshlike observer. The chain is: like tap, then loadgetLike, then getlike,
        // then refreshLike, then refreshlike.
        feedViewModel.getlike().observe(viewLifecycleOwner, Observer { resultData ->
            if (isAdded && view != null) {
                launchOnMainThread {

                    val jsonString = Gson().toJson(resultData)
                    Logger.error("resultData", jsonString)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing = false
                    feedViewModel.refreshLike()

                }
            }
        })

        feedViewModel.createNew.observe(viewLifecycleOwner, Observer { result ->
            if (isAdded && view != null) {
                launchOnMainThread {
                    // Only a successful create continues; otherwise this observer changes nothing,
                    // not even the progress dialog.
                    if (!result.isSuccessful()) {
                        return@launchOnMainThread
                    }
                    Log.e("likeChangedPosition", likeChangedMode.toString())

                    // Waits 400 ms before clearing notifications and reloading through
                    // refreshLike.
                    delay(400)
                    // clear notifications
                    context?.let { clearNotifications(it) }
                    feedViewModel.refreshLike()
                    hideProgressDialog()
                    // update swipe to refresh
                    requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout).isRefreshing = false
                    // scroll to top
                    requireView().findViewById<RecyclerView>(R.id.feed_list).scrollToPosition(0)
                    Log.e("likeChangedPosition", likeChangedMode.toString())
                    // Removing the item animator turns off change animations for this rebind and
                    // for every later update of the list.
                    getView()!!.findViewById<RecyclerView>(R.id.feed_list).itemAnimator = null
                    feedAdapter.notifyDataSetChanged()

                }
            }
        })

        // Errors from both view models go to errorHandler, which also stops the spinner.
        feedViewModel.setOnHandleError(::errorHandler)
        newsViewModel.setOnHandleError(::errorHandler)
    }

    private fun onRefreshFeed(isScrollToTopPosition: Boolean) {
        // The stored flag is read only by the refreshlike observer. The broadcast passes true;
        // swipe, onStart and a successful removal pass false.
        this.isScrollToTopPosition = isScrollToTopPosition
        //show swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.feed_layout)?.isRefreshing = true
        // start getting feed
        feedViewModel.refreshFeed()
    }

    override fun onCreateNews(newsType: Int, content: String, imagePath: RealUri?) {
        // show progress dialog
        showProgressDialog("${getString(R.string.share_news)}...")
        // The create call runs off the main thread; on success the createNew observer hides the
        // progress dialog.
        launchOnIoThread {
            feedViewModel.createNews(newsType, content, imagePath)
        }
    }

    override fun onSendDataToJoinActivity(newsId: Int, remark: String, imagePath: RealUri) {
        // show progress dialog
        showProgressDialog("${getString(R.string.send)}...")
        launchOnIoThread {
            // Any non-blank returned string is shown under the success title; a null or blank
            // result only hides the progress dialog.
            val errMsg = newsViewModel.sendImageToJoinActivity(newsId, remark, imagePath)
            runOnMainThread {
                hideProgressDialog()
                if (!errMsg.isNullOrBlank()) {
                    showAlertDialog(getString(R.string.success), errMsg)
                }
            }
        }
    }

    private fun performRemoveNews(newsId: Int) {
        // show progress dialog
        showProgressDialog("${getString(R.string.delete_news)}...")
        launchOnIoThread {
            // On failure only the dialog is hidden. On success the adapter leaves edit mode and
            // the feed is reloaded without scrolling.
            val isSuccess = newsViewModel.removeNews(newsId)
            runOnMainThread {
                hideProgressDialog()
                if (isSuccess) {
                    // back to normal mode
                    feedAdapter.currentMode = FeedAdapter.MODE_VIEW
                    onRefreshFeed(false)
                }
            }
        }
    }

    override fun onUpdateCreateNewsIcon(isActive: Boolean?) {
        // Null removes the home button, and true or false picks the active or plain chat icon.
        if (isActive != null) {
            setToolbarHomeButton(
                getDrawable(if (isActive) R.drawable.ic_chat_active else R.drawable.ic_chat)
            )
        } else {
            setToolbarHomeButton(null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home_screen, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The main menu icon is tinted blue each time the menu is prepared, and a missing item or
        // icon is skipped.
        menu.findItem(R.id.menu_main)?.run {
            icon?.let {
                it.setColorFilter(getColor(R.color.blue))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every id handled here returns true; any other id falls through to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                // The home button and the main menu item open bottom sheets whose menus are built
                // by MenuCreator.
                showBottomSheet(MenuBottomSheet.newInstance(menuCreator.createAddNewsType(requireContext())))
            }
            R.id.menu_main -> {
                showBottomSheet(MenuBottomSheet.newInstance(menuCreator.createHomeMenu(requireContext())))
            }
            MENU_PROFILE -> {
                replaceFragment(ProfileScreen(), slideBottomToTop())
            }
            MENU_HISTORY -> {
                replaceFragment(MonthHistoryScreen(), slideBottomToTop())
            }
            MENU_SIGN_OUT -> {
                // When no sign-out listener is found, nothing happens.
                getSignOutListener()?.performSignOut()
            }
            MENU_CREATE_NEWS -> {
                showBottomSheet(CreateNewsBottomSheet.newInstance(NewsType.NEWS))
            }
            MENU_CREATE_ACTIVITY -> {
                showBottomSheet(CreateNewsBottomSheet.newInstance(NewsType.ACTIVITY))
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun getSignOutListener(): SignOutListener? {
        // The parent fragment is checked before the activity, so a parent that implements
        // SignOutListener wins.
        if (parentFragment != null && parentFragment is SignOutListener) {
            return parentFragment as SignOutListener
        }
        if (activity != null && activity is SignOutListener) {
            return activity as SignOutListener
        }
        return null
    }

    override fun errorHandler(statusCode: Int, message: String) {
        // Uses view? rather than requireView because errors may arrive after the view is gone.
        super.errorHandler(statusCode, message)
        // hide swipe to refresh
        view?.findViewById<SwipeRefreshLayout>(R.id.feed_layout)?.isRefreshing = false
    }

    override fun onDestroyView() {
        // Other observers tied to viewLifecycleOwner are removed by LiveData when the view
        // lifecycle is destroyed; only the feed observers are removed here explicitly.
        requireView().findViewById<RecyclerView>(R.id.feed_list).recycledViewPool.clear()
        feedViewModel.feed.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onDestroy() {
        Logger.error(this.simpleName(), "unregister refreshFeedReceiver")
        // Balances the registration made in onCreate, which runs once because the instance is
        // retained.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(refreshFeedReceiver)
        super.onDestroy()
    }
}
