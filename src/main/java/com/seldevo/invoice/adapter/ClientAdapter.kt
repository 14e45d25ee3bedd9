package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.ClientItemClickCallback
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

/**
 * Clients grouped by first letter as in SelectClientAdapter, with a swipe menu to create an
 * invoice or estimate for the client or to delete it.
 */
class ClientAdapter(clients: MutableList<Client>) :
    BaseQuickAdapter<Client, BaseViewHolder>(R.layout.item_client, clients) {

    private var mCallback: ClientItemClickCallback? = null
    fun setItemClickCallback(callback: ClientItemClickCallback?) {
        mCallback = callback
    }

    override fun convert(holder: BaseViewHolder, item: Client) {
        val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
        val index = getItemPosition(item)
        val current = StringUtils.obtainFirstLetter(item.name)
        if (index == 0 || current != StringUtils.obtainFirstLetter(data[index - 1].name)) {
            mTvTitle.visibility = View.VISIBLE
            mTvTitle.text = current
        } else {
            mTvTitle.visibility = View.GONE
        }
        holder.getView<TextView>(R.id.mTvClientName).text = item.name
        holder.getView<TextView>(R.id.mTvAmount).text = StringUtils.double2String2(item.billed)

        val mSwipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.mSwipeMenuLayout)
        // Positions are looked up at tap time in the current data, which may be a search result.
        holder.getView<TextView>(R.id.mTvCreate).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.onCreateClick(getItemPosition(item))
        }
        holder.getView<TextView>(R.id.mTvDelete).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.onDeleteItem(getItemPosition(item))
        }
        holder.getView<View>(R.id.mItemLayout).setOnClickListener {
            mSwipeMenuLayout.smoothClose()
            mCallback?.onItemClick(getItemPosition(item))
        }
    }
}
