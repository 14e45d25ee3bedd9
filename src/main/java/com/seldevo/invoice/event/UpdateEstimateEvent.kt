/*
 * Each post sets a new event, stamped with System.currentTimeMillis, on one shared LiveData, which
 * notifies active observers every call.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class UpdateEstimateEvent {
    companion object {
        val mUpdateEstimate = MutableLiveData<UpdateEstimateEvent>()
        fun post() {
            UpdateEstimateEvent().apply {
                eventId = System.currentTimeMillis()
            }.also {
                mUpdateEstimate.value = it
            }
        }
    }

    var eventId = 0L
}
