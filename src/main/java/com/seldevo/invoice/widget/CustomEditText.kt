/*
 * Restricts an edit field to ASCII digits. Whenever a change brings in any other character, the
 * text is replaced by its digits alone and the cursor is moved to where the change began. Each
 * change is reported to an optional CustomTextChanged callback.
 */
package com.seldevo.invoice.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.seldevo.invoice.callback.CustomTextChanged
import com.seldevo.invoice.utils.L

class CustomEditText : AppCompatEditText {

    private var mCustomTextChanged: CustomTextChanged? = null

    fun setTextChangedCallback(callback: CustomTextChanged?) {
        mCustomTextChanged = callback
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        L.i("XXX", "onTextChanged: $text")
        if (limit(text?.toString())) {
            val str = inputLimit(text?.toString())
            // setText re-enters onTextChanged with the cleaned string, which passes the check and
            // is reported there, so the callback hears it twice.
            setText(str)
            // For example, typing 'a' after "12" gives "12a" with start 2, and the text becomes
            // "12" with the cursor at 2.
            setSelection(start)
            mCustomTextChanged?.onTextChanged(str, start, lengthBefore, lengthAfter)
        } else {
            mCustomTextChanged?.onTextChanged(text?.toString(), start, lengthBefore, lengthAfter)
        }
    }

    /**
     * Keeps only the digits of the input.
     */
    private fun inputLimit(input: String?): String {
        val sb = StringBuilder()
        input?.takeIf { it.isNotEmpty() }?.toCharArray()?.forEach { c ->
            if (!limit(c)) {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    /**
     * Returns true if the string contains any non-digit character.
     */
    private fun limit(str: String?): Boolean {
        str?.takeIf { it.isNotEmpty() }?.toCharArray()?.forEach { c ->
            if (limit(c)) {
                return true
            }
        }
        return false
    }

    /**
     * Only '0' to '9' pass, so digits from other scripts count as non-digits.
     */
    private fun limit(c: Char): Boolean =
        !(c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9')

}
