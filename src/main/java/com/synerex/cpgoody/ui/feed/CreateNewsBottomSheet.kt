/*
 * A bottom sheet for writing a post. Its type and target id come from the fragment arguments. An
 * optional image is picked after a storage permission check through a gallery chooser. The image
 * is kept as a RealUri and shown in a preview frame, and the remove button clears it. Share
 * validates the input, passes the text and image to a NewsActionsListener, and then dismisses the
 * sheet. For news and activity posts the sheet also turns the listener's create-news icon on in
 * onCreate and off in onDestroy.
 */
package com.synerex.cpgoody.ui.feed

import android.app.Activity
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
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.news.NewsActionsListener
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.utility.runOnMainThread

/**
 * Sheet to write a news (type 1) or activity (type 2) post, or to send a join-activity image and
 * remark (type 3, for [newsId]). It reports to the parent's (else the activity's) NewsActionsListener.
 */
class CreateNewsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * These argument keys are written by newInstance and read back in onCreate.
         */
        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"

        /**
         * Only the join-activity type uses newsId, so other callers can leave it at 0.
         */
        fun newInstance(newsType: Int, newsId: Int = 0) = CreateNewsBottomSheet().apply {
            arguments = Bundle().also {
                it.putInt(NEWS_TYPE, newsType)
                it.putInt(NEWS_ID, newsId)
            }
        }
    }

    /**
     * Stays NEWS unless onCreate reads a type from the arguments.
     */
    private var newsType = NewsType.NEWS
    private var newsId = 0
    private var newsImageUri: RealUri? = null
    /**
     * Provides the storage permissions to check and the gallery intent to launch.
     */
    private val helper = GalleryHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)
        arguments?.let {
            newsType = it.getInt(NEWS_TYPE)
            newsId = it.getInt(NEWS_ID)
        }
        // The create-news icon is lit while a news or activity sheet is open; onDestroy resets it.
        if (newsType != NewsType.JOIN_ACTIVITY) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_sheet_create_news, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard stays hidden until the content field is tapped.
        dialog?.setOnShowListener {
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            view.findViewById<TextInputEditText>(R.id.edt_content).apply {
                hideKeyboard()
                clearFocus()
            }
        }
        // Only the join-activity sheet relabels the share button as send.
        if (newsType == NewsType.JOIN_ACTIVITY) {
            view.findViewById<AppCompatButton>(R.id.btn_share).text = getString(R.string.send)
        }
        subscribeUi(view)
    }

    private fun subscribeUi(view: View) {
        view.findViewById<ImageButton>(R.id.btn_add_image).setOnClickListener {
            // The permission request code links the user's answer to onRequestPermissionsResult,
            // which opens the gallery once every permission is granted.
            if (havePermissions(helper.permissionsExternalStorage, REQ_CODE_PERMISSION_EXTERNAL_STORAGE)) {
                intentToGallery()
            }
        }

        view.findViewById<ImageButton>(R.id.btn_remove_image).setOnClickListener {
            // Share reads newsImageUri, so clearing it keeps a removed image from being sent;
            // setImageResource(0) also empties the preview.
            newsImageUri = null
            view.findViewById<ImageView>(R.id.news_image).setImageResource(0)
            view.findViewById<FrameLayout>(R.id.remove_news_image_layout).gone()
        }

        view.findViewById<AppCompatButton>(R.id.btn_share).setOnClickListener {
            val content = view.findViewById<TextInputEditText>(R.id.edt_content).content()
            if (isDataValid(content)) {
                // Copying the image to a local lets the null check smart-cast it for the
                // join-activity call.
                val imageUri = newsImageUri
                // A join-activity post with an image goes to onSendDataToJoinActivity. Every other
                // valid case goes to onCreateNews with its type, whether or not it has an image.
                if (newsType == NewsType.JOIN_ACTIVITY && imageUri != null) {
                    getNewsActionsListener()?.onSendDataToJoinActivity(newsId, content, imageUri)
                } else {
                    getNewsActionsListener()?.onCreateNews(newsType, content, imageUri)
                }
                // The sheet is dismissed only after a valid submit; invalid input shows a toast
                // and keeps the sheet open.
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        if (newsType != NewsType.JOIN_ACTIVITY) {
            // Mirrors the call in onCreate, so the icon is unlit once the sheet is gone.
            getNewsActionsListener()?.onUpdateCreateNewsIcon(false)
        }
        super.onDestroy()
    }

    // Type 3 needs an image but no text; the other types need text.
    private fun isDataValid(content: String): Boolean {
        // Example: blank text with an image is rejected for types 1 and 2 but accepted for type 3.
        // Text without an image is rejected only for type 3.
        if (content.isBlank() && newsType != NewsType.JOIN_ACTIVITY) {
            showToast(R.string.news_content_required)
            return false
        }
        if (newsType == NewsType.JOIN_ACTIVITY && newsImageUri == null) {
            showToast(R.string.please_add_picture)
            return false
        }
        return true
    }

    private fun intentToGallery() {
        // The chosen image comes back through onActivityResult under REQ_CODE_GALLERY_INTENT.
        startActivityForResult(Intent.createChooser(helper.provideGalleryIntent(), getString(R.string.select_image)), REQ_CODE_GALLERY_INTENT)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_CODE_PERMISSION_EXTERNAL_STORAGE) {
            // When any permission is refused, the gallery stays closed and
            // shouldShowPermissionRationale is called with the requested permissions.
            if (allPermissionsGranted(grantResults)) intentToGallery() else shouldShowPermissionRationale(permissions)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_GALLERY_INTENT && resultCode == Activity.RESULT_OK) {
            // A result without a data uri is ignored, so any image picked earlier is kept.
            data?.data?.let {
                newsImageUri = it.getRealPath(context)
                Logger.info(simpleName(), "On image selected: ${newsImageUri?.path}")
                // runOnMainThread does nothing when the fragment has no activity, so the preview
                // update is then skipped.
                runOnMainThread {
                    view?.findViewById<ImageView>(R.id.news_image)?.loadAttachmentImage(newsImageUri?.path)
                    view?.findViewById<FrameLayout>(R.id.remove_news_image_layout)?.visible()
                }
            }
        }
    }

    /**
     * The parent fragment first, else the activity; null when neither listens.
     */
    private fun getNewsActionsListener(): NewsActionsListener? =
        parentFragment as? NewsActionsListener ?: activity as? NewsActionsListener
}
