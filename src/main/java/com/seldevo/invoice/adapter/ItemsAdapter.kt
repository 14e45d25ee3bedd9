/*
 * Lists Item entries grouped under a heading key from StringUtils.obtainFirstLetter of each
 * description, with the name and formatted price. Grouping compares only neighbouring entries, so
 * items that share a key form one group only when they sit next to each other in data.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.utils.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ItemsAdapter(items: MutableList<Item>) :
    BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_items, items) {

    override fun convert(holder: BaseViewHolder, item: Item) {

        val curPosition = getItemPosition(item)
        val currentName = StringUtils.obtainFirstLetter(item.description)

        val mLineView = holder.getView<View>(R.id.mLineView)
        // mLineView shows on the last row and wherever the next row has the same key, and it hides
        // at a group's end; for example, keys A, A, B give the line on, off, on.
        if (curPosition == data.size - 1) {
            mLineView.visibility = View.VISIBLE
        } else {
            //判断下个名字的首字母是否相同
            val nextName = StringUtils.obtainFirstLetter(data[curPosition + 1].description)
            if (currentName == nextName) {
                mLineView.visibility = View.VISIBLE
            } else {
                mLineView.visibility = View.GONE
            }
        }

        val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
        mTvTitle.text = currentName
        // The heading shows on the first row and wherever the key changes; for keys A, A, B it
        // shows on rows 0 and 2 only.
        if (curPosition == 0) {
            mTvTitle.visibility = View.VISIBLE
        } else {
            //判断上一个首字母是否相同
            val lastName = StringUtils.obtainFirstLetter(data[curPosition - 1].description)
            if (currentName == lastName) {
                mTvTitle.visibility = View.GONE
            } else {
                mTvTitle.visibility = View.VISIBLE
            }
        }

        holder.setText(R.id.mTvName, item.description)

        holder.setText(R.id.mTvPrice, StringUtils.double2String2(item.getPrice()))
    }
}
