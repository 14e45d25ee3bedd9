/*
 * Serializable snapshot of an invoice for preview, covering business and client contact details,
 * dates, totals, discount, tax, payment methods and nested lists of line items and attachments.
 * Every scalar field, including numbers and dates, is a nullable String that defaults to null.
 * Values must therefore arrive already formatted, because nothing here parses, validates or
 * recomputes them.
 */
package com.seldevo.invoice.model

import java.io.Serializable

/**
 *  预览
 */
class PreviewModel : Serializable {
    var invoiceName: String? = null
    var businessName: String? = null
    var businessOwnerName: String? = null
    var invoiceNo: String? = null
    var signSrc: String? = null
    var businessAddress: String? = null
    var invoiceCreateDate: String? = null
    var businessNumber: String? = null
    var invoiceDueDate: String? = null
    var businessEmail: String? = null
    var signDate: String? = null
    var businessPhone: String? = null
    var businessMobile: String? = null
    var businessWebsite: String? = null
    var logo: String? = null
    var clientName: String? = null
    var type: String? = null
    var clientAddress: String? = null
    /**
     * Totals such as total, subTotal, tax and balanceDue are stored independently as text, and no
     * code here derives one from another.
     */
    var total: String? = null
    var clientEmail: String? = null
    var clientFax: String? = null
    var clientMobile: String? = null
    var clientPhone: String? = null
    /**
     * Line items may be null or empty, and each entry carries its own amounts and rates as
     * strings.
     */
    var items: List<Items>? = null
    var paid: String? = null
    var invoicePO: String? = null
    var paidDate: String? = null
    var subTotal: String? = null
    var paymentBank: String? = null
    var discount: String? = null
    var discountPercentage: String? = null
    var paymentPaypal: String? = null
    var tax: String? = null
    var paymentPayableTo: String? = null
    var balanceDue: String? = null
    var paymentOther: String? = null
    var invoiceBalanceDue: String? = null
    /**
     * Attachment list, null until assigned, with each entry described by title, source,
     * description and id.
     */
    var attaches: List<Attaches>? = null

    /**
     * Per-line values kept as text, with absolute discount and tax held beside their percentage
     * forms.
     */
    class Items : Serializable {
        var amount: String? = null
        var description: String? = null
        var discount: String? = null
        var discountPercentage: String? = null
        var qty: String? = null
        var itemId: String? = null
        var rate: String? = null
        var tax: String? = null
        var taxPercentage: String? = null
    }

    class Attaches : Serializable {
        var attachTit: String? = null
        var attachSrc: String? = null
        var attachDesc: String? = null
        var attachId: String? = null
    }
}
