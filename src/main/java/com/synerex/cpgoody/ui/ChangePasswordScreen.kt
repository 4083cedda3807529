/*
 * Runs one password change from the button click to back navigation. The click validates both
 * fields, shows a progress dialog, and runs changePassword on an IO thread. The result comes back
 * on the main thread, where the dialog is hidden whatever the outcome.
 */
package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.ralvoro.android.core.fragment.popFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.view.content
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.initialToolbar
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.screen_change_password.*

/**
 * Old and new password, changed through AuthViewModel. Success marks the profile confirmed, so
 * MainScreen stops forcing this screen, and goes back.
 */
class ChangePasswordScreen : BaseScreen() {

    // Built on first use. requireContext throws before the fragment is attached, so this must not
    // be touched earlier. The provider scopes the model to this fragment.
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(this, InjectorUtils.provideAuthFactory(requireContext())).get(AuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.screen_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(getColor(R.color.colorPrimary))
        initialToolbar(toolbar, getString(R.string.change_password), android.R.color.white, getDrawable(R.drawable.ic_back))
        subscribeUi()
    }

    private fun subscribeUi() {
        btn_change_password.setOnClickListener {
            if (isDataValid()) {
                showProgressDialog("${getString(R.string.change_password)}...")
                performChangePassword()
            }
        }

        // Errors the view model reports go to the base screen's errorHandler. This screen does
        // nothing further when isSuccess is false.
        authViewModel.setOnHandleError(::errorHandler)
    }

    private fun performChangePassword() {
        launchOnIoThread {
            val isSuccess = authViewModel.changePassword(edt_old_password.content, edt_new_password.content)

            runOnMainThread {
                hideProgressDialog()
                // view is null once the screen's view has been destroyed while the request ran.
                // The success steps are then skipped, but the progress dialog is still hidden.
                if (isSuccess && view != null) {
                    // Updates both the stored token state and the activity-shared profile model,
                    // so readers of either see the confirmed profile.
                    TokenManager.updateIsConfirmed(true)
                    getProfileViewModel().updateIsConfirmed(true)
                    showAlertDialog(getString(R.string.success), getString(R.string.change_password_completed_msg))
                    popFragment()
                }
            }
        }
    }

    private fun isDataValid(): Boolean {
        // isBlank also rejects input that is only whitespace; no other rule is checked here.
        if (edt_old_password.content.isBlank() || edt_new_password.content.isBlank()) {
            showAlertDialog(getString(R.string.warning), getString(R.string.password_required))
            return false
        }
        return true
    }
}
