/*
 * Fragment base class that links each screen's lifecycle to services on the host activity. It
 * blocks touches while a transition animation runs, hides the keyboard when the screen is hidden
 * or its view is torn down, and frees Glide image memory when the screen is destroyed.
 * Progress-dialog and back-press calls are forwarded only when the activity implements
 * ProgressInterface or is MainActivity; otherwise they do nothing. errorHandler turns a status
 * code and message into a localized warning, or shows its own blocking dialog for 401 and 406. It
 * then hides the progress dialog on the main thread.
 */
package com.synerex.cpgoody.ui.base

import android.content.res.Configuration
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.ralvoro.android.core.fragment.clearFragment
import com.ralvoro.android.core.touch.setScreenTouchable
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.hideKeyboard
import com.synerex.cpgoody.MainActivity
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.showAlertDialog
import com.synerex.cpgoody.common.showForceUpdateAppDialog
import com.synerex.cpgoody.config.ERR_NO_INTERNET_CONNECTION
import com.synerex.cpgoody.config.ERR_SOCKET_EXCEPTION
import com.synerex.cpgoody.feature.auth.AuthRepository
import com.synerex.cpgoody.feature.auth.TokenManager
import com.synerex.cpgoody.ui.component.ProgressInterface
import com.synerex.cpgoody.utility.InjectorUtils
import com.synerex.cpgoody.utility.getAppPreferences
import com.synerex.cpgoody.utility.isNightMode
import com.synerex.cpgoody.utility.runOnMainThread

open class BaseScreen : Fragment() {

    /**
     * Function  : Check is night mode
     */
    fun isNightMode(): Boolean {
        // Returns false when the fragment has no context, so a detached screen reports day mode
        // instead of failing.
        val preferences = context?.getAppPreferences() ?: return false
        return preferences.isNightMode(resources.configuration)
    }

    /**
     * Function  : Disable touch screen while playing animation
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // nextAnim is an animation resource id, and 0 means none was requested. In that case, or
        // on the non-null path, touch handling only changes when a real animation is loaded.
        if (nextAnim > 0) {
            return AnimationUtils.loadAnimation(context, nextAnim).apply {
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(anim: Animation?) {}

                    // Touch is turned back on only when the animation ends, so the screen stays
                    // untouchable for the whole transition.
                    override fun onAnimationEnd(anim: Animation?) {
                        activity?.setScreenTouchable(true)
                    }

                    override fun onAnimationStart(anim: Animation?) {
                        activity?.setScreenTouchable(false)
                    }
                })
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Function  : Hide keyboard when view has been hidden
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // view is null before onCreateView and after onDestroyView, in which case there is no
        // keyboard to hide.
        view?.hideKeyboard()
    }

    /**
     * Function  : Log configuration changes
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.error(this.simpleName(), "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Function  : Handle when view destroyed
     */
    override fun onDestroyView() {
        // Runs before super so the view still exists when the keyboard is hidden.
        view?.hideKeyboard()
        super.onDestroyView()
    }

    /**
     * Function  : Handle when destroy
     */
    override fun onDestroy() {
        // requireContext throws IllegalStateException if the fragment has no context at this
        // point. The bitmap pool and Glide's memory cache are both cleared for the
        // application-wide Glide instance.
        Runtime.getRuntime().gc()
        val glide = Glide.get(requireContext())
        glide.bitmapPool.clearMemory()
        Glide.get(requireContext()).clearMemory()
        super.onDestroy()
    }

    /**
     * Function  : Customize progress dialog
     */
    fun showProgressDialog(message: String? = null, progressColor: Int = -1) {
        (activity as? ProgressInterface)?.showProgressDialog(message, progressColor)
    }

    /**
     * Function  : Update progress message
     */
    fun updateProgressDialog(message: String? = null, progressColor: Int = -1) {
        (activity as? ProgressInterface)?.updateProgressDialog(message, progressColor)
    }

    /**
     * Function  : Hide progress dialog
     */
    fun hideProgressDialog() {
        (activity as? ProgressInterface)?.hideProgressDialog()
    }

    /**
     * Defaults to true when the host is not MainActivity, so back presses are treated as allowed.
     */
    val isBackPressedEnabled: Boolean
        get() = (activity as? MainActivity)?.isBackPressedEnabled ?: true

    /**
     * Has no effect unless the host activity is MainActivity.
     */
    fun setBackPressedEnabled(isBackPressed: Boolean) {
        (activity as? MainActivity)?.isBackPressedEnabled = isBackPressed
    }

    /**
     * Subclasses may override this. The base version picks a message per code and leaves 401 and
     * 406 to their own dialogs.
     */
    open fun errorHandler(statusCode: Int, message: String) {

        // getString and dialogs need an attached fragment with a view, so errors that arrive after
        // teardown are dropped.
        if (isAdded.not() || view == null) return

        val errorMessage: String? = if (context == null) message else {
            when (statusCode) {
                // null tells the code below to skip the warning alert, because the session dialog
                // is already shown.
                401 -> {
                    onSessionExpires()
                    // return null because dialog already shown.
                    null
                }
                406 -> {
                    forceToUpdateApp()
                    // return null because dialog already shown.
                    null
                }
                408 -> {
                    getString(R.string.server_down_msg)
                }
                // Examples: 400 with "Old password" gives old_password_invalid, and any other 400
                // keeps the raw message. 404 with "email" gives email_not_found, and 404 with
                // "HTTP 404" gives server_down_msg. "email" is checked first, so a message
                // containing both texts maps to email_not_found.
                400, 404 -> {
                    if (statusCode == 400 && message.contains("Old password")) {
                        getString(R.string.old_password_invalid)
                    } else if (statusCode == 404) {
                        when {
                            message.contains("email") -> {
                                getString(R.string.email_not_found)
                            }
                            message.contains("HTTP 404") -> {
                                getString(R.string.server_down_msg)
                            }
                            else -> {
                                message
                            }
                        }
                    } else {
                        message
                    }
                }
                // These are app-defined codes from config, not HTTP statuses, and map to fixed
                // localized texts.
                ERR_NO_INTERNET_CONNECTION -> {
                    getString(R.string.no_internet_connection)
                }
                ERR_SOCKET_EXCEPTION -> {
                    getString(R.string.server_down_msg)
                }
                else -> {
                    message
                }
            }
        }
        // Logs the original code and message even when a translated or null message was chosen.
        Logger.error(this.simpleName(), "Error Handler: Status Code: $statusCode, Message: $message")

        // The progress dialog is hidden in every case, including 401, 406 and blank messages where
        // no alert follows.
        runOnMainThread {
            hideProgressDialog()

            // A null or blank message shows no alert, and this check is what makes the !! below
            // non-null.
            if (errorMessage.isNullOrBlank().not()) {
                showAlertDialog(
                        getString(R.string.warning),
                        errorMessage!!
                )
            }
        }
    }


    /**
     * Clears the stored token in both TokenManager and the repository before showing the dialog,
     * so the session is gone even if the user never taps it.
     */
    private fun onSessionExpires() {
        val context = requireContext()

        val repository: AuthRepository = InjectorUtils.provideAuthRepository(context)

        TokenManager.clearToken()
        repository.clearToken()

        // The dialog is not cancelable, so the only way out is its action.
        showAlertDialog(
                getString(R.string.session_expires),
                getString(R.string.sign_in_again),
                {
                    // Fragments are cleared before the activity is recreated, so the app restarts
                    // without the old back stack.
                    clearFragment()
                    activity?.recreate()
                },
                cancelable = false
        )
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun forceToUpdateApp() {
        activity?.showForceUpdateAppDialog()
    }
}
