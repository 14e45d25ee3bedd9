/*
 * Sends an invoice and an action code through the default EventBus with a plain, non-sticky post,
 * so only subscribers registered at that moment receive it; page is never set and stays 0.
 */
package com.seldevo.invoice.event

import com.seldevo.invoice.db.Invoice
import org.greenrobot.eventbus.EventBus

class SendInvoicePDFEvent {
    companion object {
        const val SHARE = 1
        const val EMAIL = 2
        const val EXPORT = 3
        const val PRINT = 4
        fun post(invoice: Invoice, next: Int) {
            SendInvoicePDFEvent().apply {
                this.next = next
                mInvoice = invoice
            }.also { EventBus.getDefault().post(it) }
        }
    }

    var page = 0
    var mInvoice: Invoice? = null
    var next = 0
}
