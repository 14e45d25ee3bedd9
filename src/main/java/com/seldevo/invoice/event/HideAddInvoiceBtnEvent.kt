/*
 * Wraps the hide flag for the add-invoice button in a new event and sets it on a shared LiveData;
 * the direct set must run on the main thread.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class HideAddInvoiceBtnEvent {
    var isHide = false

    companion object {
        val mHideAddInvoiceBtnEvent = MutableLiveData<HideAddInvoiceBtnEvent>()
        fun post(isHide: Boolean) {
            HideAddInvoiceBtnEvent().apply {
                this.isHide = isHide
            }.also { mHideAddInvoiceBtnEvent.value = it }
        }
    }

}
