package com.seldevo.invoice.callback

interface SelectInvoiceCallback {
    /** start and end are yyyyMMdd dates. */
    fun selectDate(start: Int, end: Int, text: String)
    fun custom()
}
