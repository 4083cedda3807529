/*
 * Shows the signed-in user's activity summary (score, recent steps and distance, and three
 * distance records) and offers navigation from it. onViewCreated sets up the toolbar and then
 * subscribeUi, which wires the clicks and observes the profile and activity LiveData. Data from
 * the view models arrives through those observers, which fill the header and call updateActivity.
 * Each click or menu action first sets activityViewModel.isRefreshWhenStart, then replaces this
 * fragment. That flag decides whether the next onViewCreated reloads the activity. Errors from
 * both view models go to errorHandler, and onDestroyView removes the observers.
 */
package com.synerex.cpgoody.ui.activity

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.slideBottomToTop
import com.synerex.cpgoody.common.slideRightToLeft
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT
import com.synerex.cpgoody.feature.activity.Activity
import com.synerex.cpgoody.feature.activity.ActivityViewModel
import com.synerex.cpgoody.feature.activity.ActivityViewModelFactory
import com.synerex.cpgoody.feature.auth.SignOutListener
import com.synerex.cpgoody.feature.user.ProfileViewModel
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.ui.BeforeAfterScreen
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.component.indicator.IndicatorLayout
import com.synerex.cpgoody.ui.history.MonthHistoryScreen
import com.synerex.cpgoody.ui.profile.ProfileScreen
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.coroutines.delay

class ActivityScreen: BaseScreen() {

    private lateinit var profileViewModel: ProfileViewModel

    /**
     * Built on first access with ActivityViewModelFactory and scoped to this fragment, so its
     * cached activity and isRefreshWhenStart flag outlive each view this fragment creates.
     */
    internal val activityViewModel by lazy { ViewModelProvider(this, ActivityViewModelFactory()).get(ActivityViewModel::class.java) }

    private var menuCreator = MenuCreator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Keeps this fragment instance across configuration changes, so profileViewModel and the
        // lazy activityViewModel are not rebuilt then.
        retainInstance = true
        profileViewModel = getProfileViewModel(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).let { toolbar ->
            initialToolbar(toolbar, getString(R.string.app_name), R.color.green, null)
        }

        subscribeUi()

        // The progress indicator appears only when there is no cached activity and a refresh is
        // requested. For example, returning from AddRecordScreen with data already loaded
        // refreshes without a spinner, showing the old values until the new ones arrive.
        if (activityViewModel.activity.value == null && activityViewModel.isRefreshWhenStart) {
            requireView().findViewById<IndicatorLayout>(R.id.indicator_layout).onProgress()
        }
        // Navigating to BeforeAfterScreen or ProfileScreen sets the flag false, and
        // AddRecordScreen or MonthHistoryScreen sets it true. Only the latter two trigger a reload
        // when this view is created again.
        if (activityViewModel.isRefreshWhenStart) {
            activityViewModel.refreshActivity()
        }

