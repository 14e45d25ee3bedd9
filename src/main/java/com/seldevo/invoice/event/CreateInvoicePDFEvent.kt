/*
 * Publishes an invoice plus an action code (SHARE, EMAIL, EXPORT or PRINT) as the latest value of
 * one shared LiveData, using a fresh instance for each post; page is never set by post and stays
 * 0.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData
import com.seldevo.invoice.db.Invoice

class CreateInvoicePDFEvent {
    companion object {
        const val SHARE = 1
        const val EMAIL = 2
        const val EXPORT = 3
        const val PRINT = 4
        val mCreatePDFEvent = MutableLiveData<CreateInvoicePDFEvent>()
        /**
         * Assigns value directly, so callers must be on the main thread; next is stored as given
         * and is not checked against the constants.
         */
        fun post(invoice: Invoice, next: Int) {
            CreateInvoicePDFEvent().apply {
                this.next = next
                mInvoice = invoice
            }.also { mCreatePDFEvent.value = it }
        }
    }

    var page = 0
    var mInvoice: Invoice? = null
    var next = 0
}
