/*
 * Publishes an estimate search key, which may be null, through one shared LiveData, building a new
 * event for each post.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class SearchEstimateEvent {
    companion object {
        val mSearchEstimate = MutableLiveData<SearchEstimateEvent>()
        fun post(key: String?) {
            SearchEstimateEvent().apply {
                // The millisecond stamp gives repeated searches for the same key different
                // eventIds, unless two posts fall within the same millisecond.
                eventId = System.currentTimeMillis()
                this.key = key
            }.also { mSearchEstimate.value = it }
        }
    }

    var eventId = 0L
    var key: String? = null
}
