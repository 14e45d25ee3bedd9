/*
 * Wraps a fixed string as a PickerView.PickerItem and returns it from getText.
 */
package com.seldevo.invoice.model

import top.defaults.view.PickerView

class PickerItem(private val text: String) : PickerView.PickerItem {
    override fun getText(): String {
        return text
    }

}
