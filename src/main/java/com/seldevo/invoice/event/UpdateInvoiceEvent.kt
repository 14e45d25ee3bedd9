/*
 * Each post sets a new event, stamped with System.currentTimeMillis, on one shared LiveData, so
 * active observers are notified every call.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class UpdateInvoiceEvent {
    companion object {
        val mUpdateInvoice = MutableLiveData<UpdateInvoiceEvent>()
        fun post() {
            UpdateInvoiceEvent().apply {
                eventId = System.currentTimeMillis()
            }.also {
                mUpdateInvoice.value = it
            }
        }
    }

    var eventId = 0L
}
