/*
 * A sign-up form screen that checks a business group and company choice, first and last name,
 * email and privacy consent, and greys out the create-account button until all of them pass. Text
 * edits, checkbox toggles and company selection re-run the check without dialogs, while a tap on
 * the button re-runs it with warning dialogs. A valid tap shows a progress dialog and sends the
 * request through AuthViewModel on an IO thread. It then returns to the main thread, and on
 * success it shows a confirmation and replaces the screen with SignInScreen after clearing the
 * back stack.
 */
package com.synerex.cpgoody.ui

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.ralvoro.android.core.fragment.onBackPressed
import com.ralvoro.android.core.fragment.replaceFragment
import com.ralvoro.android.core.resource.getColor
import com.ralvoro.android.core.resource.getDrawable
import com.ralvoro.android.core.text.isEmail
import com.ralvoro.android.core.view.content
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.slideRightToLeft
import com.synerex.cpgoody.common.setStatusBarColor
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.feature.auth.AuthViewModel
import com.synerex.cpgoody.feature.auth.signup.SignUpRequest
import com.synerex.cpgoody.ui.base.BaseScreen
import com.synerex.cpgoody.ui.component.EdgeButton
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.launchOnIoThread
import com.synerex.cpgoody.utility.runOnMainThread

/**
 * Implements the child fragment's select listener so that picking a company triggers a fresh
 * validation pass on this screen.
 */
class SignUpScreen : BaseScreen(), BusinessGroupsFragment.OnSelectListener {

    /**
     * Built on first access, which is in subscribeUi after the view exists, so requireContext is
     * safe there; the provider ties the view model to this fragment.
     */
    private val authViewModel: AuthViewModel by lazy {
        val authFactory = InjectorUtils.provideAuthFactory(requireContext())
        ViewModelProvider(this, authFactory).get(AuthViewModel::class.java)
    }

    /**
     * Assigned in setupComponents; isDataValid and getSignUpRequest read it, so either one called
     * before setupComponents would throw UninitializedPropertyAccessException.
     */
    private lateinit var businessGroupsFragment: BusinessGroupsFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screen_sign_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(getColor(R.color.background))

