/*
 * Board screen that pages through four tabs: three ranking lists for different ranking types and a
 * trophy page, with an indicator marking the current page. onViewCreated sets up the toolbar, then
 * setupComponents attaches the adapter and sizes the indicator, and subscribeUi keeps the
 * indicator in step with swipes. The toolbar menu opens a bottom sheet of items built by
 * MenuCreator. Profile and history items replace this screen. Sign-out is handed to a parent
 * fragment or activity that implements SignOutListener.
 */
package com.synerex.cpgoody.ui.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.onPageSelected
import com.synerex.cpgoody.common.setColorFilter
import com.synerex.cpgoody.common.showBottomSheet
import com.synerex.cpgoody.common.slideBottomToTop
import com.synerex.cpgoody.config.MENU_HISTORY
import com.synerex.cpgoody.config.MENU_PROFILE
import com.synerex.cpgoody.config.MENU_SIGN_OUT
import com.synerex.cpgoody.feature.auth.SignOutListener
import com.synerex.cpgoody.feature.ranking.RankingType
import com.synerex.cpgoody.helper.menu.MenuCreator
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.MenuBottomSheet
import com.synerex.cpgoody.ui.component.indicator.IndicatorPager
import com.synerex.cpgoody.ui.history.MonthHistoryScreen
import com.synerex.cpgoody.ui.profile.ProfileScreen

class BoardScreen : BaseScreen() {

    /**
     * Builds the item list shown in the bottom-sheet menu each time the main menu item is tapped.
     */
    private val menuCreator: MenuCreator = MenuCreator()

    /**
     * onCreate() -> onCreateView() -> onViewCreated() -> onActivityCreated()
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retainInstance keeps this instance across configuration changes. setHasOptionsMenu makes
        // the framework call the menu callbacks below.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        initialToolbar(
                toolbar,
                getString(R.string.app_name),
                R.color.orange,
                null
        )
        setupComponents()
        subscribeUi()
    }

    private fun setupComponents() {
        val viewPager = requireView().findViewById<ViewPager>(R.id.board_pager)
        // The child fragment manager nests the ranking and trophy pages inside this fragment.
        viewPager.adapter = BoardPagerAdapter(childFragmentManager)
        val indicatorPager = requireView().findViewById<IndicatorPager>(R.id.indicator_pager)
        // The adapter reports 4 pages, so the indicator is sized to 4.
        indicatorPager.pagerCount = (viewPager.adapter as BoardPagerAdapter).count
    }

    /**
     * Function  : Handle all data change events
     */
    private fun subscribeUi() {
        val viewPager = requireView().findViewById<ViewPager>(R.id.board_pager)
        // Looks up the indicator on every page change and marks the newly selected index.
        viewPager.onPageSelected({ selectedIndex ->
            val indicatorPager = requireView().findViewById<IndicatorPager>(R.id.indicator_pager)
            indicatorPager.itemSelected = selectedIndex
        })
    }

    /**
     * Function  : Inflate menu and support set menu items through code
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home_screen, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Tints the main menu icon orange only when both the item and its icon exist.
        menu.findItem(R.id.menu_main)?.let { menuItem ->
            menuItem.icon?.let {
                it.setColorFilter(getColor(R.color.orange))
            }
        }
    }

    /**
     * Function  : Handle event when select menu item
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // MENU_PROFILE, MENU_HISTORY and MENU_SIGN_OUT are config constants, not layout resource
        // ids.
        return when (item.itemId) {
            R.id.menu_main -> {
                val items = menuCreator.createHomeMenu(requireContext())
                val bottomSheetDialog = MenuBottomSheet.newInstance(items)
                showBottomSheet(bottomSheetDialog)
                true
            }
            MENU_PROFILE -> {
                replaceFragment(
                        ProfileScreen(),
                        slideBottomToTop()
                )
                true
            }
            MENU_HISTORY -> {
                replaceFragment(
                        MonthHistoryScreen(),
                        slideBottomToTop()
                )
                true
            }
            MENU_SIGN_OUT -> {
                // The event is consumed even when no SignOutListener is found.
                getSignOutListener()?.performSignOut()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun getSignOutListener(): SignOutListener? {
        // A parent fragment is checked before the activity, so a listening parent takes
        // precedence.
        return when {
            parentFragment is SignOutListener -> {
                parentFragment as SignOutListener
            }
            activity is SignOutListener -> {
                activity as SignOutListener
            }
            else -> {
                null
            }
        }
    }

    /**
     * Function  : Clear page change listeners
     */
    override fun onDestroyView() {
        // Removes the listener added in subscribeUi while the view still exists, before super
        // destroys it.
        requireView().findViewById<ViewPager>(R.id.board_pager)?.clearOnPageChangeListeners()
        super.onDestroyView()
    }

    private class BoardPagerAdapter(
            fragmentManager: FragmentManager
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Position 0 gives MY_COMPANY, 1 gives BETWEEN_COMPANY and 2 gives ALL_MEMBER. Any other
         * position, in practice 3, gives the trophy page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> RankingFragment.newInstance(RankingType.MY_COMPANY)
                1 -> RankingFragment.newInstance(RankingType.BETWEEN_COMPANY)
                2 -> RankingFragment.newInstance(RankingType.ALL_MEMBER)
                else -> TrophyFragment()
            }
        }

        override fun getCount(): Int {
            // Must match the pages getItem produces; the indicator size is also taken from this
            // value.
            return 4
        }
    }
}
