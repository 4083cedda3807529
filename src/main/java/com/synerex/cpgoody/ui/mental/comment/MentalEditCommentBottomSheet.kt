/*
 * Shows a bottom sheet that edits an existing mental comment. It fills the text box and image
 * preview from the CommentItemShow passed in its arguments. The user can pick a gallery image,
 * after the storage permission is granted, or remove the image. On the edit button it validates
 * the input and sends the content, the picked image and an image status string to the host
 * listener. newsImageUri and enumStatusImage carry the image choice between the click handlers,
 * onActivityResult and the submit. For news types other than 3, the host's create-news icon is
 * switched on in onCreate and off in onDestroy.
 */
package com.synerex.cpgoody.ui.mental.comment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.ralvoro.android.core.permission.allPermissionsGranted
import com.ralvoro.android.core.permission.havePermissions
import com.ralvoro.android.core.permission.shouldShowPermissionRationale
import com.ralvoro.android.core.util.Logger
import com.ralvoro.android.core.util.simpleName
import com.ralvoro.android.core.view.content
import com.ralvoro.android.core.view.gone
import com.ralvoro.android.core.view.hideKeyboard
import com.ralvoro.android.core.view.showToast
import com.ralvoro.android.core.view.visible
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.mental.model.CommentItemShow
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.utility.runOnMainThread
import com.synerex.cpgoody.R
import kotlin.text.isBlank

/**
 * Any hosting parent fragment or activity that implements MentalActionsListener receives the
 * results; with neither, every callback is skipped.
 */
class MentalEditCommentBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"
        /**
         * This holds the same key string as NEWS_ID, and newInstance stores the parcelable under
         * NEWS_ID, so reading this key returns that parcelable.
         */
        private const val MENTAL_COMMENTITEMSHOW = "newsId"

        /**
         * Passes the type and item through fragment arguments, so onCreate can read them again
         * when the framework recreates the fragment.
         */
        fun newInstance(
            newsType: Int,
            commentItemShow: CommentItemShow
        ) =
            MentalEditCommentBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(NEWS_TYPE, newsType)
                    putParcelable(NEWS_ID, commentItemShow)
                }
            }

    }
    /**
     * Only type 1 reaches onEditCommentMental on submit; other types pass validation and then just
     * dismiss.
     */
    private var newsType: Int = 1
    private var newsId: Int = 0
    /**
     * Stays null until a gallery pick, and the remove button sets it back to null. The prefilled
     * image never sets it, so an untouched image is sent as null with the UNCHANGED status.
     */
    private var newsImageUri: RealUri? = null
    private var helper: GalleryHelper = GalleryHelper()
    /**
     * Set in onCreate, before any view callback that reads it can run.
     */
    private lateinit var enumStatusImage : EnumStatusImage
    private var commentItemShow: CommentItemShow? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)
        arguments?.let {
            newsType = it.getInt(NEWS_TYPE)
            newsId = it.getInt(NEWS_ID)
            commentItemShow = it.getParcelable(MENTAL_COMMENTITEMSHOW)
        }
        // Each new instance starts as UNCHANGED, so submitting without touching the image reports
        // no image change.
        enumStatusImage = EnumStatusImage.UNCHANGED
        // news type 3 is the join-activity flow
        if (newsType != 3) {
            // Paired with the call in onDestroy, which turns the icon off again when the sheet
            // goes away.
            getEditActionsListener()?.onUpdateCreateNewsIcon(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_create_news, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.bottom_sheet_create_news, null)
        dialog.setContentView(contentView)
        // When the dialog appears, this hides the soft keyboard and clears focus from the text
        // box, so the keyboard does not pop up on open.
        dialog.setOnShowListener {
            runOnMainThread {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.hideKeyboard()
                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.clearFocus()
                activity?.hideKeyboard()
            }
        }
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupComponents()
        subscribeUi()
        // setContent runs last, after the button label and listeners exist, and fills the text and
        // preview from the item.
        setContent(commentItemShow)
    }

    private fun setContent(commentItemShow: CommentItemShow?) {
        commentItemShow?.let {
            requireView().findViewById<TextInputEditText>(R.id.edt_content).setText(it.comment)

            runOnMainThread {
                // Only loads the remote URL into the preview, leaving newsImageUri and the image
                // status as they are.
                requireView().findViewById<ImageView>(R.id.news_image)?.loadAttachmentImage(commentItemShow.commentImageUrl)
            }
        }
    }

    private fun setupComponents() {
        // The layout is shared with news creation, so the share button is relabeled as an edit
        // action.
        requireView().findViewById<AppCompatButton>(R.id.btn_share).text = getString(R.string.edit)
    }

    private fun subscribeUi() {
        requireView().findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
            // When this returns false, the gallery opens only later, from
            // onRequestPermissionsResult after a grant.
            if (havePermissions(
                    this,
                    helper.permissionsExternalStorage,
                    REQ_CODE_PERMISSION_EXTERNAL_STORAGE
                )
            ) {
                intentToGallery()
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            newsImageUri = null
            // If no new image is picked afterward, submit reports a null image with the DELETE
            // status.
            enumStatusImage = EnumStatusImage.DELETE
            requireView().findViewById<ImageView>(R.id.news_image).setImageResource(0)
            // Hiding this layout hides the remove button until a new image is picked.
            requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout).gone()
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_share).setOnClickListener {

            if (isDataValid()) {
                // The listener is looked up at click time, so a host missing here just means
                // nothing is sent.
                if (newsType == 1) {
                    getEditActionsListener()?.onEditCommentMental(
                        newsType,
                        requireView().findViewById<TextInputEditText>(R.id.edt_content).content(),
                        newsImageUri,
                        enumStatusImage.status
                    ) // allow item is null
                }
                // Dismissing removes the fragment, and its onDestroy then resets the create-news
                // icon.
                dismiss()
            }


        }
    }

    override fun onDestroy() {
        if (newsType != 3) {
            getEditActionsListener()?.onUpdateCreateNewsIcon(false)
        }
        super.onDestroy()
    }

    /**
     * Type 3 needs a picked image but may have blank text, while every other type needs non-blank
     * text. For example, type 1 with only spaces shows news_content_required.
     */
    private fun isDataValid(): Boolean {
        val edtContent = requireView().findViewById<TextInputEditText>(R.id.edt_content)

        if (edtContent.content().isBlank() && newsType != 3) {
            showToast(R.string.news_content_required)
            return false
        } else if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.please_add_picture)
            return false
        } else if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.image_invalid)
            return false
        }

        return true
    }

    private fun intentToGallery() {
        val galleryIntent = helper.provideGalleryIntent()
        // The chooser's result returns to onActivityResult under REQ_CODE_GALLERY_INTENT.
        startActivityForResult(
            Intent.createChooser(
                galleryIntent,
                getString(R.string.select_image)
            ), REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results for other request codes are left to the superclass call above.
        if (requestCode == REQ_CODE_PERMISSION_EXTERNAL_STORAGE) {
            if (allPermissionsGranted(this, grantResults)) {
                intentToGallery()
            } else {
                shouldShowPermissionRationale(this, permissions)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes leave the image state unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_GALLERY_INTENT) {
            if (data?.data != null) {
                newsImageUri = data.data?.let { it.getRealPath(context) }
                // The last action wins: removing and then picking sends REPLACE with the new path.
                enumStatusImage = EnumStatusImage.REPLACE
                Logger.info(this.simpleName(), "On image selected: ${newsImageUri?.path}")

                // Shows the chosen file in the preview and brings back the remove button that a
                // removal had hidden.
                runOnMainThread {
                    requireView().findViewById<ImageView>(R.id.news_image)?.loadAttachmentImage(newsImageUri?.path)
                    requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout).visible()
                }
            }
        }
    }

    /**
     * The parent fragment is checked before the activity, so a listening parent receives the
     * callbacks even when the activity also listens.
     */
    private fun getEditActionsListener(): MentalActionsListener? {
        return when {
            parentFragment is MentalActionsListener -> parentFragment as MentalActionsListener
            activity is MentalActionsListener -> activity as MentalActionsListener
            else -> null
        }
    }

    /**
     * status is the string sent as onEditCommentMental's status argument to describe what happened
     * to the image.
     */
    private enum class EnumStatusImage(val status: String) {
        REPLACE("replace"),
        DELETE("delete"),
        UNCHANGED("")
    }
}
