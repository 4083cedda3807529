/*
 * A fragment screen where the user asks for a password reset by email. Tapping send validates the
 * email field, shows a progress dialog and calls the auth view model's forgotPassword on an IO
 * thread. The result is handled on the main thread: the dialog is hidden and, on success, a
 * confirmation alert is shown and navigation moves to the sign-in screen. Errors from the view
 * model go to errorHandler, registered when the view is created.
 */
package com.synerex.cpgoody.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.ralvoro.android.core.fragment.onBackPressed
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.text.isEmail
import com.ralvoro.android.core.view.content
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.android.synthetic.main.screen_forgot_password.*

class ForgotPasswordScreen : BaseScreen() {

    // Built lazily on first use, so requireContext() runs only after the fragment is attached.
    private val authViewModel by lazy {
        ViewModelProvider(this, InjectorUtils.provideAuthFactory(this.requireContext())).get(
            AuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUi()
    }

    private fun subscribeUi() {

        btn_back.setOnClickListener { onBackPressed() }

        btn_send.setOnClickListener {
            // The progress dialog appears only after validation passes, so failed input shows just
            // the warning.
            if(isDataValid()) {
                showProgressDialog("${getString(R.string.reset_password)}...")
                onResetPassword()
            }
        }

        authViewModel.setOnHandleError(::errorHandler)

    }

    private fun onResetPassword() {
        launchOnIoThread {
            val isCompleted = authViewModel.forgotPassword(edt_email.content)

            // UI work returns to the main thread; the dialog is hidden whatever the result, and a
            // false result does nothing more here.
            runOnMainThread {
                hideProgressDialog()
                if (isCompleted) {
                    showAlertDialog(
                        getString(R.string.success),
                        getString(R.string.reset_password_completed_msg))
                    // The back stack is cleared and this screen is not added, so pressing back on
                    // sign-in cannot return here.
                    replaceFragment(SignInScreen(), addToBackStack = false, clearBackStack = true)
                }
            }
        }
    }

    private fun isDataValid(): Boolean {
        // Blank is checked before format, so empty input gets the required message rather than the
        // invalid one.
        if(edt_email.content.isBlank()){
            showAlertDialog(getString(R.string.warning), getString(R.string.email_required))
            return false
        }

        if(!edt_email.content.isEmail()){
            showAlertDialog(getString(R.string.warning), getString(R.string.email_not_valid))
            return false
        }

        return true
    }

}
