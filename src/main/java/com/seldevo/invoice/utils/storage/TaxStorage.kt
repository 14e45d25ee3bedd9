package com.seldevo.invoice.utils.storage

import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.model.Tax
import com.seldevo.storage.Storable
import com.seldevo.storage.commit
import com.seldevo.storage.get

/**
 * The default tax. mType holds the Invoice tax codes (1792 NONE to 1795 PER_ITEM); the rate is
 * kept as a Float because the store does not write Doubles.
 */
interface TaxStorage : Storable {

    var mType: Int
    var mLabel: String
    var mRate: Float
    var mInclusive: Boolean

    companion object {
        /** An unset store reads type 0 and label "", which give NONE (1792) and "Tax". */
        fun obtainTax(): Tax {
            val type = get(TaxStorage::class) { mType }
            val label = get(TaxStorage::class) { mLabel }
            val rate = get(TaxStorage::class) { mRate }
            val inclusive = get(TaxStorage::class) { mInclusive }
            return Tax().apply {
                this.type = if (type == 0) Invoice.NONE else type
                this.label = label.ifEmpty { "Tax" }
                this.rate = rate.toDouble()
                this.inclusive = inclusive
            }
        }

        fun saveTax(tax: Tax?) {
            tax ?: return
            commit(TaxStorage::class) {
                mType = tax.type
                mLabel = tax.label
                mRate = tax.rate.toFloat()
                mInclusive = tax.inclusive
            }
        }
    }
}
