/*
 * Binds each estimate Invoice to a swipeable row of R.layout.item_estimate, filling in the client,
 * amount, number, date, a colored status label and a not-sent marker. Row actions (more, make
 * invoice, delete and row tap) are passed to the EstimateCallback given through setCallback,
 * together with the tapped Invoice. Each action also closes the row's SwipeMenuLayout. Listeners
 * are attached again on every convert, so a recycled row always reports the item it currently
 * shows.
 */
package com.seldevo.invoice.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.EstimateCallback
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class EstimateAdapter(estimates: MutableList<Invoice>) :
    BaseQuickAdapter<Invoice, BaseViewHolder>(R.layout.item_estimate, estimates) {

    /**
     * Null until setCallback runs; every click handler uses a safe call, so taps before then only
     * close the menu.
     */
    private var mCallback: EstimateCallback? = null
    fun setCallback(callback: EstimateCallback?) {
        mCallback = callback
    }

    override fun convert(holder: BaseViewHolder, item: Invoice) {
        val mTvEstimateClient = holder.getView<TextView>(R.id.mTvEstimateClient)
        val clientName = item.clientName
        // Both a null and an empty clientName fall back to the NoClient string.
        if (clientName.isNullOrEmpty()) {
            mTvEstimateClient.text = context.getString(R.string.NoClient)
        } else {
            mTvEstimateClient.text = item.clientName
        }

        // calAmount is shown through StringUtils.double2String2, the same formatter these adapters
        // use for every amount.
        val sumStr = StringUtils.double2String2(item.calAmount)
        holder.getView<TextView>(R.id.mTvEstimateAmount).text = sumStr
        holder.getView<TextView>(R.id.mEstimateNum).text = item.invNo

        holder.getView<TextView>(R.id.mTvEstimateDate).text =
            TimeUtils.getFormatTimeStr1(item.invoiceDate)
        val mTvEstimateStatus = holder.getView<TextView>(R.id.mTvEstimateStatus)
        // Only ACCEPTED, REJECTED and PENDING get their own color and label; any other estStatus
        // value shows the Close label.
        when (item.estStatus) {
            Invoice.ACCEPTED -> {
                mTvEstimateStatus.setTextColor(Color.parseColor("#50A50B"))
                mTvEstimateStatus.text = context.getString(R.string.Accepted)
            }
            Invoice.REJECTED -> {
                mTvEstimateStatus.setTextColor(Color.parseColor("#F80707"))
                mTvEstimateStatus.text = context.getString(R.string.Rejected)
            }
            Invoice.PENDING -> {
                mTvEstimateStatus.setTextColor(Color.parseColor("#FF4B00"))
                mTvEstimateStatus.text = context.getString(R.string.Pending)
            }
            else -> {
                mTvEstimateStatus.setTextColor(Color.parseColor("#676767"))
                mTvEstimateStatus.text = context.getString(R.string.Close)
            }
        }

        val mTvSendStatus = holder.getView<TextView>(R.id.mTvSendStatus)
        // Only visibility changes here; this adapter never sets the marker's text, so it keeps the
        // layout's text.
        if (item.isSend) {
            mTvSendStatus.visibility = View.GONE
        } else {
            mTvSendStatus.visibility = View.VISIBLE
        }

        val mSwipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
        // Unlike the other actions, this callback runs before the menu closes.
        holder.getView<TextView>(R.id.mTvMore).setOnClickListener {
            mCallback?.moreOperate(item)
            mSwipeMenuLayout.smoothClose()
        }
        val mTvMakeInvoice = holder.getView<TextView>(R.id.mTvMakeInvoice)
        mTvMakeInvoice.setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.makeInvoice(item)
        }

        holder.getView<TextView>(R.id.mTvDelete).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.delete(item)
        }

        //条目点击
        holder.getView<View>(R.id.mItemLayout).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.itemClick(item)
        }
    }
}
