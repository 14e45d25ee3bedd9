/*
 * One no-argument method, onDismiss, for listeners told of a dismissal.
 */
package com.seldevo.invoice.callback

interface OnDialogDismissCallback {
    fun onDismiss()
}
