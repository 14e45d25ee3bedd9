/*
 * Pairs an Int resource id with a string value.
 */
package com.seldevo.invoice.model

data class DesignModel(
    val resId: Int,
    val value: String
)
