/*
 * Invoice ids are the epoch milliseconds followed by a clock-derived number from 1 to 99.
 */
package com.seldevo.invoice.utils

object GenerateId {

    fun generateInvoiceId(): String = "${System.currentTimeMillis()}${generateRandom()}"

    private fun generateRandom(): Int = (System.currentTimeMillis() % 99 + 1).toInt()

}
