/*
 * Publishes an invoice search key, which may be null, through one shared LiveData, building a new
 * event for each post.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class SearchInvoiceEvent {
    companion object {
        val mSearchInvoice = MutableLiveData<SearchInvoiceEvent>()
        fun post(key: String?) {
            SearchInvoiceEvent().apply {
                // Stamping with the current time lets observers tell a repeated search for the
                // same key from the previous one.
                eventId = System.currentTimeMillis()
                this.key = key
            }.also { mSearchInvoice.value = it }
        }
    }

    var eventId = 0L
    var key: String? = null
}
