/*
 * Shows a picked profile image full screen and reports whether the user confirmed it. newInstance
 * stores the path in the arguments, onCreate reads it back, and onViewCreated wires the confirm
 * button and loads the image. Confirming sets isConfirm before dismissing, and onDismiss then
 * passes that flag to the parent fragment or the host activity, whichever implements
 * OnUpdateProfileImageListener. Any other way of closing the dialog reports false.
 */
package com.synerex.cpgoody.ui.profile

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.ralvoro.android.core.resource.getColor
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadConfirmUploadProfileImage
import com.synerex.cpgoody.common.setStatusBarColor

/**
 * [ProfileImageDialog] display user profile image for confirmation.
 *
 * Use the [ProfileImageDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileImageDialog : DialogFragment() {
    private var imagePath = ""
    private var isConfirm = false

    companion object {
        @JvmStatic
        fun newInstance(imagePath: String?) =
            ProfileImageDialog().apply {
                // A null path is stored as an empty string, so the stored value is never null.
                arguments = Bundle().apply { putString("path", imagePath ?: "") }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment is rebuilt rather than kept across configuration changes; the path survives
        // through the arguments, but isConfirm is not saved and starts again at false.
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.ProfileImageDialog)

        arguments?.apply {
            imagePath = this.getString("path", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_profile_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setStatusBarColor(getColor(android.R.color.black))

        subscribeUi()

        val imageView = requireView().findViewById<ImageView>(R.id.profile_image)
        imageView.loadConfirmUploadProfileImage(imagePath, true)
    }

    /**
     * Uses requireView, so it must run after onCreateView has returned the layout, which is why
     * onViewCreated calls it.
     */
    private fun subscribeUi() {
        val confirmButton = requireView().findViewById<AppCompatButton>(R.id.btn_confirm)
        confirmButton.setOnClickListener {
            // Set before dismiss because onDismiss reads it to report the result.
            isConfirm = true
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        getOnUpdateProfileImageListener()?.onConfirmToUpdateProfile(isConfirm)
    }

    private fun getOnUpdateProfileImageListener(): OnUpdateProfileImageListener? {
        return when {
            // The parent fragment is checked first; if neither it nor the activity implements the
            // listener, the result is dropped.
            parentFragment is OnUpdateProfileImageListener -> parentFragment as OnUpdateProfileImageListener
            activity is OnUpdateProfileImageListener -> activity as OnUpdateProfileImageListener
            else -> null
        }
    }

    interface OnUpdateProfileImageListener {
        fun onConfirmToUpdateProfile(isConfirm: Boolean)
    }
}
