/*
 * Five listener methods for row actions, each receiving the Invoice it acts on.
 */
package com.seldevo.invoice.callback

import com.seldevo.invoice.db.Invoice

interface InvoiceCallback {
    fun itemClick(invoice: Invoice)
    fun moreOperate(invoice: Invoice)
    fun makePaid(invoice: Invoice)
    fun makeUnpaid(invoice: Invoice)
    fun delete(invoice: Invoice)
}
