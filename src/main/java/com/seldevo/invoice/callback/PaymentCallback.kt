/*
 * Two actions, delete and clickItem, each taking the row index.
 */
package com.seldevo.invoice.callback

interface PaymentCallback {
    fun delete(position: Int)
    fun clickItem(position: Int)
}
