/*
 * Binds a client list as an alphabetical picker. Each row shows the client name and, when its
 * first letter starts a new group, a letter header. Grouping compares each row's first letter with
 * its neighbours in data, so the list must already be ordered by that letter for each letter's
 * header to appear once.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView

import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectClientAdapter(clients: MutableList<Client>) : BaseQuickAdapter<Client, BaseViewHolder>(
    R.layout.item_select_client,
    clients
) {

    override fun convert(holder: BaseViewHolder, item: Client) {
        val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
        val index = getItemPosition(item)
        // The first row always opens a group. For Anna, Alex, Bob, the header shows A on Anna, is
        // hidden on Alex and shows B on Bob.
        if (index == 0) {
            mTvTitle.visibility = View.VISIBLE
            mTvTitle.text = StringUtils.obtainFirstLetter(item.name)
        } else {
            val current = StringUtils.obtainFirstLetter(item.name)
            val prev = StringUtils.obtainFirstLetter(data[index - 1].name)
            if (current == prev) {
                mTvTitle.visibility = View.GONE
            } else {
                mTvTitle.visibility = View.VISIBLE
                mTvTitle.text = current
            }
        }
        val mLineView = holder.getView<View>(R.id.mLineView)
        // The divider shows only between two clients with the same letter; the last row has no
        // next item, so it has none.
        if (getItemPosition(item) != data.size - 1) {
            val next = StringUtils.obtainFirstLetter(data[getItemPosition(item) + 1].name)
            if (StringUtils.obtainFirstLetter(item.name) == next) {
                mLineView.visibility = View.VISIBLE
            } else {
                mLineView.visibility = View.GONE
            }
        } else {
            mLineView.visibility = View.GONE
        }
        holder.getView<TextView>(R.id.mTvClientName).text = item.name
    }
}
