package com.seldevo.invoice.model

data class DesignModel(
    val redId: Int,
    val value: String
)
