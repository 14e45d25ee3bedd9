package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.AddItemClickCallback
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

/**
 * Line items of an invoice or estimate. The adapter keeps the list instance it is given, so an
 * item the presenter removes from that list is gone once notifyItemRemoved is called.
 */
class AddItemAdapter(items: List<InvoiceItem>) :
    BaseQuickAdapter<InvoiceItem, BaseViewHolder>(R.layout.item_add_item, items) {

    private var mCallback: AddItemClickCallback? = null
    fun setCallback(callback: AddItemClickCallback?) {
        mCallback = callback
    }

    override fun convert(holder: BaseViewHolder, item: InvoiceItem) {
        holder.getView<TextView>(R.id.mTvDescription).text = item.description
        // For example "2 x 10.00".
        holder.getView<TextView>(R.id.mTvQuantityRate).text =
            "${item.quantity} x ${StringUtils.double2String2(item.unitCost)}"
        holder.getView<TextView>(R.id.mTvAmount).text = item.priceStr

        val mSwipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.mItemSwipeMenuLayout)
        // Positions are looked up at tap time, so rows not rebound after a removal still report
        // their current index.
        holder.getView<TextView>(R.id.mTvDeleteItem).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.deleteItem(getItemPosition(item))
        }

        holder.getView<View>(R.id.mItemLayout).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.onItemClick(getItemPosition(item))
        }
    }
}
