/*
 * Lets the user pick a business logo on the second guide step and keeps its path until it is
 * saved. A tap on a placeholder or on the shown logo requests camera and storage permissions, then
 * opens SelectPhotoDialog, whose callbacks start the camera, open the album or remove the logo.
 * Camera and album results both pass through showLogo, which stores the path in mPhotoPath and
 * swaps the placeholder layout for the logo image. A pick reaches BusinessStorage only when
 * saveBusinessLogo is called, while a delete clears the stored logo at once.
 */
package com.seldevo.invoice.ui.splash.guide.step

import android.Manifest
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.T
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.permissionx.guolindev.PermissionX

@ViewInDef(bindLayoutId = R.layout.fragment_step_2)
class Step2Fragment : BaseFragment() {

    companion object {
        fun newInstance(): Fragment {
            return Step2Fragment()
        }
    }

    /**
     * Holds the picked logo path. showLogo sets it, deletePhoto clears it, and saveBusinessLogo
     * persists it only when it is non-empty.
     */
    var mPhotoPath: String? = null

    // Whether the photo dialog offers removing the current logo
    private var mShowDelete: Boolean = false

    /**
     * Tapping either placeholder opens the dialog without a delete option, and tapping the shown
     * logo opens it with one. mShowDelete is set before the dialog is built, so the dialog reads
     * the value for this tap.
     */
    override fun initView(view: View) {
        this.view!!.findViewById<ImageView>(R.id.mImagePhoto).setOnClickListener {
            mShowDelete = false
            showAddPhotoDialog()
        }
        this.view!!.findViewById<ImageView>(R.id.mImageAddPhoto).setOnClickListener {
            mShowDelete = false
            showAddPhotoDialog()
        }
        this.view?.findViewById<ImageView>(R.id.mImageLogo)?.setOnClickListener {
            mShowDelete = true
            showAddPhotoDialog()
        }
    }


    private fun showAddPhotoDialog() {
        // Both permissions are requested together. The dialog opens only when every one is
        // granted; otherwise only a toast is shown.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val dialog = SelectPhotoDialog.newInstance(mShowDelete)
                    dialog.show(childFragmentManager, "SelectPhotoDialog")
                    dialog.setSelectCallback(object :
                        SelectPhotoCallback {
                        override fun takePhoto() {
                            takePicture()
                        }

                        override fun chooseFromLibrary() {
                            gallery()
                        }

                        // Clearing the path means saveBusinessLogo saves nothing, so a logo it
                        // saved before is cleared here. The view swap mirrors showLogo in reverse.
                        override fun deletePhoto() {
                            mPhotoPath = null
                            BusinessStorage.saveBusinessLogo("")
                            view?.findViewById<RelativeLayout>(R.id.mBusinessLogoLayout)
                                ?.visibility =
                                View.VISIBLE
                            view?.findViewById<ImageView>(R.id.mImageLogo)?.visibility = View.GONE
                        }
                    })
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    fun takePicture() {
        // A camera result goes through showLogo exactly like an album pick. A cancel leaves the
        // current path and views as they were.
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    // Only the first returned photo is used, and a null or empty list is ignored.
                    if (photos != null && photos.size > 0) {
                        showLogo(photos.get(0).path)
                    }
                }

                override fun onCancel() {}
            })
    }

    fun gallery() {
        EasyPhotos.createAlbum(
            mContext as AppCompatActivity,
            false,
            true,
            GlideEngine.getInstance()
        )
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    if (photos != null && photos.size > 0) {
                        showLogo(photos.get(0).path)
                    }
                }

                override fun onCancel() {}
            })
    }

    private fun showLogo(path: String) {
        mPhotoPath = path
        L.d("XXX", "path: " + path)
        // Glide loads the image from the stored path into mImageLogo. The placeholder layout is
        // then hidden so that only the logo shows.
        val builder: RequestBuilder<Drawable> = Glide.with(mContext).load(mPhotoPath)
        builder.into(view?.findViewById<ImageView>(R.id.mImageLogo)!!)
        view?.findViewById<RelativeLayout>(R.id.mBusinessLogoLayout)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.mImageLogo)?.visibility = View.VISIBLE
    }

    fun saveBusinessLogo() {
        // Returns without writing when the path is null or empty, so storage keeps whatever logo
        // it already held. Only deletePhoto clears the stored logo.
        if (mPhotoPath == null || mPhotoPath?.isEmpty()!!) {
            return
        }
        BusinessStorage.saveBusinessLogo(mPhotoPath!!)
    }
}
