/*
 * Mutable holder that groups a PreviewModel with template, watermark, font colour, language and
 * identifier strings, each null by default.
 */
package com.seldevo.invoice.model

class InvoiceUpload {
    var invoiceInfo: PreviewModel? = null
    var eyebrow_template: String? = null
    var watermark: String? = null
    var phoneId: String? = null
    var fontcolor: String? = null
    var template: String? = null
    var invoiceId: String? = null
    var lang:String?=null
}
