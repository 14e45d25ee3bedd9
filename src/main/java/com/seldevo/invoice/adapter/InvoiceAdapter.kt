/*
 * Binds each Invoice to a swipeable row of R.layout.item_invoice, showing the client, the amount
 * from obtainInvoiceAmount, the number, the date, the status text from obtainInvoiceStatus and a
 * not-sent marker. The mTvPaid action switches between paid and unpaid. More, delete and row taps
 * pass the Invoice to the InvoiceCallback set by setCallback. Each action closes the row's
 * SwipeMenuLayout, and listeners are bound again on every convert, so recycled rows act on their
 * current item.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.InvoiceCallback
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class InvoiceAdapter(invoices: MutableList<Invoice>) :
    BaseQuickAdapter<Invoice, BaseViewHolder>(R.layout.item_invoice, invoices) {

    /**
     * Stays null until setCallback is called; handlers use safe calls, so taps before then only
     * close the menu.
     */
    private var mCallback: InvoiceCallback? = null
    fun setCallback(callback: InvoiceCallback?) {
        mCallback = callback
    }

    override fun convert(holder: BaseViewHolder, item: Invoice) {
        val mTvInvoiceClient = holder.getView<TextView>(R.id.mTvInvoiceClient)
        val clientName = item.clientName
        // A null or empty clientName shows the NoClient string instead.
        if (clientName.isNullOrEmpty()) {
            mTvInvoiceClient.text = context.getString(R.string.NoClient)
        } else {
            mTvInvoiceClient.text = item.clientName
        }

        val sumStr = StringUtils.double2String2(item.obtainInvoiceAmount())
        holder.getView<TextView>(R.id.mTvInvoiceAmount).text = sumStr
        holder.getView<TextView>(R.id.mInvoiceNum).text = item.invNo

        holder.getView<TextView>(R.id.mTvInvoiceDate).text =
            TimeUtils.getFormatTimeStr1(item.invoiceDate)
        holder.getView<TextView>(R.id.mTvPaymentStatus).text = item.obtainInvoiceStatus(context)

        val mTvSendStatus = holder.getView<TextView>(R.id.mTvSendStatus)
        if (item.isSend) {
            mTvSendStatus.visibility = View.GONE
        } else {
            // The marker's text is set to NotSent here on every bind, not left to the layout.
            mTvSendStatus.text = context.getString(R.string.NotSent)
            mTvSendStatus.visibility = View.VISIBLE
        }

        val mTvPaid = holder.getView<TextView>(R.id.mTvPaid)
        // Status PAID labels the toggle Unpaid; every other status labels it Paid.
        if (item.status == Invoice.PAID) {
            mTvPaid.text = context.getString(R.string.Unpaid)
        } else {
            mTvPaid.text = context.getString(R.string.Paid)
        }

        val mSwipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
        // The more callback runs before the menu closes, while the other actions close the menu
        // first.
        holder.getView<TextView>(R.id.mTvMore).setOnClickListener {
            mCallback?.moreOperate(item)
            mSwipeMenuLayout.smoothClose()
        }


        // This is the same view as the label above. Both check status PAID, so the text and the
        // callback chosen (makeUnpaid or makePaid) always agree.
        holder.getView<TextView>(R.id.mTvPaid).setOnClickListener {
            if (item.status == Invoice.PAID) {
                mCallback?.makeUnpaid(item)
            } else {
                mCallback?.makePaid(item)
            }
            mSwipeMenuLayout.smoothClose()
        }

        holder.getView<TextView>(R.id.mTvDelete).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            // Only the Invoice is passed on; this adapter never removes it from data itself.
            mCallback?.delete(item)
        }

        //条目点击
        holder.getView<View>(R.id.mItemLayout).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.itemClick(item)
        }
    }
}
