/*
 * Hosts the app's bottom-navigation shell: each tab selection swaps one of four child screens into
 * navigation_host_fragment and recolours the tab labels in that tab's colour. An optional
 * notification payload arrives through the arguments built by newInstance and is read in
 * onViewCreated. It is handed once to FeedScreen when the feed tab is shown. onStart fills the
 * container only when it has no child yet, and pushes ChangePasswordScreen after a delay when
 * TokenManager reports the account unconfirmed. Sign-out runs inside launchOnIoThread, then clears
 * image caches and profile data before replacing everything with SignInScreen.
 */
package com.synerex.cpgoody.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.ralvoro.android.core.fragment.childFragmentCount
import com.ralvoro.android.core.fragment.replaceChildFragment
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDimension
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.slideRightToLeft
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.feature.auth.SignOutListener
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import com.synerex.cpgoody.ui.activity.ActivityScreen
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.board.BoardScreen
import com.synerex.cpgoody.ui.feed.FeedScreen
import com.synerex.cpgoody.ui.mental.MentalFragment
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.screen_main.*

class MainScreen : BaseScreen(), SignOutListener {
    // Created on first access, so requireContext() is only called once the fragment is attached;
    // the ViewModel is scoped to this fragment through ViewModelProvider(this, ...).
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtils.provideAuthFactory(requireContext()))
            .get(AuthViewModel::class.java)
    }
    // Pending notification payload; it is non-null only until the feed tab consumes it in
    // updateScreen.
    var notificationData : FireBaseNotiModel?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so fields such as notificationData are
        // not lost on rotation.
        retainInstance = true
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.screen_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The second argument is true only outside night mode.
        setStatusBarColor(getColor(R.color.actionBar), !isNightMode())
        arguments?.let { args ->
            notificationData = args.getParcelable("KEY_NOTIFICATION_DATA")
            Log.e("notificationData MainScreen", notificationData.toString())
        }
        setupComponents()
        subscribeUi()
    }

    override fun onStart() {
        super.onStart()
        updateBottomNavigationIcon(bottom_navigation.selectedItemId)
        // A tab is loaded only when the child container is empty, so returning to this screen
        // keeps the existing child screen and its state instead of recreating it.
        if (childFragmentCount == 0) {
            updateScreen(bottom_navigation.selectedItemId)
        }
        // The explicit comparison with false means only a definite false triggers the redirect.
        if (TokenManager.isConfirmed() == false) {
            launchOnMainThread(delayed = 400) {
                replaceFragment(ChangePasswordScreen(), slideRightToLeft())
            }
        }
    }

    /**
     * Configure ui components and set default setting on screen.
     */
    @SuppressLint("RestrictedApi")
    private fun setupComponents() {
        updateIconSize()
        // A null tint list leaves each icon in its own drawable colours instead of applying one
        // shared tint.
        bottom_navigation.itemIconTintList = null
    }

    /**
     * Setup all event on screen.
     */
    private fun subscribeUi() {
        // On bottom navigation menu selected listener.
        bottom_navigation.setOnNavigationItemSelectedListener {
            // During this callback selectedItemId still holds the old tab. Reselecting the current
            // tab returns false and reloads nothing. Returning true lets the view mark the new
            // item as checked.
            if (it.itemId != bottom_navigation.selectedItemId) {
                Logger.info(simpleName(), "OnNavigationItemSelectedListener Id: ${it.itemId}")
                updateScreen(it.itemId)
                updateBottomNavigationIcon(it.itemId)
                return@setOnNavigationItemSelectedListener true
            }
            return@setOnNavigationItemSelectedListener false
        }

        // On handle error from ViewModel.
        authViewModel.setOnHandleError(::errorHandler)
    }

    // Every branch replaces the container's content with popUpTo = true. Any id other than the
    // four tabs changes nothing.
    private fun updateScreen(menuId: Int) {
        when (menuId) {
            R.id.menu_activity -> replaceChildFragment(
                    R.id.navigation_host_fragment,
                    ActivityScreen(),
                    popUpTo = true
            )
            R.id.menu_board -> replaceChildFragment(
                    R.id.navigation_host_fragment,
                    BoardScreen(),
                    popUpTo = true
            )

            R.id.menu_feed -> {
                // Only the first display of the feed after a notification gets
                // FeedScreen.newInstance(notificationData); later visits get a plain FeedScreen.
                if (notificationData!=null){
                    Log.e("notificationKeyupdateScreen " , notificationData.toString())
                    replaceChildFragment(
                        R.id.navigation_host_fragment,
                        FeedScreen.newInstance(notificationData),
                        popUpTo = true
                    )
                    // One-shot: the payload is dropped, from the arguments too, once FeedScreen has
                    // received it.
                    notificationData = null
                    arguments?.remove("KEY_NOTIFICATION_DATA")
                }else {
                    replaceChildFragment(
                        R.id.navigation_host_fragment,
                        FeedScreen(),
                        popUpTo = true
                    )
                }
            }

            R.id.menu_mental -> replaceChildFragment(
                R.id.navigation_host_fragment,
                MentalFragment(),
                popUpTo = true
            )
        }
    }

    // Only the label colours change. For example, selecting the board tab makes the checked label
    // orange and leaves the other labels in textColorHint.
    private fun updateBottomNavigationIcon(menuId: Int) {
        when (menuId) {
            R.id.menu_activity -> {
                bottom_navigation.setItemTextColor(provideButtonTextColorState(getColor(R.color.colorPrimary)))
            }
            R.id.menu_board -> {
                bottom_navigation.setItemTextColor(provideButtonTextColorState(getColor(R.color.orange)))
            }
            R.id.menu_feed -> {
                bottom_navigation.setItemTextColor(provideButtonTextColorState(getColor(R.color.blue)))
            }
            R.id.menu_mental -> {
                bottom_navigation.setItemTextColor(provideButtonTextColorState(getColor(R.color.pink)))
            }
        }
    }

    // States are matched in order: the checked state first, then its negation (a negative
    // attribute means the state is absent). So checked items get primaryTextColor and all others
    // get the hint colour.
    private fun provideButtonTextColorState(primaryTextColor: Int): ColorStateList {
        val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
        )
        val textColor = intArrayOf(primaryTextColor, getColor(R.color.textColorHint))
        return ColorStateList(states, textColor)
    }

    @SuppressLint("RestrictedApi")
    private fun updateIconSize() {
        // The BottomNavigationView's first child is its menu view, a restricted API (hence the
        // SuppressLint). Only the item at index 1 is enlarged to space_32dp; if the child is some
        // other type, nothing changes.
        val bottomNavigationMenuView = bottom_navigation.getChildAt(0)
        if (bottomNavigationMenuView is BottomNavigationMenuView) {
            val midMenuItem: BottomNavigationItemView =
                    bottomNavigationMenuView.getChildAt(1) as BottomNavigationItemView
            midMenuItem.setIconSize(getDimension(R.dimen.space_32dp))
        }
    }

    /**
     * Delegate action to AuthViewModel.
     */
    override fun performSignOut() {
        // On failure, only this dialog is hidden and the user stays on this screen.
        showProgressDialog(getString(R.string.sign_out) + "...")
        launchOnIoThread {
            val isSuccessful = authViewModel.signOut()
            when {
                isSuccessful -> {
                    // The sign-out call may finish after the fragment has left the screen;
                    // requireContext() would throw then, so cache clearing and navigation run only
                    // while it is still attached with a view.
                    if (isAdded && view != null) {
                        // Glide requires clearDiskCache to run off the main thread and clearMemory
                        // to run on it, which is why the two are split across threads here.
                        Glide.get(requireContext()).clearDiskCache()
                        runOnMainThread {
                            hideProgressDialog()
                            Glide.get(requireContext()).apply {
                                bitmapPool.clearMemory()
                                clearMemory()
                            }

                            // Posting null empties the shared profile data so nothing from the
                            // signed-out account remains shown.
                            getProfileViewModel().postProfileData(null)
                            // Without a back-stack entry and with popUpTo, pressing back from
                            // sign-in cannot return to this screen.
                            replaceFragment(SignInScreen(), addToBackStack = false, popUpTo = true)
                        }
                    }
                }
                isSuccessful.not() -> {
                    runOnMainThread {
                        hideProgressDialog()
                    }
                }
            }
        }
    }

    companion object{
        /**
         * Used when opening from a notification; the payload is stored under
         * KEY_NOTIFICATION_DATA, which onViewCreated reads and updateScreen later removes.
         */
        fun newInstance(fireBaseNotiModel: FireBaseNotiModel): MainScreen {
            val fragment = MainScreen()
            val args = Bundle()
            args.putParcelable("KEY_NOTIFICATION_DATA", fireBaseNotiModel)
            fragment.arguments = args
            return fragment
        }
    }


}
