/*
 * Builds twelve monthly sums for one year from either invoices or estimates, filtered by client
 * and by status type, for a chart. Each pass also adds up the year's amounts per status and posts
 * them through ReportsEvent, but only when there was at least one document to scan. Dates are
 * stored as yyyyMMdd integers and split by analysisDate; any document whose date can't be parsed
 * is skipped.
 */
package com.seldevo.invoice.helper

import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.ReportsEvent
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils

object ReportsHelper {

    private const val TAG = "ReportsHelper"

    /**
     * A flag of 1 selects invoices; any other value selects estimates.
     */
    fun obtainValues(year:Int, clientId:Long, type:Int, flag:Int): List<Float> {
        return if (flag == 1) {
            obtainInvoices(year, clientId, type)
        } else {
            obtainEstimates(year, clientId, type)
        }
    }

    private fun obtainInvoices(year:Int, clientId:Long, type:Int) : List<Float> {
        val invoices = InvoiceHelper.obtainAllInvoices()
        val values = mutableListOf<Float>()
        // Slot 0 is January and slot 11 is December.
        for (i in 0 until 12) {
            values.add(0.0f)
        }
        if (invoices != null && invoices.isNotEmpty()) {
            var total = 0.0
            var paid = 0.0
            var unpaid = 0.0
            for (invoice in invoices) {
                if (!check(invoice, clientId)) continue
                val date = invoice.date
                val ymdList = analysisDate(date)
                // analysisDate returns null for a date it can't split, so that document adds
                // nothing.
                if (ymdList == null || ymdList.isEmpty()) continue
                try {
                    val tmpYear = ymdList[0]
                    val month = ymdList[1]
                    // A month outside 1 to 12 makes values[index] throw, and the catch below
                    // absorbs it; the amounts already added to the totals stay.
                    val index = month - 1
                    L.i(TAG, "year: $tmpYear, index: $index, type: $type")
                    if (tmpYear == year) {
                        // The yearly totals ignore type; a status other than PAID or UNPAID counts
                        // only toward total.
                        total += invoice.calAmount
                        if (invoice.status == Invoice.PAID) {
                            paid += invoice.calAmount
                        } else if (invoice.status == Invoice.UNPAID) {
                            unpaid += invoice.calAmount
                        }

                        // type 0 charts every invoice, 1 only status PAID and 2 only status UNPAID.
                        // Any other value leaves every month at zero.
                        if ((type == 0)
                                || (type == 1 && invoice.status == Invoice.PAID)
                                || (type == 2 && invoice.status == Invoice.UNPAID)) {
                            val oldValue = values[index]
                            values[index] = oldValue + double2Float(invoice.calAmount)
                        }
                    }
                } catch (e : Exception) {
                    L.i(TAG, "obtainInvoices Exception")
                }
            }
            // Posted only when the list wasn't empty, so with no invoices no event is sent.
            ReportsEvent.postInvoice(total, paid, unpaid)
        }
        return values
    }

    private fun obtainEstimates(year:Int, clientId:Long, type:Int) : List<Float> {
        // Estimates are Invoice objects read through estStatus instead of status.
        val invoices = EstimatesHelper.obtainAllEstimates()
        val values = mutableListOf<Float>()
        for (i in 0 until 12) {
            values.add(0.0f)
        }
        if (invoices != null && invoices.isNotEmpty()) {
            var total = 0.0
            var accepted = 0.0
            var rejected = 0.0
            var pending = 0.0
            for (invoice in invoices) {
                if (!check(invoice, clientId)) continue
                val date = invoice.date
                val ymdList = analysisDate(date)
                if (ymdList == null || ymdList.isEmpty()) continue
                try {
                    val tmpYear = ymdList[0]
                    val month = ymdList[1]
                    val index = month - 1
                    L.i(TAG, "year: $tmpYear, index: $index, type: $type")
                    if (tmpYear == year) {
                        total += invoice.calAmount
                        val estStatus = invoice.estStatus
                        when (estStatus) {
                            Invoice.ACCEPTED -> accepted += invoice.calAmount
                            Invoice.REJECTED -> rejected += invoice.calAmount
                            Invoice.PENDING -> pending += invoice.calAmount
                        }

                        // The same filter as for invoices, plus type 3 for estStatus PENDING.
                        if ((type == 0)
                                || (type == 1 && invoice.estStatus == Invoice.ACCEPTED)
                                || (type == 2 && invoice.estStatus == Invoice.REJECTED)
                                || (type == 3 && invoice.estStatus == Invoice.PENDING)) {
                            val oldValue = values[index]
                            values[index] = oldValue + double2Float(invoice.calAmount)
                        }
                    }
                } catch (e : Exception) {
                    L.i(TAG, "obtainInvoices Exception")
                }
            }
            ReportsEvent.postEstimate(total, accepted, rejected, pending)
        }
        return values
    }

    // Splits a yyyyMMdd date into year, month and day
    private fun analysisDate(date: Int) : MutableList<Int>? {
        // Digits beyond the eighth are ignored; fewer than eight digits make substring throw,
        // which returns null.
        try {
            val list = mutableListOf<Int>()
            val dateStr = date.toString()
            val year = dateStr.substring(0, 4).toInt()
            val month = dateStr.substring(4, 6).toInt()
            val day = dateStr.substring(6, 8).toInt()
            list.add(year)
            list.add(month)
            list.add(day)
            return list
        } catch (e : Exception) {
            return null
        }
    }

    /**
     * A clientId of zero or less means every client; otherwise the invoice must carry the same
     * non-null clientId.
     */
    private fun check(invoice : Invoice, clientId:Long) : Boolean {
        return if (clientId <= 0L) {
            true
        } else invoice.clientId != null && invoice.clientId == clientId
    }

    /**
     * The double is formatted with StringUtils.double2String4 and parsed back, so the float
     * follows that formatting; a string toFloat rejects throws, and the caller's catch handles it.
     */
    private fun double2Float(d:Double) : Float {
        return StringUtils.double2String4(d).toFloat()
    }
}
