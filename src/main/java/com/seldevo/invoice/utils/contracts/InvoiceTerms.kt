package com.seldevo.invoice.utils.contracts

/**
 * desc is the text shown and stored in Invoice.terms; AddInvoiceHelper.obtainTerms maps it back.
 * NEXT_* set the due date 15, 30 or 60 days after the invoice date.
 */
enum class InvoiceTerms(val desc: String) {
    NONE("None"),
    CUSTOM("Custom"),
    DUE_ON_RECEIPT("Due on receipt"),
    NEXT_15("Next 15 days"),
    NEXT_30("Next 30 days"),
    NEXT_60("Next 60 days")
}
