/*
 * Shows the invoice logo and lets the user replace it with a camera shot or a gallery image. On
 * open, Glide loads the image from the argument string, with a placeholder on failure. Tapping the
 * image opens SelectPhotoDialog, whose camera and library choices start EasyPhotos. The first
 * photo returned is shown in place, and its file path is posted through DesignEvent.
 */
package com.seldevo.invoice.ui.more.design.tab

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.L
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import kotlinx.android.synthetic.main.fragment_logo.*

@ViewInDef(bindLayoutId = R.layout.fragment_logo)
class LogoFragment() : BaseFragment() {

    // The value travels in the arguments, so a fragment that the system recreates keeps it.
    constructor(value: String) : this() {
        arguments = Bundle().apply { putString("VALUE", value) }
    }

    private val value: String get() = arguments?.getString("VALUE") ?: ""

    override fun initView(view: View) {
        // When the load fails, the add-photo placeholder is shown instead.
        Glide.with(mContext).load(value)
            .error(R.mipmap.icon_add_business_photo)
            .into(mImageBusinessPhoto)

        mImageBusinessPhoto.setOnClickListener {
            showSelectPhotoDialog()
        }
    }

    private fun showSelectPhotoDialog() {
        val dialog = SelectPhotoDialog.newInstance(false)
        dialog.show(childFragmentManager, "SelectPhoto")
        // The callback is attached after show(), which only commits a fragment transaction, so it
        // is in place before the user can pick an option.
        dialog.setSelectCallback(object : SelectPhotoCallback {
            override fun takePhoto() {
                takePicture()
            }

            override fun chooseFromLibrary() {
                gallery()
            }

            // Delete is a no-op here: the image stays and no event is posted.
            override fun deletePhoto() {
            }
        })
    }

    private fun takePicture() {
        // Requires the hosting context to be an AppCompatActivity, otherwise the cast throws; the
        // authority string must match a FileProvider declared for the app for the camera file to
        // be shared.
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginal: Boolean) {
                    // A null or empty result is ignored, and only the first photo is used.
                    photos?.run {
                        if (isNotEmpty()) {
                            update(photos[0].path)
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }

    // Picks from the album with the same result handling as takePicture.
    private fun gallery() {
        EasyPhotos.createAlbum(mContext as AppCompatActivity, false, true, GlideEngine.getInstance())
            .start(object : SelectCallback() {
                override fun onResult(photos: java.util.ArrayList<Photo>?, isOriginal: Boolean) {
                    photos?.run {
                        if (isNotEmpty()) {
                            update(photos[0].path)
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }

    // Updates the preview right away, then posts the local file path on the same channel the other
    // tabs use for their codes.
    private fun update(path: String) {
        L.d("XXX", "path: $path")
        Glide.with(mContext).load(path)
            .into(mImageBusinessPhoto)
        // 发送消息
        DesignEvent.post(path)
    }
}
