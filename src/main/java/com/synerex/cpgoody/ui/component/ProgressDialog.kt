/*
 * A dialog fragment with no title and a transparent window that the user cannot cancel. It shows a
 * spinner and an optional message, both drawn in one colour. The message and the colour can be set
 * before or after the view exists. Each setter redraws the view, and onViewCreated draws the
 * stored values once the layout is inflated.
 */
package com.synerex.cpgoody.ui.component

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralvoro.android.core.view.setVisible
import com.synerex.cpgoody.R

/**
 * Modal progress dialog that the activity adds, updates and removes by [tagId].
 */
class ProgressDialog : DialogFragment() {

    var tagId: String? = null

    var message: String? = null
        set(value) {
            field = value
            updateUi()
        }

    var progressColor: Int = -1
        set(value) {
            field = value
            updateUi()
        }

    companion object {
        fun newInstance(message: String?, progressColor: Int) = ProgressDialog().apply {
            this.message = message
            this.progressColor = progressColor
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
        // Back presses and outside taps do not close it, so only the host can remove it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a transparent window background, only the layout's own content shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        updateUi()
    }

    private fun updateUi() {
        // When newInstance sets the properties, there is no view yet and this returns early;
        // onViewCreated applies the stored values later.
        val root = view ?: return
        root.findViewById<ProgressBar>(R.id.progress_bar).indeterminateTintList = ColorStateList.valueOf(progressColor)
        root.findViewById<TextView>(R.id.tv_message).apply {
            text = message
            setTextColor(progressColor)
            // A null or blank message hides the text view, leaving only the spinner.
            setVisible(!message.isNullOrBlank())
        }
    }
}
