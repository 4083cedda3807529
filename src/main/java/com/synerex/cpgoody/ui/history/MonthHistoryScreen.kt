/*
 * Shows the user's history grouped by month in a list and opens a day-level screen when a month is
 * tapped. When the view is created, it sets up the toolbar, attaches the list and the click and
 * error handlers, and then decides whether to fetch. The fetch runs on an IO thread through
 * HistoryViewModel, and the result is handed to the adapter on the main thread. A preference flag
 * decides whether a list already held by the adapter is fetched again.
 */
package com.synerex.cpgoody.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.slideRightToLeft
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.feature.activity.history.HistoryViewModel
import com.synerex.cpgoody.feature.activity.history.HistoryViewModelFactory
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.refreshMonthHistory
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread

class MonthHistoryScreen : BaseScreen() {

    /**
     * Created on first access and scoped to this fragment through the factory.
     */
    private val historyViewModel: HistoryViewModel by lazy {
        ViewModelProvider(this, HistoryViewModelFactory()).get(HistoryViewModel::class.java)
    }

    /**
     * The adapter lives as long as the fragment, not its view, so months loaded earlier are still
     * there when the view is rebuilt, for example after returning from the day screen.
     */
    private val adapter: MonthHistoryAdapter by lazy { MonthHistoryAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.screen_month_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setStatusBarColor(getColor(R.color.actionBar), !isNightMode())
        val toolbar = this.requireView().findViewById<Toolbar>(R.id.toolbar)
        val title = getString(R.string.history)
        // If the drawable is missing, the icon stays null and is passed on as null.
        val icon = this.getDrawable(R.drawable.ic_back)?.apply { setColorFilter(this, getColor(R.color.iconPrimary)) }
        initialToolbar(toolbar, title, homeButtonIndicator = icon)

        // The error handler is registered before the fetch starts, so a failed load can still hide
        // the progress bar.
        setupComponents()
        subscribeUi()

        // A loaded list is only reloaded when the preferences ask for a refresh
        if (adapter.currentList?.isNotEmpty() == true) {
            // For example, with five months loaded and the flag false, this returns without
            // fetching. An empty list, or a true flag, falls through to a reload. A null context
            // also returns here.
            if (context?.getAppPreferences()?.refreshMonthHistory != true) return
        }

        // The flag is cleared before fetching, so later view rebuilds keep the loaded list until
        // the flag is set again.
        context?.getAppPreferences()?.refreshMonthHistory = false
        this.requireView().findViewById<ProgressBar>(R.id.progress_bar).visible()
        performGetMonthHistory()
    }

    private fun setupComponents() {
        this.requireView().findViewById<RecyclerView>(R.id.history_list).layoutManager = LinearLayoutManager(context)
        this.requireView().findViewById<RecyclerView>(R.id.history_list).adapter = adapter
    }

    private fun subscribeUi() {
        adapter.setOnClickMonth { month ->
            replaceFragment(DayHistoryScreen.newInstance(month), slideRightToLeft())
        }
        historyViewModel.setOnHandleError(::errorHandler)
    }

    private fun performGetMonthHistory() {
        launchOnIoThread {
            val monthHistory = historyViewModel.getMonthHistoryList()
            runOnMainThread {
                // The view can be destroyed before the IO work finishes, hence the nullable
                // access.
                view?.findViewById<ProgressBar>(R.id.progress_bar)?.gone()
                adapter.submitList(
                    monthHistory
                )
            }
        }
    }

    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.gone()
    }

    override fun onDestroyView() {
        // This runs before super, because requireView throws once the view is gone.
        this.requireView().findViewById<RecyclerView>(R.id.history_list).recycledViewPool.clear()
        super.onDestroyView()
    }
}
