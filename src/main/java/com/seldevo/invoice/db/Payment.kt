/*
 * Holds one recorded payment that LitePal stores. The helpers turn a picker index into a method
 * code, turn a method code into a label, and combine the stored date and method into display text.
 */
package com.seldevo.invoice.db

import android.content.Context
import com.seldevo.invoice.R
import com.seldevo.invoice.utils.TimeUtils
import java.io.Serializable
import org.litepal.crud.LitePalSupport

class Payment : LitePalSupport(), Serializable {
    var date: Long = 0                  //支付日期
    var amount: Double = 0.0           //支付总金额
    var paymentMethod: Int = OTHER          //支付方式
    var notes: String? = null           //附加说明

    companion object {
        const val OTHER = 0x100
        const val CASH = 0x101
        const val BANK = 0x102
        const val CREDIT_CARD = 0x103
        const val PAY_PAL = 0x104
        const val CHECK = 0x105

        /**
         * Maps a list position to a method code, but not in the constants' order: 2 gives CHECK
         * and 3 gives BANK. Index 0, or any index it does not match, gives OTHER.
         */
        fun obtainPayType(index: Int) = when (index) {
            1 -> CASH
            2 -> CHECK
            3 -> BANK
            4 -> CREDIT_CARD
            5 -> PAY_PAL
            else -> OTHER
        }
        fun obtainPayMethod(context: Context,method: Int): String {
            return when (method) {
                CASH -> context.getString(R.string.Cash)
                BANK -> context.getString(R.string.Bank)
                CREDIT_CARD -> context.getString(R.string.CreditCard)
                PAY_PAL -> context.getString(R.string.PayPal)
                CHECK -> context.getString(R.string.Check)
                else -> context.getString(R.string.Other)
            }
        }
    }

    public override fun getBaseObjId(): Long = super.getBaseObjId()

    /**
     * Formats the stored date with TimeUtils and adds the method label in parentheses; an unknown
     * code shows as Other.
     */
    fun obtainPaidDate(context: Context): String {
        return "${TimeUtils.getFormatTimeStr2(date)}(${obtainPayMethod(context,paymentMethod)})"
    }

    /**
     * Takes a 1-based month and passes month - 1 to formatDate2Long, so March is given as 3.
     */
    fun setDate(year: Int, month: Int, day: Int) {
        date = TimeUtils.formatDate2Long(year, month - 1, day)
    }
}
