/*
 * Implements EasyPhotos' ImageEngine as a single object; loadPhoto hands each Uri to Glide, tied
 * to the given context.
 */
package com.seldevo.invoice.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * Loads the album pictures of EasyPhotos with Glide.
 */
object GlideEngine : ImageEngine {
    /**
     * Returns this same object.
     */
    fun getInstance(): ImageEngine = this

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }
}
