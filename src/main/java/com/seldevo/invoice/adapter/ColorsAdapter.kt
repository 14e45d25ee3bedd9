/*
 * Draws each swatch as a circle and marks the one at mSelectIndex, which starts at 0 and changes
 * only through setSelectIndex.
 */
package com.seldevo.invoice.adapter

import com.seldevo.invoice.R
import com.seldevo.invoice.model.DesignModel
import com.seldevo.invoice.widget.CustomCircleView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Font colour swatches. Here DesignModel.resId holds the colour int, not a resource id.
 */
class ColorsAdapter(
    colors: List<DesignModel>
) : BaseQuickAdapter<DesignModel, BaseViewHolder>(R.layout.item_color, colors) {

    private var mSelectIndex = 0

    /**
     * Rebinds every row so the old swatch loses its mark; an out-of-range index marks none.
     */
    fun setSelectIndex(index: Int) {
        mSelectIndex = index
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DesignModel) {
        holder.getView<CustomCircleView>(R.id.mCircleView)
            .setCircleColor(item.resId)
            .setSelect(getItemPosition(item) == mSelectIndex)
    }
}