        // setupComponents must run first because it assigns businessGroupsFragment, which the
        // listeners registered in subscribeUi read when they fire.
        setupComponents()
        subscribeUi()
    }

    private fun setupComponents() {
        updateCreateAccountIcon()

        // The layout's company_fragment must hold a BusinessGroupsFragment, otherwise this cast
        // throws ClassCastException.
        businessGroupsFragment = childFragmentManager.findFragmentById(R.id.company_fragment) as BusinessGroupsFragment

        // Each field gets its own watcher, so every keystroke re-runs validation silently and
        // updates the button state.
        requireView().findViewById<TextInputEditText>(R.id.edt_first_name).addTextChangedListener(onTextChanged())
        requireView().findViewById<TextInputEditText>(R.id.edt_last_name).addTextChangedListener(onTextChanged())
        requireView().findViewById<TextInputEditText>(R.id.edt_email).addTextChangedListener(onTextChanged())
    }

    private fun subscribeUi() {
        requireView().findViewById<AppCompatButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<EdgeButton>(R.id.btn_create_account).setOnClickListener {
            // With dialogs enabled, only the first failing check shows its warning, and nothing is
            // sent.
            if (isDataValid(true)) {
                // The progress dialog stays up until performsCreateAccount hides it on the main
                // thread, whether or not sign-up succeeded.
                showProgressDialog(getString(R.string.create_account) + "...")
                performsCreateAccount()
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_privacy_info).setOnClickListener {
            replaceFragment(PolicyScreen(), slideRightToLeft())
        }

        // Toggling consent re-runs validation silently so that the button tracks the checkbox.
        requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_privacy).setOnCheckedChangeListener { _, _ ->
            isDataValid(false)
        }

        // Hands errors reported by the view model to errorHandler.
        authViewModel.setOnHandleError(::errorHandler)
    }

    private fun performsCreateAccount() {
        // signUp runs off the main thread, and the request is built inside this background block
        // from the current field contents.
        launchOnIoThread {
            val isSuccess = authViewModel.signUp(getSignUpRequest())
            // Dialog and fragment changes must happen on the main thread, so the result is posted
            // back here.
            runOnMainThread {
                hideProgressDialog()
                // On failure only the progress dialog is dismissed here, and the form stays as it
                // was.
                if (isSuccess) {
                    showAlertDialog(
                        title = getString(R.string.success),
                        message = getString(R.string.sign_up_completed_msg)
                    )

                    // Clearing the back stack means pressing back on SignInScreen will not return
                    // to this form.
                    replaceFragment(
                        fragment = SignInScreen(),
                        isAddToBackStack = false,
                        isClearBackStack = true
                    )
                }
            }
        }
    }

    // Checks the form in order; the create button is active only when every check passes.
    private fun isDataValid(isShowDialog: Boolean): Boolean {
        // An id of 0 counts as no selection. For example, with a company picked but a blank first
        // name, the first-name warning fires and the later checks are never reached.
        if (businessGroupsFragment.getBusinessGroupId() == 0) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.select_business_group_required)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (businessGroupsFragment.getCompanyId() == 0) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.select_company_first)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (requireView().findViewById<TextInputEditText>(R.id.edt_first_name).content.isBlank()) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.first_name_required)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (requireView().findViewById<TextInputEditText>(R.id.edt_last_name).content.isBlank()) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.last_name_required)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (requireView().findViewById<TextInputEditText>(R.id.edt_email).content.isBlank()) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.email_required)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (!requireView().findViewById<TextInputEditText>(R.id.edt_email).content.isEmail()) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.email_not_valid)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else if (!requireView().findViewById<AppCompatCheckBox>(R.id.checkbox_privacy).isChecked) {
            if (isShowDialog) {
                showAlertDialog(
                    getString(R.string.warning),
                    getString(R.string.privacy_need_agree)
                )
            }
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = false
            return false
        } else {
            // This is the only branch that enables the button, and every failing branch above
            // disables it.
            requireView().findViewById<EdgeButton>(R.id.btn_create_account).isActive = true
            return true
        }
    }

    /**
     * Returns a new watcher on each call, so each field holds a separate instance.
     */
    private fun onTextChanged() = object : TextWatcher {
        // Called on every text change, before the Editable is finalised, and revalidates without
        // dialogs.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            isDataValid(false)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {

        }

    }

    override fun onSelectBusinessGroup(businessGroupId: Int) {

    }

    /**
     * Selecting a company rechecks the form silently, which can enable the button once the other
     * fields are already valid.
     */
    override fun onSelectCompany(companyId: Int) {
        isDataValid(false)
    }

    /**
     * Only the company id is taken from the child fragment; the business group id is used for
     * validation but is not part of the request.
     */
    fun getSignUpRequest(): SignUpRequest {
        return SignUpRequest(
            companyId = businessGroupsFragment.getCompanyId(),
            firstName = requireView().findViewById<TextInputEditText>(R.id.edt_first_name).content,
            lastName = requireView().findViewById<TextInputEditText>(R.id.edt_last_name).content,
            email = requireView().findViewById<TextInputEditText>(R.id.edt_email).content
        )
    }

    // Below API 24 the button uses the mipmap icon, scaled to fit.
    private fun updateCreateAccountIcon() {
        // VERSION_CODES.N is API 24, so this block runs only on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            requireView().findViewById<EdgeButton>(R.id.btn_create_account)
                .icon = getDrawable(R.mipmap.ic_create_account)
            requireView().findViewById<EdgeButton>(R.id.btn_create_account)
                .setScaleTypeIcon(ImageView.ScaleType.FIT_CENTER)
        }
    }
}
