/*
 * Data class pairing a status code and message with an optional TokenInfo payload.
 */
package com.seldevo.invoice.model

data class SubscribeModel(
        var statusCode: Int,
        var message: String,
        var data: TokenInfo?
)
