/*
 * Reports a subscription check as one Boolean, true when subscribed.
 */
package com.seldevo.invoice.callback

interface QuerySubscribeCallback {
    fun queryCallback(isSubscribe: Boolean)
}
