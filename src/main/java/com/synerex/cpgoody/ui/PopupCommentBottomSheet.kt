/*
 * Shows a push notification's body in a dialog fragment styled as a bottom sheet, then closes it
 * on its own after five seconds. The FireBaseNotiModel goes into the arguments through
 * newInstance, is read back in onCreate, and reaches the screen when onViewCreated calls
 * setContent. When the dialog appears, its show listener hides the soft keyboard and takes focus
 * off the edit field. The overridden dismiss lets both the timer and callers close the sheet
 * without failing once state has been saved.
 */
package com.synerex.cpgoody.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.showToast
import com.synerex.cpgoody.R
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.noti.FireBaseNotiModel
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.utility.launchOnMainThread
import com.synerex.cpgoody.utility.runOnMainThread
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PopupCommentBottomSheet : DialogFragment() {

    /**
     * Parcelable payload from the arguments. setContent does nothing while it is null.
     */
    private var fireBaseNotiModel: FireBaseNotiModel? = null
    private var popupMessage: String? = null
    private var newsId: Int = 0
    /**
     * Selects the isDataValid rule. Type 3 needs an image; any other type needs text.
     */
    private var newsType: Int = 1
    private var newsImageUri: RealUri? = null
    private var helper = GalleryHelper()

    companion object {
        private const val NOTI_POPUP_MESSAGE = "NOTI_POPUP_MESSAGE"
        private const val NEWS_TYPE = "newsType"
        private const val MENTAL_COMMENTITEMSHOW = "newsId"
        private const val NEWS_ID = "newsId"

        // Keeps the model in the arguments rather than a constructor, so the system can rebuild
        // the fragment with its arguments after recreation.
        fun newInstance(fireBaseNotiModel: FireBaseNotiModel?): PopupCommentBottomSheet = PopupCommentBottomSheet().also {
            val args = Bundle()
            args.putParcelable(NOTI_POPUP_MESSAGE, fireBaseNotiModel)

            it.arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetStyle)
        arguments?.let {
            popupMessage = it.getString(NOTI_POPUP_MESSAGE)
            // newInstance stores no NEWS_ID entry, so getInt returns its default of 0.
            newsId        = it.getInt(NEWS_ID)
            fireBaseNotiModel = it.getParcelable<Parcelable>(NOTI_POPUP_MESSAGE) as FireBaseNotiModel?
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the same key the arguments use for the model.
        outState.putParcelable(NOTI_POPUP_MESSAGE, fireBaseNotiModel)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_popup, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(View.inflate(context, R.layout.bottom_sheet_popup, null))
        // The show listener runs only once the dialog is visible. Hiding the keyboard earlier
        // would let focus on edt_content bring it back.
        dialog.setOnShowListener { runOnMainThread(this) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            // Hides the keyboard, then clears focus so the field does not grab it again.
            requireView().findViewById<TextInputEditText>(R.id.edt_content)?.hideKeyboard()

            requireView().findViewById<TextInputEditText>(R.id.edt_content)?.clearFocus()
            activity?.hideKeyboard()
        }}

        super.setupDialog(dialog, style)
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupComponents()
        subscribeUi()
        setContent()

    }

    // Shows the notification body and dismisses the sheet after five seconds.
    @SuppressLint("SetTextI18n")
    private fun setContent() {

        if (fireBaseNotiModel != null){
            requireView().findViewById<AppCompatTextView>(R.id.text_content).text = fireBaseNotiModel?.body

            // Posting to the main looper pushes the timer start back until the current layout pass
            // has finished.
            val mHandler = Handler(Looper.getMainLooper())
            mHandler.post {
                launchOnMainThread {
                    // Holds the sheet on screen for 5000 ms, then closes it through the overridden
                    // dismiss below.
                    delay(5000)
                    dismiss()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupComponents() {
        requireView().findViewById<AppCompatButton>(R.id.btn_share).text = getString(R.string.edit)

    }

    override fun onDestroy() {
        super.onDestroy()
    }
    private fun subscribeUi() {

    }

    @SuppressLint("SetTextI18n")

    private fun isDataValid(): Boolean {
        // Branches are checked in order, and the first match shows a toast and returns false. With
        // newsType 1 and a blank edt_content, the first branch gives news_content_required. With
        // newsType 3 and newsImageUri null, the second gives please_add_picture.
        when {
            (requireView().findViewById<TextInputEditText>(R.id.edt_content).content().isBlank()&& newsType != 3) -> {
                showToast(R.string.news_content_required)
                return false
            }
            (newsType == 3 && newsImageUri == null) -> {
                showToast(R.string.please_add_picture)
                return false
            }

            (newsType == 3 && newsImageUri == null) -> {
                showToast(R.string.image_invalid)
                return false
            }

        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)



    }
    override fun dismiss() {
        // Returns quietly if the fragment is no longer attached to a FragmentManager, for example
        // when the five-second timer fires after the sheet has left the screen.
        fragmentManager ?: return
        // Dismisses without the state check, so closing after onSaveInstanceState does not throw.
        super.dismissAllowingStateLoss()
    }


}
