/*
 * Shows year strings in item_select_date rows and handles no clicks itself.
 */
package com.seldevo.invoice.adapter

import com.seldevo.invoice.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One row per year.
 */
class SelectDateAdapter(dates: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_date, dates) {

    /**
     * The string is shown as given, for example "2024".
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.mTvDate, item)
    }
}
