/*
 * Shows read-only payment history rows with the paid date from obtainPaidDate and the amount
 * formatted by StringUtils.double2String2.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PaymentHistoryAdapter(payments: MutableList<Payment>) :
    BaseQuickAdapter<Payment, BaseViewHolder>(R.layout.item_payment_history, payments) {
    override fun convert(holder: BaseViewHolder, item: Payment) {
        holder.getView<TextView>(R.id.mPaidTime).text = item.obtainPaidDate(context)

        val amountStr = StringUtils.double2String2(item.amount)
        holder.getView<TextView>(R.id.mPaidNum).text = amountStr

        val lineView = holder.getView<View>(R.id.mLineView)
        // The divider is hidden only under the last row, so the list ends without one; every row
        // sets its visibility because views are recycled.
        if (getItemPosition(item) == data.size - 1) {
            lineView.visibility = View.GONE
        } else {
            lineView.visibility = View.VISIBLE
        }
    }
}
