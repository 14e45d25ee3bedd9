/*
 * Hands a PDF path, which may be null, to observers of one shared LiveData; post stores the path
 * in a new event and publishes it.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class PrintInvoicePDFEvent {
    companion object {
        val mPrintEvent = MutableLiveData<PrintInvoicePDFEvent>()
        fun post(path: String?) {
            PrintInvoicePDFEvent().apply {
                mPath = path
            }.also { mPrintEvent.value = it }
        }
    }

    var mPath: String? = null
}
