/*
 * Shows banner design choices as a list with one row highlighted. setSelectIndex stores the chosen
 * index and rebinds every row, and convert compares each row's position with it.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.seldevo.invoice.R
import com.seldevo.invoice.model.DesignModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BannerAdapter(
    banners: List<DesignModel>
) : BaseQuickAdapter<DesignModel, BaseViewHolder>(R.layout.item_banner, banners) {

    /**
     * Starts at 0, so the first entry is highlighted until setSelectIndex is called.
     */
    private var mSelectIndex = 0

    fun setSelectIndex(index: Int) {
        mSelectIndex = index
        // A full rebind is needed so the old row loses its outline as well as the new row gaining
        // it.
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DesignModel) {
        val mImageBanner = holder.getView<ImageView>(R.id.mImageBanner)
        val mTvNone = holder.getView<TextView>(R.id.mTvNone)
        // Resource id 0 is the "no banner" entry, shown as text instead of an image.
        if (item.resId == 0) {
            mImageBanner.visibility = View.GONE
            mTvNone.visibility = View.VISIBLE
        } else {
            mImageBanner.setImageResource(item.resId)
            mImageBanner.visibility = View.VISIBLE
            mTvNone.visibility = View.GONE
        }

        val mItemLayout = holder.getView<View>(R.id.mItemLayout)
        if (getItemPosition(item) == mSelectIndex) {
            mItemLayout.setBackgroundResource(R.drawable.radius2_stroke_ff4b00_bg)
        } else {
            // Recycled holders may still carry the outline, so every other row clears it.
            mItemLayout.background = null
        }
    }
}
