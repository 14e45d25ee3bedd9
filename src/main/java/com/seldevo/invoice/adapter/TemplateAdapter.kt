/*
 * Shows design templates as image tiles and marks one of them as selected with a stroked
 * background. The selection is a position held in mSelectIndex, which starts at the first tile.
 * setSelectIndex redraws every row, so the previously selected tile loses its border.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.ImageView

import com.seldevo.invoice.R
import com.seldevo.invoice.model.DesignModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TemplateAdapter(
    design: MutableList<DesignModel>
) : BaseQuickAdapter<DesignModel, BaseViewHolder>(
    R.layout.item_template,
    design
) {

    private var mSelectIndex = 0

    fun setSelectIndex(index: Int) {
        mSelectIndex = index
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DesignModel) {
        val mImageTemplate = holder.getView<ImageView>(R.id.mImageTemplate)
        mImageTemplate.setImageResource(item.resId)

        val mEmptyView = holder.getView<View>(R.id.mEmptyView)
        // Only the last tile shows the extra mEmptyView.
        if (getItemPosition(item) == data.size - 1) {
            mEmptyView.visibility = View.VISIBLE
        } else {
            mEmptyView.visibility = View.GONE
        }
        if (getItemPosition(item) == mSelectIndex) {
            mImageTemplate.setBackgroundResource(R.drawable.radius2_stroke_ff4b00_bg)
        } else {
            mImageTemplate.background = null
        }
    }
}
