/*
 * Binds each Payment to a row with its paid date and formatted amount, plus a two-step delete. The
 * delete icon expands the SwipeMenuLayout to reveal Cancel and Delete. Cancel only closes the
 * menu, while Delete closes it and reports the row to the PaymentCallback.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.PaymentCallback
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class PaymentAdapter(payments: MutableList<Payment>) :
    BaseQuickAdapter<Payment, BaseViewHolder>(R.layout.item_payment, payments) {

    private var mCallback: PaymentCallback? = null
    fun setCallback(callback: PaymentCallback?) {
        mCallback = callback
    }

    override fun convert(holder: BaseViewHolder, item: Payment) {
        val mSwipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
        holder.getView<ImageView>(R.id.mImageDelete).setOnClickListener {
            mSwipeMenuLayout.smoothExpand()
        }
        holder.getView<TextView>(R.id.mTvCancel).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
        }
        holder.getView<TextView>(R.id.mTvDelete).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            // The position is computed at tap time, not at bind time, so it matches the item's
            // index in data at that moment; callbacks get an index rather than the Payment.
            mCallback?.delete(getItemPosition(item))
        }

        //条目点击
        holder.getView<View>(R.id.mItemLayout).setOnClickListener {
            // Row taps leave the swipe menu as it is.
            mCallback?.clickItem(getItemPosition(item))
        }

        holder.getView<TextView>(R.id.mPaidTime).text = item.obtainPaidDate(context)
        val paidNum = holder.getView<TextView>(R.id.mPaidNum)
        val amountStr = StringUtils.double2String2(item.amount)
        paidNum.text = amountStr
    }
}
