/*
 * Holds mutable purchase token fields: start and expiry times, payment and acknowledgement states.
 */
package com.seldevo.invoice.model

data class TokenInfo(
    var startTimeMillis: Long,
    var expiryTimeMillis: Long,
    var paymentState: Int,
    var purchaseToken: String,
    var acknowledgementState: Int
)
