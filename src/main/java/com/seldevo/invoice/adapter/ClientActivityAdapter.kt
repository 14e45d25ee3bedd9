/*
 * Fills each row with the invoice number, its calculated amount and its date, then the status
 * text. No click listeners are set, so rows cannot be tapped.
 */
package com.seldevo.invoice.adapter

import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A client's invoices and estimates in one read-only list. obtainStatusStr picks the invoice or
 * estimate status text by type.
 */
class ClientActivityAdapter(invoices: MutableList<Invoice>) :
    BaseQuickAdapter<Invoice, BaseViewHolder>(R.layout.item_client_activity, invoices) {

    override fun convert(holder: BaseViewHolder, item: Invoice) {
        holder.getView<TextView>(R.id.mInvoiceNum).text = item.invNo
        // double2String2 shows two decimals, as in AddItemAdapter's "2 x 10.00".
        holder.getView<TextView>(R.id.mTvInvoiceAmount).text = StringUtils.double2String2(item.calAmount)
        // getFormatTimeStr1 takes millis and gives, for example, Mar 05, 2024.
        holder.getView<TextView>(R.id.mTvInvoiceDate).text = TimeUtils.getFormatTimeStr1(item.invoiceDate)
        holder.getView<TextView>(R.id.mTvStatus).text = item.obtainStatusStr(context)
    }
}
