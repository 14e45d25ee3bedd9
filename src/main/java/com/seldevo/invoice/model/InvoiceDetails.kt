/*
 * Holds an invoice's number, issue date, payment terms, due date and optional purchase-order
 * number as a serializable value. Its setters turn a year, month and day into the Long date
 * fields, and its getters format those fields back into text.
 */
package com.seldevo.invoice.model

import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.InvoiceTerms

import java.io.Serializable

data class InvoiceDetails(var invNo: String, var date: Long, var terms: InvoiceTerms, var dueOn: Long,
                          var poNum: String?) : Serializable {

    /**
     * @param year  年
     * @param month 月
     * @param day   日
     */
    fun setDate(year: Int, month: Int, day: Int) {
        // A day equal to today stores the current time instead of the day's value. Otherwise the
        // month is reduced by one before formatDate2Long, so that call receives a value one below
        // the caller's month.
        date = if (TimeUtils.isToday(year, month, day))
            TimeUtils.obtainCurTimeMillis()
        else
            TimeUtils.formatDate2Long(year, month - 1, day)
    }

    fun obtainDateStr(): String {
        return TimeUtils.getFormatTimeStr2(date)
    }

    /**
     * Uses the same today-versus-other-day rule and month adjustment as setDate.
     */
    fun setDueOn(year: Int, month: Int, day: Int) {
        dueOn = if (TimeUtils.isToday(year, month, day))
            TimeUtils.obtainCurTimeMillis()
        else
            TimeUtils.formatDate2Long(year, month - 1, day)
    }

    fun obtainDueOnStr(): String {
        // A dueOn of zero or less counts as having no due date and yields an empty string.
        return if (dueOn <= 0) {
            ""
        } else {
            TimeUtils.getFormatTimeStr2(dueOn)
        }
    }

}
