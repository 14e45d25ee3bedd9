/*
 * Publishes report totals through one shared LiveData, either invoice totals or estimate totals
 * depending on which post method runs.
 */
package com.seldevo.invoice.event

import androidx.lifecycle.MutableLiveData

class ReportsEvent {
    companion object {
        val mReportsEvent = MutableLiveData<ReportsEvent>()
        /**
         * Fills only all, paid and unpaid; the estimate fields keep their default 0.0.
         */
        fun postInvoice(all: Double, paid: Double, unpaid: Double) {
            ReportsEvent().apply {
                this.all = all
                this.paid = paid
                this.unpaid = unpaid
            }.also { mReportsEvent.value = it }
        }

        /**
         * Fills all, accepted, rejected and pending while paid and unpaid stay 0.0; both post
         * methods share mReportsEvent, so observers see whichever ran last.
         */
        fun postEstimate(all: Double, accepted: Double, rejected: Double, pending: Double) {
            ReportsEvent().apply {
                this.all = all
                this.accepted = accepted
                this.rejected = rejected
                this.pending = pending
            }.also { mReportsEvent.value = it }
        }
    }

    var all = 0.0
    var paid = 0.0
    var unpaid = 0.0
    var accepted = 0.0
    var rejected = 0.0
    var pending = 0.0


}
