/*
 * Tax settings for an invoice (type, rate, inclusive flag and a discount amount) together with the
 * arithmetic that turns a list of InvoiceItem into a tax total or a per-item tax. The type selects
 * the mode. ON_THE_TOTAL and DEDUCTED apply one rate to the summed taxable prices less
 * discountNum. PER_ITEM uses each item's own taxRate and ignores rate and discountNum. The text
 * methods format these results for display, and obtainIndex maps the type to a position from 0 to
 * 3.
 */
package com.seldevo.invoice.model

import android.content.Context

import com.seldevo.invoice.R
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.utils.StringUtils

import java.io.Serializable

class Tax : Serializable {

    /**
     * obtainTaxText does not read label; it uses the R.string.Tax resource instead.
     */
    var label = "Tax"
    var type = Invoice.NONE
    var rate: Double = 0.toDouble()
    var inclusive: Boolean = false

    /**
     * Subtracted from the taxable sum only in the ON_THE_TOTAL and DEDUCTED modes.
     */
    var discountNum = 0.0 //折扣金额

    fun obtainTaxText(context: Context): String {
        // Type NONE or a rate of zero or less shows the plain label with no percentage.
        return if (type == Invoice.NONE || rate <= 0) {
            context.getString(R.string.Tax)
        } else {
            context.getString(R.string.Tax) + "(" + StringUtils.formatPercentage(rate) + "%)"
        }
    }

    fun obtainNumText(context: Context, items: List<InvoiceItem>?): String {
        return if (type == Invoice.NONE) {
            context.getString(R.string.None)
        } else {
            // Shows the rounded total from obtainTaxTotal for every type other than NONE.
            StringUtils.double2String5(obtainTaxTotal(items))
        }
    }

    /**
     * A null or empty list gives 0.0, and items whose applyTaxes is false are skipped in every
     * mode.
     */
    fun obtainTaxTotal(items: List<InvoiceItem>?): Double {
        if (items.isNullOrEmpty()) {
            return 0.0
        }

        var result = 0.0
        // Types not listed here, NONE included, leave result at 0.0 before rounding.
        when (type) {
            Invoice.ON_THE_TOTAL ->//invoice
            {
                for (item in items) {
                    if (!item.applyTaxes) {
                        continue
                    }
                    result += item.price
                }
                val num = result - discountNum
                // Inclusive extracts the tax already contained in the amount: num 110 at rate 10
                // gives 110 / 110 * 10 = 10. Exclusive adds tax on top: num 100 at rate 10 gives
                // 10.
                result = if (inclusive) {//含税
                    num / (100 + rate) * rate
                } else {
                    num * rate / 100
                }
            }
            Invoice.DEDUCTED -> //Credit note
            {
                for (item in items) {
                    if (!item.applyTaxes) {
                        continue
                    }
                    result += item.price
                }
                // Credit notes produce a negative tax and have no inclusive variant; a sum of 200
                // with discount 0 and rate 5 gives -10.
                result = -((result - discountNum) * rate / 100)
            }
            Invoice.PER_ITEM -> //Items
            {
                // Each taxable item uses its own taxRate. An inclusive price of 112 at taxRate 12
                // contributes 112 / 112 * 12 = 12.
                if (inclusive) {
                    for (item in items) {
                        if (!item.applyTaxes) {
                            continue
                        }
                        result += item.price / (100 + item.taxRate) * item.taxRate
                    }
                } else {
                    for (item in items) {
                        if (!item.applyTaxes) {
                            continue
                        }
                        result += item.price * item.taxRate / 100
                    }
                }
            }
        }
        // The final sum passes through double2Cents, whereas obtainTaxItem returns its value
        // without that step.
        return StringUtils.double2Cents(result)
    }

    /**
     * 获取某个商品的“税金”
     *
     * @param item item
     * @return num
     */
    fun obtainTaxItem(item: InvoiceItem): Double {
        // Gives 0.0 for items whose applyTaxes is false, and otherwise uses the same inclusive and
        // exclusive formulas as the PER_ITEM branch of obtainTaxTotal.
        var result = 0.0
        // This is non-zero only for type PER_ITEM and items with applyTaxes set.
        if (type == Invoice.PER_ITEM) {
            result += if (inclusive){//含税
                if (!item.applyTaxes) {
                    return result
                }
                item.price / (100 + item.taxRate) * item.taxRate
            } else {//不含税
                if (!item.applyTaxes) {
                    return result
                }
                item.price * item.taxRate / 100
            }
        }
        return result
    }


    val isTaxNone: Boolean
        get() = type == Invoice.NONE

    /**
     * Unknown types fall back to 0, the same index as NONE.
     */
    fun obtainIndex(): Int {
        return when (type) {
            Invoice.NONE -> 0
            Invoice.ON_THE_TOTAL -> 1
            Invoice.DEDUCTED -> 2
            Invoice.PER_ITEM -> 3
            else -> 0
        }
    }
}
