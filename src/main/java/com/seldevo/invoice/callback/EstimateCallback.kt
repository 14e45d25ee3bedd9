/*
 * Four listener methods, each receiving the Invoice it acts on.
 */
package com.seldevo.invoice.callback

import com.seldevo.invoice.db.Invoice

interface EstimateCallback {
    fun itemClick(invoice: Invoice)
    fun moreOperate(invoice: Invoice)
    fun makeInvoice(invoice: Invoice)
    fun delete(invoice: Invoice)
}
