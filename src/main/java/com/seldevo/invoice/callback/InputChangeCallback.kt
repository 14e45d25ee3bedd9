/*
 * DecimalInputTextWatcher reports its cleaned, non-null text through this one method.
 */
package com.seldevo.invoice.callback

interface InputChangeCallback {
    fun inputChange(content: String)
}
