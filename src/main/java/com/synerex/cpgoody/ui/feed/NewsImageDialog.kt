/*
 * A dialog fragment that loads a single image url from its arguments into an ImageView themed by
 * ProfileImageDialog. Tapping the image dismisses it.
 */
package com.synerex.cpgoody.ui.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.synerex.cpgoody.R
import com.synerex.cpgoody.common.loadNewsPosterImage

/**
 * Shows one news image full screen; a tap closes it.
 */
class NewsImageDialog : DialogFragment() {

    companion object {
        private const val KEY_IMAGE_URL = "imageUrl"

        /**
         * The url is kept in the arguments because onViewCreated reads it back from there, and
         * arguments are kept when the fragment is recreated.
         */
        fun newInstance(imageUrl: String) = NewsImageDialog().apply {
            arguments = Bundle().apply { putString(KEY_IMAGE_URL, imageUrl) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ProfileImageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_news_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.news_image).apply {
            loadNewsPosterImage(arguments?.getString(KEY_IMAGE_URL) ?: "")
            // Only the image view handles taps, so touches outside it follow the dialog's default
            // cancel behaviour.
            setOnClickListener { dismiss() }
        }
    }
}
