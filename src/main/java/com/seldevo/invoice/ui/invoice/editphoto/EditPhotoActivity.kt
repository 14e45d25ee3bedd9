/*
 * Shows one photo with editable description and details fields, and stores the result in the
 * invoice or estimate helper when the user leaves. start() passes a path, an edit flag and a type
 * as extras; handlerIntent reads them and shows either the helper's selected photo (edit) or the
 * passed path (new) with Glide. Tapping the image asks for camera and storage permission, then
 * opens a dialog to take, pick or delete a photo. A picked path replaces mPhotoPath. Both back
 * routes run clickBack, which saves or updates a new Photo and returns RESULT_OK.
 */
package com.seldevo.invoice.ui.invoice.editphoto

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.T
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_edit_photo.*

/**
 * Add photo
 */
@ViewInDef(bindLayoutId = R.layout.activity_edit_photo)
class EditPhotoActivity : BaseActivity() {
    // Path currently displayed; when null or empty, clickBack closes the screen without saving
    // anything.
    private var mPhotoPath: String? = null
    var isEdit = false
    // Chooses the helper for every read, save, update and delete: AddInvoiceHelper for
    // TYPE_INVOICE, and AddEstimatesHelper for any other value.
    var mType = TYPE_INVOICE

    companion object {
        const val REQUEST_CODE = 256
        const val TYPE_INVOICE = 1
        const val TYPE_ESTIMATE = 2

        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException;
         * the caller gets the result under REQUEST_CODE (256).
         */
        fun start(context: Context, path: String, isEdit: Boolean, type: Int) {
            val intent = Intent(context, EditPhotoActivity::class.java)
            intent.putExtra("PHOTO_PATH", path)
            intent.putExtra("EDIT_PHOTO", isEdit)
            intent.putExtra("PHOTO_TYPE", type)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    // Assigned on both branches of handlerIntent, but its fields are read only there in edit mode;
    // clickBack builds a separate Photo.
    private lateinit var mPhoto: Photo

    override fun initView() {
        mImagePhoto?.setOnClickListener { showAddPhotoDialog() }
    }

    override fun handlerIntent(intent: Intent) {
        // Keys must match those written in start(); a missing type falls back to invoice, and a
        // missing edit flag means a new photo.
        mType = intent.getIntExtra("PHOTO_TYPE", TYPE_INVOICE)
        isEdit = intent.getBooleanExtra("EDIT_PHOTO", false)
        val title = if (isEdit)
            getString(R.string.Photo)
        else getString(R.string.AddPhoto)
        initTitleBar(title) { v: View? -> clickBack() }
        if (isEdit) {
            // In edit mode the path extra is ignored, and path and texts come from the helper's
            // selected edit photo.
            mPhoto =
                if (mType == TYPE_INVOICE) AddInvoiceHelper.obtainSelectEditPhoto() else AddEstimatesHelper.obtainSelectEditPhoto()
            mPhotoPath = mPhoto.path
            mEtDescription?.setText(mPhoto.description)
            mEtDetails?.setText(mPhoto.details)
            Glide.with(mContext!!)
                .load(mPhotoPath)
                .into(mImagePhoto)
        } else {
            mPhoto = Photo()
            mPhotoPath = intent.getStringExtra("PHOTO_PATH")
            Glide.with(mContext!!)
                .load(mPhotoPath)
                .into(mImagePhoto)
        }
    }

    private fun showAddPhotoDialog() {
        // The dialog opens only when both permissions are granted; a partial grant only shows the
        // toast.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                if (allGranted) {
                    val selectPhotoDialog =
                        SelectPhotoDialog.newInstance(true)
                    selectPhotoDialog.show(supportFragmentManager, "SelectPhotoDialog")
                    selectPhotoDialog.setSelectCallback(object : SelectPhotoCallback {
                        override fun takePhoto() {
                            takePicture()
                        }

                        override fun chooseFromLibrary() {
                            gallery()
                        }

                        // Only in edit mode is the photo removed from the helper and RESULT_OK
                        // set; for a new photo the screen just closes with no result and nothing
                        // stored.
                        override fun deletePhoto() {
                            if (isEdit) {
                                if (mType == TYPE_INVOICE) {
                                    AddInvoiceHelper.deleteEditPhoto()
                                } else {
                                    AddEstimatesHelper.deleteEditPhoto()
                                }
                                setResult(Activity.RESULT_OK)
                            }
                            finish()
                        }
                    })
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    fun takePicture() {
        // Only the first returned photo is shown; cancelling keeps the current path.
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo>?, isOriginal: Boolean) {
                    if (photos != null && photos.size > 0) {
                        showPhoto(photos[0].path)
                    }
                }

                override fun onCancel() {}
            })
    }

    fun gallery() {
        // As with the camera, only the first selected photo is used and cancel changes nothing.
        EasyPhotos.createAlbum(
            mContext as AppCompatActivity, false,
            true,
            GlideEngine.getInstance()
        )
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo>?, isOriginal: Boolean) {
                    if (photos != null && photos.size > 0) {
                        showPhoto(photos[0].path)
                    }
                }

                override fun onCancel() {}
            })
    }

    // Only the image changes; the description and details the user typed stay in their fields.
    private fun showPhoto(path: String) {
        mPhotoPath = path
        Glide.with(mContext!!)
            .load(mPhotoPath)
            .into(mImagePhoto)
    }

    private fun clickBack() {
        // Nothing to save, so the screen closes without a result and any typed text is dropped.
        if (mPhotoPath.isNullOrEmpty()) {
            finish()
            return
        }
        val description = mEtDescription?.text.toString()
        val details = mEtDetails?.text.toString()
        // Only description, details and path are set on this fresh object; no other field of
        // mPhoto is carried over on update.
        val photo = Photo()
        photo.description = description
        photo.details = details
        photo.path = mPhotoPath!!
        if (isEdit) {
            if (mType == TYPE_INVOICE) {
                AddInvoiceHelper.updateEditPhoto(photo)
            } else {
                AddEstimatesHelper.updateEditPhoto(photo)
            }
        } else {
            if (mType == TYPE_INVOICE) {
                AddInvoiceHelper.saveInvoicePhoto(photo)
            } else {
                AddEstimatesHelper.saveInvoicePhoto(photo)
            }
        }
        // The same result code follows save and update, so the caller can react the same way to
        // both.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // System back follows the same path as the title bar back, so leaving with a photo always
    // stores it.
    override fun onBackPressed() {
        clickBack()
    }
}