        // Runs on every view creation whatever the flag is; the score dialog later reads the
        // message through getScoreCalculationMessage.
        activityViewModel.loadScoreCalculationMessage()
    }

    private fun subscribeUi() {
        // Each handler calls disableAllButton first, so a second tap within one second cannot
        // start a duplicate navigation or dialog.
        requireView().findViewById<ProfileHeaderLayout>(R.id.profile_layout).setOnClickListener {
            disableAllButton()
            activityViewModel.isRefreshWhenStart = false
            replaceFragment(this@ActivityScreen, BeforeAfterScreen(), slideRightToLeft())
        }
        requireView().findViewById<TextView>(R.id.tv_point).setOnClickListener {
            disableAllButton()
            preformShowCalculationScoreDialog()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.btn_add_record).setOnClickListener {
            disableAllButton()
            activityViewModel.isRefreshWhenStart = true
            replaceFragment(this@ActivityScreen, AddRecordScreen(), slideRightToLeft())
        }

        // Observers are tied to viewLifecycleOwner, and the isAdded/view check keeps bind calls
        // off a detached fragment.
        profileViewModel.profile.observe(viewLifecycleOwner) { profile ->
            if (isAdded && view != null) {
                Logger.warning(simpleName(this), "On profile changed: $profile")
                requireView().findViewById<ProfileHeaderLayout>(R.id.profile_layout).bind(profile)
            }
        }
        activityViewModel.activity.observe(viewLifecycleOwner) { activity ->
            if (isAdded && view != null) {
                // Any emission, including null, clears the loading indicator before the values are
                // drawn.
                requireView().findViewById<IndicatorLayout>(R.id.indicator_layout)?.hide()
                updateActivity(activity)
            }
        }

        // Failures from either view model go to this fragment's errorHandler override, which also
        // hides the indicator.
        profileViewModel.setOnHandleError(this::errorHandler)
        activityViewModel.setOnHandleError(this::errorHandler)
    }

    private fun updateActivity(activity: Activity?) {
        // Sets both recent-step and recent-distance sizes in sp, so the two labels always change
        // together.
        fun setTextSize(stepTextSize: Float, distanceTextSize: Float) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_recent_step).setTextSize(TypedValue.COMPLEX_UNIT_SP, stepTextSize)
            requireView().findViewById<TextView>(R.id.tv_recent_distance).setTextSize(TypedValue.COMPLEX_UNIT_SP, distanceTextSize)
        }

        // A null activity resets every field to zero and unbinds all three records, rather than
        // keeping stale values.
        if (activity == null) {
            requireView().findViewById<TextView>(R.id.tv_point).text = "0 ${getString(R.string.score)}"
            requireView().findViewById<AppCompatTextView>(R.id.tv_recent_step).text = "0"
            requireView().findViewById<TextView>(R.id.tv_recent_distance).text = "0 ${getString(R.string.km)}"
            requireView().findViewById<DistanceRecord>(R.id.my_record).bind(null)
            requireView().findViewById<DistanceRecord>(R.id.company_record).bind(null)
            requireView().findViewById<DistanceRecord>(R.id.total_record).bind(null)
        } else {
            requireView().findViewById<TextView>(R.id.tv_point).text = "${activity.myPoint} ${getString(R.string.score)}"
            requireView().findViewById<AppCompatTextView>(R.id.tv_recent_step).text = "${activity.myRecentSteps}"
            requireView().findViewById<TextView>(R.id.tv_recent_distance).text = "${activity.myRecentDistance} ${getString(R.string.km)}"
            requireView().findViewById<DistanceRecord>(R.id.my_record).bind(activity.myRecord)
            requireView().findViewById<DistanceRecord>(R.id.company_record).bind(activity.companyRecord)
            requireView().findViewById<DistanceRecord>(R.id.total_record).bind(activity.totalRecord)

            // Font size follows the digit count of myRecentSteps. For example, 12345 has 5 digits
            // and gives 48sp/20sp, 123456 gives 40/18, 1234567 or longer gives 36/18, and 9999 or
            // less gives 56/24.
            when {
                activity.myRecentSteps.toString().length == 5 -> {
                    setTextSize(48f, 20f)
                }
                activity.myRecentSteps.toString().length == 6 -> {
                    setTextSize(40f, 18f)
                }
                activity.myRecentSteps.toString().length >= 7 -> {
                    setTextSize(36f, 18f)
                }
                else -> {
                    setTextSize(56f, 24f)
                }
            }
        }
    }

    /**
     * Fetches the message on an IO coroutine and shows the dialog on the main thread only when it
     * is non-null and not blank. Otherwise the tap does nothing beyond the one-second button lock.
     */
    private fun preformShowCalculationScoreDialog() {
        launchOnIoThread {
            activityViewModel.getScoreCalculationMessage()?.also { message ->
                if (message.isNotBlank()) {
                    runOnMainThread {
                        showAlertDialog(getString(R.string.score_calculation), message)
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home_screen, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Tints the main menu icon green each time the menu is prepared; if the item or its icon
        // is missing, nothing happens.
        menu.findItem(R.id.menu_main)?.icon?.let { icon -> setColorFilter(icon, getColor(R.color.green)) }
    }

    /**
     * R.id.menu_main opens a bottom sheet whose entries MenuCreator builds. MENU_PROFILE,
     * MENU_HISTORY and MENU_SIGN_OUT are config ids handled here, and each returns true to consume
     * the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_main -> {
                val context = requireContext()
                showBottomSheet(MenuBottomSheet.newInstance(menuCreator.createHomeMenu(context)))
                true
            }
            MENU_PROFILE -> {
                activityViewModel.isRefreshWhenStart = false
                replaceFragment(this, ProfileScreen(), slideBottomToTop())
                true
            }
            MENU_HISTORY -> {
                activityViewModel.isRefreshWhenStart = true
                replaceFragment(this, MonthHistoryScreen(), slideBottomToTop())
                true
            }
            MENU_SIGN_OUT -> {
                // If neither the parent fragment nor the host activity implements SignOutListener,
                // sign-out is silently skipped.
                getSignOutListener()?.performSignOut()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The parent fragment is checked before the hosting activity, so a listening parent takes
     * precedence; here activity is the Fragment's host, not the Activity model.
     */
    private fun getSignOutListener(): SignOutListener? {
        if (parentFragment != null && parentFragment is SignOutListener) {
            return parentFragment as SignOutListener
        } else if (activity != null && activity is SignOutListener) {
            return activity as SignOutListener
        }
        return null
    }

    /**
     * Calls the base handling first, then hides the indicator so a failed refresh does not leave
     * the spinner running.
     */
    override fun errorHandler(statusCode: Int, message: String) {
        super.errorHandler(statusCode, message)
        requireView().findViewById<IndicatorLayout>(R.id.indicator_layout)?.hide()
    }

    /**
     * Runs on a main-thread coroutine: the three controls are disabled, re-enabled after a 1000 ms
     * delay, and the safe calls tolerate a missing view id.
     */
    private fun disableAllButton() {
        launchOnMainThread {
            requireView().findViewById<ProfileHeaderLayout>(R.id.profile_layout)?.isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_point)?.isEnabled = false
            requireView().findViewById<AppCompatImageButton>(R.id.btn_add_record)?.isEnabled = false
            delay(1000)
            requireView().findViewById<ProfileHeaderLayout>(R.id.profile_layout)?.isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_point)?.isEnabled = true
            requireView().findViewById<AppCompatImageButton>(R.id.btn_add_record)?.isEnabled = true
        }
    }

    /**
     * Observers are removed while viewLifecycleOwner is still valid, before super tears the view
     * down.
     */
    override fun onDestroyView() {
        profileViewModel.profile.removeObservers(viewLifecycleOwner)
        activityViewModel.activity.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

}
