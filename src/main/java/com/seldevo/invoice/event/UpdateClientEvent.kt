/*
 * Posts a fresh event whose only content is an eventId taken from TimeUtils.obtainCurTimeMillis,
 * setting it directly on one shared LiveData from the main thread.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData
import com.seldevo.invoice.utils.TimeUtils

class UpdateClientEvent {
    companion object {
        val mUpdateClient = MutableLiveData<UpdateClientEvent>()
        fun post() {
            UpdateClientEvent().apply {
                eventId = TimeUtils.obtainCurTimeMillis()
            }.also { mUpdateClient.value = it }
        }
    }

    var eventId: Long = 0
}
