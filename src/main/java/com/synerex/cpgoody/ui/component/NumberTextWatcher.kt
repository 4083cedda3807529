/*
 * Limits an EditText to a decimal number. It saves the text before each edit, checks the edited
 * text after it, and puts the saved text back when the check fails.
 */
package com.synerex.cpgoody.ui.component

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps [editText] to at most [maxLength] digits before the decimal point and [decimalDigits]
 * after it; an edit that breaks the limit is undone.
 */
class NumberTextWatcher(
    private var maxLength: Int,
    private val decimalDigits: Int,
    private val editText: EditText
) : TextWatcher {

    private var previousText = ""

    fun setMaxNumberLength(length: Int) {
        maxLength = length
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Null text is saved as empty, so undoing that edit empties the field.
        previousText = s?.toString() ?: ""
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val parts = s.toString().split(".")
        // Example with maxLength 3 and decimalDigits 2: "123.45" passes, while "1234" and "1.234"
        // fail. With decimalDigits 0, any text containing a "." fails, even "12.", which splits
        // into "12" and "".
        val isValid = parts.size <= 2 && parts[0].length <= maxLength &&
                (parts.size == 1 || (decimalDigits > 0 && parts[1].length <= decimalDigits))
        if (!isValid) {
            // The watcher is detached while setText runs, so putting the old text back does not
            // run this check again.
            editText.removeTextChangedListener(this)
            editText.setText(previousText)
            editText.setSelection(previousText.length)
            editText.addTextChangedListener(this)
        }
    }
}
