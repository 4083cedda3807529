/*
 * Lets the user write a news post with an optional picture or, for news type 3, pick a picture and
 * press send. The type and id arrive as fragment arguments set by newInstance and are read in
 * onCreate. Picking a picture checks permission and opens a gallery chooser; onActivityResult
 * stores the chosen path in newsImageUri and shows a preview with a remove button. Pressing share
 * validates the input and, for types 1 and 2, passes the type, text and image to the
 * MentalActionsListener found on the parent fragment or activity. For every type except 3, that
 * listener is told to mark the create icon on in onCreate and off in onDestroy.
 */
package com.synerex.cpgoody.ui.mental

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
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadAttachmentImage
import com.synerex.cpgoody.config.REQ_CODE_GALLERY_INTENT
import com.synerex.cpgoody.config.REQ_CODE_PERMISSION_EXTERNAL_STORAGE
import com.synerex.cpgoody.feature.image.GalleryHelper
import com.synerex.cpgoody.feature.mental.MentalActionsListener
import com.synerex.cpgoody.helper.uri.RealUri
import com.synerex.cpgoody.helper.uri.getRealPath
import com.synerex.cpgoody.utility.runOnMainThread

class CreateNewsMentalBottomSheet : BottomSheetDialogFragment() {

    companion object {

        private const val NEWS_TYPE = "newsType"
        private const val NEWS_ID = "newsId"

        /**
         * Both values go into the arguments Bundle and are read back in onCreate; newInstance(2)
         * stores type 2 and id 0.
         */
        fun newInstance(newsType: Int, newsId: Int = 0) = CreateNewsMentalBottomSheet().apply {
            arguments = Bundle().also {
                it.putInt(NEWS_TYPE, newsType)
                it.putInt(NEWS_ID, newsId)
            }
        }
    }

    /**
     * These defaults hold only when there are no arguments; with arguments present, getInt returns
     * 0 for a missing key.
     */
    private var newsType = 1
    /**
     * Set from the gallery result and cleared by the remove button; it is the image passed to
     * onCreateNews and the one type 3 requires.
     */
    private var newsImageUri: RealUri? = null
    private var helper = GalleryHelper()
    private var newsId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetStyle)

        arguments?.let {
            newsType = it.getInt(NEWS_TYPE)
            newsId = it.getInt(NEWS_ID)
        }

        // Paired with onDestroy, which sends false under the same type check, so the icon stays on
        // for the sheet's lifetime.
        if (newsType != 3) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_create_news, container, false)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val view = View.inflate(context, R.layout.bottom_sheet_create_news, null)
        dialog.setContentView(view)
        // Once the dialog is shown, the posted block hides the soft keyboard and clears focus from
        // the text field, so the sheet opens without the keyboard.
        dialog.setOnShowListener {
            runOnMainThread {
                dialog.window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                }
                requireView().findViewById<TextInputEditText>(R.id.edt_content)?.apply {
                    hideKeyboard()
                    clearFocus()
                }
                activity?.hideKeyboard()
            }

        }
        super.setupDialog(dialog, style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupComponents()

        subscribeUi()


    }

    private fun setupComponents() {
        // Type 3 relabels the share button as send; other types keep the layout's text.
        if (newsType == 3) {
            requireView().findViewById<AppCompatButton>(R.id.btn_share).apply {
                text = getString(R.string.send)
            }
        }
    }

    private fun subscribeUi() {
        requireView().findViewById<ImageButton>(R.id.btn_add_image).apply {
            setOnClickListener {
                // If this returns false, the gallery can still open from
                // onRequestPermissionsResult once a grant arrives under the same request code.
                if (havePermissions(
                        this@CreateNewsMentalBottomSheet,
                        helper.permissionsExternalStorage,
                        REQ_CODE_PERMISSION_EXTERNAL_STORAGE
                    )
                ) {
                    intentToGallery()
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.btn_remove_image).apply {
            setOnClickListener {
                // Clearing the field matters as well as the view, because validation and
                // onCreateNews read newsImageUri rather than the ImageView.
                newsImageUri = null
                requireView().findViewById<ImageView>(R.id.news_image).apply {
                    setImageResource(0)
                }
                requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout).apply {
                    gone()
                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_share).apply {
            setOnClickListener {
                if (isDataValid()) {
                    // A valid type 3 press sends nothing to the listener here, but every valid
                    // press dismisses the sheet.
                    if (newsType == 1 || newsType == 2) {
                        getNewsActionsListener()?.onCreateNews(
                            newsType,
                            requireView().findViewById<TextInputEditText>(R.id.edt_content).content(),
                            newsImageUri
                        )
                    }

                    dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        if (newsType != 3) {
            getNewsActionsListener()?.onUpdateCreateNewsIcon(false)
        }
        super.onDestroy()
    }

    // Type 3 needs an image but no text; the other types need text
    private fun isDataValid(): Boolean {
        val content = requireView().findViewById<TextInputEditText>(R.id.edt_content).content()
        // Blank means empty or whitespace only, so "   " fails for types 1 and 2 but is accepted
        // for type 3.
        if (content.isBlank() && newsType != 3) {
            showToast(R.string.news_content_required)
            return false
        }
        if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.please_add_picture)
            return false
        }

        if (newsType == 3 && newsImageUri == null) {
            showToast(R.string.image_invalid)
            return false
        }


        return true
    }

    private fun intentToGallery() {
        startActivityForResult(
            Intent.createChooser(
                helper.provideGalleryIntent(),
                this@CreateNewsMentalBottomSheet.getString(R.string.select_image)
            ), REQ_CODE_GALLERY_INTENT
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_CODE_PERMISSION_EXTERNAL_STORAGE -> {
                // On denial, it calls shouldShowPermissionRationale with the requested permissions
                // instead of opening the gallery.
                if (allPermissionsGranted(grantResults))
                    intentToGallery()
                else
                    shouldShowPermissionRationale(permissions)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_GALLERY_INTENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick, or a result without a data Uri, leaves newsImageUri and
                    // the preview unchanged.
                    data?.data?.let {
                        // getRealPath turns the returned Uri into a RealUri; its path is logged
                        // and loaded into the preview.
                        newsImageUri = getRealPath(it, context)
                        Logger.info(simpleName(), "On image selected: ${newsImageUri?.path}")
                        runOnMainThread {
                            requireView().findViewById<ImageView>(R.id.news_image)?.loadAttachmentImage(
                                newsImageUri?.path
                            )
                            requireView().findViewById<FrameLayout>(R.id.remove_news_image_layout)
                                .visible()
                        }
                    }
                }
            }
        }
    }

    private fun getNewsActionsListener(): MentalActionsListener? {
        // The parent fragment is checked first, so it wins when both it and the activity implement
        // the listener; a null result makes every listener call above a no-op.
        if (parentFragment is MentalActionsListener) {
            return parentFragment as MentalActionsListener
        }
        if (activity is MentalActionsListener) {
            return activity as MentalActionsListener
        }
        return null
    }
}
