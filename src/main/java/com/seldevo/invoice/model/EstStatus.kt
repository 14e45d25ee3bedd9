/*
 * A serializable estimate status: a status code, the acceptance time in epoch milliseconds, and an
 * optional acceptedBy.
 */
package com.seldevo.invoice.model

import com.seldevo.invoice.utils.TimeUtils

import java.io.Serializable

data class EstStatus(var status: Int, var accepted: Long, var acceptedBy: String?) : Serializable {

    /**
     * Takes a 1-based month. Today's date stores the current time; any other date passes month -
     * 1.
     */
    fun setAccepted(year: Int, month: Int, day: Int) {
        accepted = if (TimeUtils.isToday(year, month, day)) {
            TimeUtils.obtainCurTimeMillis()
        } else {
            TimeUtils.formatDate2Long(year, month - 1, day)
        }
    }

    fun obtainAcceptedStr() = TimeUtils.getFormatTimeStr2(accepted)

}
