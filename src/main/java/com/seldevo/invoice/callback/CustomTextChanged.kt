/*
 * One method with the same arguments as TextWatcher.onTextChanged.
 */
package com.seldevo.invoice.callback

interface CustomTextChanged {
    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
}
