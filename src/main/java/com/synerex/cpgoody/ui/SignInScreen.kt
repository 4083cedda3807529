/*
 * Handles the sign-in screen. It checks the email and password fields, shows a progress dialog and
 * calls AuthViewModel.signIn on an IO coroutine. The result comes back on the main thread: a
 * non-null profile is posted to the shared profile view model, and MainScreen then replaces the
 * whole back stack. The forgot-password and sign-up buttons open their screens with a
 * right-to-left slide. View-model errors are passed to errorHandler, which is registered in
 * subscribeUi.
 */
package com.synerex.cpgoody.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.text.isEmail
import com.ralvoro.android.core.view.content
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.fadeIn
import com.synerex.cpgoody.common.getProfileViewModel
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.slideRightToLeftWithOutExit
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.EdgeButton
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread

class SignInScreen : BaseScreen() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.screen_sign_in, container, false)

    /**
     * Lazy, so it is built the first time it is used, in subscribeUi. requireContext needs the
     * fragment to be attached by then.
     */
    private val authViewModel: AuthViewModel by lazy {
        (requireContext()).let {
            ViewModelProvider(this, InjectorUtils.provideAuthFactory(it)).get(AuthViewModel::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(getColor(this, R.color.background), !isNightMode())
        setupComponents()
        subscribeUi()
    }

    @SuppressLint("SetTextI18n")
    private fun setupComponents() {
        // The version label is built from the string resource plus a fixed text value, not read
        // from the package info.
        requireView().findViewById<TextView>(R.id.tv_version).text = "${getString(R.string.version)} 1.3.4"
        requireView().findViewById<AppCompatTextView>(R.id.btn_forgot_password).text = getString(R.string.forgot_password) + "?"
    }

    private fun subscribeUi() {
        requireView().findViewById<AppCompatTextView>(R.id.btn_forgot_password).setOnClickListener {
            replaceFragment(ForgotPasswordScreen(), slideRightToLeftWithOutExit())
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_sign_up).setOnClickListener {
            replaceFragment(SignUpScreen(), slideRightToLeftWithOutExit())
        }

        requireView().findViewById<EdgeButton>(R.id.btn_sign_in).setOnClickListener {
            if (isDataValid()) {
                // The progress dialog opens before the coroutine starts. performSignIn closes it
                // whatever the result.
                showProgressDialog(getString(R.string.sign_in) + "...")
                performSignIn()
            }
        }

        authViewModel.setOnHandleError(::errorHandler)
    }

    private fun performSignIn() {
        launchOnIoThread {
            // signIn suspends on the IO dispatcher and gives back a profile, or null when sign-in
            // fails.
            val profile = authViewModel.signIn(requireView().findViewById<TextInputEditText>(R.id.edt_email).content(), requireView().findViewById<TextInputEditText>(R.id.edt_password).content())

            runOnMainThread(this@SignInScreen) {
                hideProgressDialog()
                // Checks view because the user may have left the screen while the request was
                // running. Navigating without a view would act on a detached fragment.
                if (profile != null && view != null) {
                    getProfileViewModel(this@SignInScreen).postProfileData(profile)
                    // Clearing the back stack without adding this entry means Back from MainScreen
                    // leaves the app instead of coming back to sign-in.
                    replaceFragment(MainScreen(), fadeIn(), addToBackStack = false, clearBackStack = true)
                }
            }
        }
    }

    /**
     * Stops at the first failing check and shows one warning dialog. For example, email "abc" is
     * not blank but fails isEmail, so email_not_valid appears and the password is never checked.
     */
    private fun isDataValid(): Boolean {
        when {
            requireView().findViewById<TextInputEditText>(R.id.edt_email).content().isBlank() -> {
                showAlertDialog(getString(R.string.warning), getString(R.string.email_required))
                return false
            }
            !requireView().findViewById<TextInputEditText>(R.id.edt_email).content().isEmail() -> {
                showAlertDialog(getString(R.string.warning), getString(R.string.email_not_valid))
                return false
            }
            requireView().findViewById<TextInputEditText>(R.id.edt_password).content().isBlank() -> {
                showAlertDialog(getString(R.string.warning), getString(R.string.password_required))
                return false
            }
        }

        return true
    }

}
