/*
 * Serializable holder of four optional payment-method texts, each null until set.
 */
package com.seldevo.invoice.model

import java.io.Serializable

class PaymentInstructions : Serializable {
    var mPaypalEmail: String? = null
    var mBankTransfer: String? = null
    var mChecksPayable: String? = null
    var mPaymentOther: String? = null
}
