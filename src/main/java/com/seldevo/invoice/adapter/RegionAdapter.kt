package com.seldevo.invoice.adapter

import com.seldevo.invoice.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One row per locale description, currency or date pattern.
 */
class RegionAdapter(regions: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_region, regions) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.mTvRegion, item)
    }
}
