package com.seldevo.invoice.callback

import android.text.Editable
import android.widget.EditText

/**
 * Keeps the watched text a decimal: digits and one dot, at most two decimals, a leading dot read
 * as "0.". The cleaned text is reported through the InputChangeCallback.
 */
class DecimalInputTextWatcher(private val editText: EditText?) : SimpleTextWater() {
    private var mCallback: InputChangeCallback? = null

    fun setInputChangeCallback(callback: InputChangeCallback?) {
        mCallback = callback
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        val clean = clean(text)
        if (clean != text) {
            // The replace calls this method again with the clean text, which reports it.
            s.replace(0, s.length, clean)
            editText?.run { setSelection(length()) }
            return
        }
        mCallback?.inputChange(clean)
    }

    private fun clean(text: String): String {
        val sb = StringBuilder()
        var dot = -1
        for (c in text) {
            if (c == '.' && dot < 0) {
                if (sb.isEmpty()) sb.append('0')
                dot = sb.length
                sb.append(c)
            } else if (c in '0'..'9' && (dot < 0 || sb.length - dot <= 2)) {
                sb.append(c)
            }
        }
        return sb.toString()
    }
}
