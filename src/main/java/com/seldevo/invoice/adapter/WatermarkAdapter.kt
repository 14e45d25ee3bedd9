/*
 * Shows watermark images as square tiles sized from the screen width. The tile at the selected
 * position gets a selected background and the rest get a normal one. setSelectIndex stores the
 * chosen position and redraws all rows.
 */
package com.seldevo.invoice.adapter

import android.view.ViewGroup
import android.widget.ImageView

import com.seldevo.invoice.R
import com.seldevo.invoice.model.DesignModel
import com.seldevo.invoice.utils.ScreenUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WatermarkAdapter(
    watermarks: MutableList<DesignModel>
) : BaseQuickAdapter<DesignModel, BaseViewHolder>(R.layout.item_watermark, watermarks) {

    private var mSelectIndex = 0

    fun setSelectIndex(selected: Int) {
        mSelectIndex = selected
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: DesignModel) {
        val mImageWatermark = holder.getView<ImageView>(R.id.mImageWatermark)
        // The screen width less 120 dp is split in five, so five tiles share a row. For example, a
        // 1080 px screen where 120 dp is 360 px gives tiles 144 px on a side.
        val w = (ScreenUtil.getScreenWidth(context) -
                ScreenUtil.dip2px(context, 120f)) / 5
        val layoutParams: ViewGroup.LayoutParams = mImageWatermark.layoutParams
        layoutParams.width = w
        layoutParams.height = w
        mImageWatermark.layoutParams = layoutParams
        if (getItemPosition(item) == mSelectIndex) {
            mImageWatermark.setBackgroundResource(R.drawable.watermark_select_bg)
        } else {
            mImageWatermark.setBackgroundResource(R.drawable.watermark_normal_bg)
        }
        mImageWatermark.setImageResource(item.resId)
    }


}
