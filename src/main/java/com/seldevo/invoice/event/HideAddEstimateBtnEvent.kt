/*
 * Broadcasts a hide flag for the add-estimate button through one shared LiveData, which keeps the
 * last flag so new observers get it on attach.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class HideAddEstimateBtnEvent {
    companion object {
        val mHideAddEstimateBtnEvent = MutableLiveData<HideAddEstimateBtnEvent>()
        fun post(isHide: Boolean) {
            HideAddEstimateBtnEvent().apply {
                this.isHide = isHide
            }.also { mHideAddEstimateBtnEvent.value = it }
        }
    }

    var isHide = false
}
