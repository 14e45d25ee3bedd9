/*
 * Loads each Photo's path into a row's image view through Glide, one photo per row of
 * R.layout.item_invoice_photo.
 */
package com.seldevo.invoice.adapter

import android.view.View
import android.widget.ImageView
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Photo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class InvoicePhotoAdapter(photos: MutableList<Photo>) :
    BaseQuickAdapter<Photo, BaseViewHolder>(R.layout.item_invoice_photo, photos) {
    override fun convert(holder: BaseViewHolder, item: Photo) {

        holder.getView<ImageView>(R.id.mImagePhoto).also {
            Glide.with(context).load(item.path).into(it)
        }

        val emptyView = holder.getView<View>(R.id.mEmptyView)
        // The position is found by looking the item up in data. mEmptyView is shown only on the
        // last row, and every other row hides it, because recycled views keep their earlier
        // visibility.
        if (getItemPosition(item) == data.size - 1) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
    }
}
