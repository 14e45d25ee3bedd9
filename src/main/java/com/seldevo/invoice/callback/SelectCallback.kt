/*
 * Reports one choice as an index into the list that was offered.
 */
package com.seldevo.invoice.callback

interface SelectCallback {
    fun selected(index: Int)
}
