package com.seldevo.invoice.callback

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher with empty bodies, so users override only what they need.
 */
open class SimpleTextWater : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
