/*
 * Publishes a string to observers of one shared LiveData; each post replaces the held event, and
 * observers that attach later still receive it.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class DesignEvent {
    companion object {
        val mDesignValue = MutableLiveData<DesignEvent>()
        fun post(value: String) {
            DesignEvent().apply {
                this.value = value
            }.also { mDesignValue.value = it }
        }
    }

    var value: String? = null

}
