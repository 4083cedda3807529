/*
 * Shows one month's activity history as a swipeable list and lets the user delete entries. The
 * month comes in through the fragment arguments and is read in onCreate; it decides whether the
 * month title is set and whether loading starts. Loading runs on an IO coroutine through
 * HistoryViewModel, and the result goes to the adapter on the main thread. A delete starts from
 * the swipe menu and passes through a confirmation dialog to the view model, which removes the
 * activity; then the screen sets a refresh flag in preferences and drops the row from the local
 * list. setupComponents must run before subscribeUi, because subscribeUi uses the lateinit swipe
 * callback that setupComponents creates.
 */
package com.synerex.cpgoody.ui.history

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.resource.getStringArray
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.feature.activity.history.HistoryViewModel
import com.synerex.cpgoody.feature.activity.history.HistoryViewModelFactory
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.listdecoration.SwipeMenu
import com.synerex.cpgoody.ui.component.listdecoration.SwipeMenuGravity
import com.synerex.cpgoody.ui.component.listdecoration.SwipeMenuListItemCallback
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import com.synerex.cpgoody.utility.setRefreshMonthHistory
import kotlinx.coroutines.delay

class DayHistoryScreen: BaseScreen() {

    /**
     * Stays 0 when no arguments are set; any value outside 1..12 skips both the title and the
     * load, which leaves the list empty and the spinner hidden.
     */
    internal var month: Int = 0

    private val historyViewModel by lazy {
        ViewModelProvider(this, HistoryViewModelFactory()).get(HistoryViewModel::class.java)
    }

    private val adapter by lazy { DayHistoryAdapter() }

    private lateinit var swipeMenuCallback: SwipeMenuListItemCallback

    companion object {
        private const val ID_MENU_DELETE = 1

        /**
         * Stores the month under the "month" key, the same key onCreate reads, so the month is
         * restored when the fragment is recreated from its arguments.
         */
        fun newInstance(month: Int): DayHistoryScreen {
            return DayHistoryScreen().apply {
                arguments = Bundle().apply {
                    putInt("month", month)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            month = it.getInt("month")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_distance_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setStatusBarColor(getColor(R.color.actionBar), !isNightMode())

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val title = getString(R.string.history)

        var icon: Drawable? = getDrawable(R.drawable.ic_back)
        icon?.let {
            it.setColorFilter(getColor(R.color.iconPrimary))
        }

        initialToolbar(toolbar, title, null, icon)

        setupComponents()
        subscribeUi()

        // For example, month 3 shows the spinner and loads, while month 0 or 13 does neither.
        if (month >= 1 && month <= 12) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            progressBar.visible()

            performGetDayHistory()
        }
    }

    private fun setupComponents() {
        requireView().findViewById<RecyclerView>(R.id.history_list).apply {
            layoutManager = LinearLayoutManager(this@DayHistoryScreen.context, RecyclerView.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.history_list).adapter = adapter

        // The callback is built with the single delete menu and must exist before subscribeUi
        // registers its selection listener.
        swipeMenuCallback = SwipeMenuListItemCallback(getSwipeMenuHistory())
        swipeMenuCallback.setMenuWidth(getDimension(R.dimen.space_84dp))

        ItemTouchHelper(swipeMenuCallback).attachToRecyclerView(requireView().findViewById(R.id.history_list))
        // This decoration forwards the RecyclerView's draw pass to the swipe callback, so the
        // callback paints its menu onto the list canvas.
        requireView().findViewById<RecyclerView>(R.id.history_list).addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                swipeMenuCallback.onDraw(c)
            }
        })

        if (month >= 1 && month <= 12) {
            requireView().findViewById<TextView>(R.id.tv_month).apply {
                // The months array is zero-based, so month 1 maps to index 0; if the array lookup
                // returns null, the title is empty.
                text = this@DayHistoryScreen.getStringArray(R.array.months)?.get(month - 1) ?: ""
            }
        }
    }

    private fun subscribeUi() {
        // The position comes from the swiped row; the activity id is read from the adapter at that
        // position only when the user confirms.
        swipeMenuCallback.setOnSwipeMenuSelected { position, menu ->
            if (menu.id == ID_MENU_DELETE) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.delete_activity_confirm_msg),
                    { performRemoveActivity(position, adapter.getHistoryData(position).id) },
                    getString(R.string.delete),
                    negativeText = getString(R.string.cancel)
                )
            }
        }

        // Routes view model errors to the errorHandler override below, which also hides the
        // spinner.
        historyViewModel.setOnHandleError(this::errorHandler)
    }

    private fun performGetDayHistory() {
        launchOnIoThread {
            val response = historyViewModel.getDayHistoryList(month)

            // The view is looked up with a null check, so if the view is gone the spinner call is
            // skipped, but the adapter still receives the list.
            runOnMainThread {
                view?.findViewById<ProgressBar>(R.id.progress_bar)?.gone()
                adapter.submitList(response)
            }
        }
    }

    internal fun performRemoveActivity(position: Int, activityId: Int) {
        showProgressDialog(getString(R.string.delete_activity) + "..")

        launchOnIoThread {
            val isSuccess = historyViewModel.removeActivity(activityId)

            // The dialog is hidden whatever the outcome; on failure the list and preferences stay
            // unchanged.
            runOnMainThread {
                hideProgressDialog()
            }

            if (isSuccess) {
                // Marks in app preferences that the month history needs refreshing; this happens
                // only when the removal succeeded.
                context?.getAppPreferences()?.setRefreshMonthHistory(true)
                removeActivityFromCurrentList(position)
            }
        }
    }

    internal fun removeActivityFromCurrentList(position: Int) {
        launchOnMainThread {
            // A new list is needed because the adapter's current list cannot be edited and
            // ListAdapter ignores a resubmitted same instance. For example, five rows minus
            // position 2 gives a four-row list to diff.
            val currentList = ArrayList(adapter.currentList)
            currentList.removeAt(position)
            adapter.submitList(currentList)
            // After the diffed removal is submitted, the coroutine waits 400 ms and then rebinds
            // every row.
            delay(400)
            adapter.notifyDataSetChanged()
        }
    }

    private fun getSwipeMenuHistory(): List<SwipeMenu> {
        return listOf(
            SwipeMenu(ID_MENU_DELETE, getString(R.string.delete), getColor(R.color.red), SwipeMenuGravity.END),
        )
    }

    /**
     * Runs the base handling first, then hides the spinner, because a failed load would otherwise
     * leave it showing.
     */
    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.gone()
    }

    override fun onDestroyView() {
        // The view still exists before super.onDestroyView, so requireView works here; clearing
        // the pool drops cached row views along with the destroyed view.
        requireView().findViewById<RecyclerView>(R.id.history_list).recycledViewPool.clear()
        super.onDestroyView()
    }
}
