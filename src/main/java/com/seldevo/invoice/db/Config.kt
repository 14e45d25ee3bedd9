/*
 * Holds one LitePal row with three groups of fields: business identity, document settings with
 * creation counters, and a tax setup. Every field is a var with a null, false or zero default, so
 * a new Config holds no business data and no tax.
 */
package com.seldevo.invoice.db

import org.litepal.crud.LitePalSupport

/** Backup snapshot of the business, settings and tax preferences (see DbBackupUtil). */
class Config : LitePalSupport() {
    //business
    var isDefault: Boolean = false
    var logo: String? = null
    var name: String? = null
    var ownerName: String? = null
    var number: String? = null
    var email: String? = null
    var phone: String? = null
    var mobile: String? = null
    var website: String? = null
    var address1: String? = null
    var address2: String? = null
    var address3: String? = null

    //settings
    var mInvoiceNo: String? = null
    var mEstimateNo: String? = null
    var mDateFormat: String? = null
    var mPaypalEmail: String? = null
    var mChecksPayable: String? = null
    var mBankTransfer: String? = null
    var mPaymentOther: String? = null
    var mDefaultInvoiceNotes: String? = null
    var mDefaultEstimateNotes: String? = null
    var mInvoiceTitle: String? = null
    var mEstimateTitle: String? = null
    var mBusinessNumber: String? = null
    var mEmailMessage: String? = null
    var mSymbol: String? = null
    var mLocale: String? = null
    var mEyebrow: String? = null
    var mTemplate: String? = null
    var mWatermark: String? = null
    var mFontColor: String? = null
    var mCreateInvNum: Int = 0
    var mCreateEstNum: Int = 0
    var mCreateClientNum: Int = 0
    var mCreateItemNum: Int = 0
    var mEstToInvNum: Int = 0

    //tax
    var mType: Int = 0
    var mLabel: String? = null
    /**
     * Stored as a Float, so a rate such as 7.5 keeps its fraction.
     */
    var mRate: Float = 0f
    var mInclusive: Boolean = false

    /**
     * Public so backup code can read the row id that LitePal keeps protected.
     */
    public override fun getBaseObjId(): Long = super.getBaseObjId()
}
