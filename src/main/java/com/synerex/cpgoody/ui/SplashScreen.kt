package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ralvoro.android.core.fragment.replaceFragment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.fadeIn
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread

/**
 * Start screen: restores the stored token, then opens MainScreen when it is alive, else SignInScreen;
 * a forced update opens neither.
 */
class SplashScreen : BaseScreen() {

    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtils.provideAuthFactory(requireContext())).get(AuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.screen_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authViewModel.setOnHandleError(::errorHandler)
        launchOnIoThread {
            val profile = authViewModel.initialToken()

            runOnMainThread {
                // Navigation is skipped when the user left during the request.
                if (!isAdded) return@runOnMainThread
                if (TokenManager.isAlive()) {
                    // A forced update (406) keeps the token but loads no profile: no screen opens
                    // under the update dialog.
                    if (profile == null) return@runOnMainThread
                    // The profile is shared through the activity's ProfileViewModel, as after sign-in.
                    getProfileViewModel().postProfileData(profile)
                    replaceFragment(MainScreen(), fadeIn(), addToBackStack = false)
                } else {
                    replaceFragment(SignInScreen(), fadeIn(), addToBackStack = false)
                }
            }
        }
    }
}
