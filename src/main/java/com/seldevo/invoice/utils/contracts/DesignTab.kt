/*
 * Five design tabs; declaration order gives each constant's ordinal, 0 for TEMPLATE through 4 for
 * LOGO.
 */
package com.seldevo.invoice.utils.contracts

enum class DesignTab { TEMPLATE, COLOR, BANNER, WATERMARK, LOGO }
