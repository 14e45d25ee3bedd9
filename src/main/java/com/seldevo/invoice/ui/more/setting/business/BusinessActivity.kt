/*
 * Edits a business profile: name, owner, number, contact fields, three address lines and a logo,
 * split into this view and a BusinessPresenter. initView hands the launching intent to the
 * presenter. The presenter then calls back through the IView methods to set the title bar,
 * listeners, fields, logo and switch. Logo changes pass a permission request, a SelectPhotoDialog,
 * then the EasyPhotos camera or album, with the first chosen path sent to the presenter. Back,
 * Save and system back all collect the fields into a Business for the presenter, which ends the
 * screen through finishThis or finishThisAndResult.
 */
package com.seldevo.invoice.ui.more.setting.business

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.dialog.SelectPhotoDialog
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.GlideEngine
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.T
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_business.*

@ViewInDef(bindLayoutId = R.layout.activity_business)
class BusinessActivity : BaseActivity(), IBusinessContract.IView {
    // Built at construction with this activity as its IView. Every user action below is forwarded
    // to it.
    private val mPresenter = BusinessPresenter(this)

    override fun initView() {
        mPresenter.loadPage(mContext, intent)
    }

    override fun setTitleBar(title: String) {
        // The back action and the Save action both run clickBack, so saving and leaving share one
        // path.
        initTitleBar(title, { clickBack() }, getString(R.string.Save), { clickBack() })
    }

    override fun setViewListener() {
        // The placeholder and the logo image open the same dialog. Only the logo image, which is
        // visible once a logo exists, asks for the delete option.
        mImageBusinessPhoto?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener
            // 选择商户logo
            showSelectPhotoDialog(false)
        }
        // Every toggle is forwarded at once. Setting isChecked in setSaveToBusinessBtnStatus also
        // fires this listener when the state actually changes.
        mSwitchBtn?.setOnCheckedChangeListener { view, isChecked ->
            mPresenter.setCheckDefault(isChecked)
        }
        mImageLogo?.setOnClickListener {
            if (ClickUtil.isTooFast()) return@setOnClickListener
            // 选择商户logo
            showSelectPhotoDialog(true)
        }
    }

    override fun setSaveToBusinessBtnStatus(isSaveToBusiness: Boolean) {
        mSwitchBtn?.isChecked = isSaveToBusiness
    }

    override fun setViewByBusiness(business: Business) {
        mEtBusinessName?.setText(business.name)
        mEtBusinessOwnerName?.setText(business.ownerName)
        mEtBusinessNumber?.setText(business.number)
        mEtEmail?.setText(business.email)
        mEtPhone?.setText(business.phone)
        mEtMobile?.setText(business.mobile)
        mEtWebsite?.setText(business.website)
        mEtAddressLine1?.setText(business.address1)
        mEtAddressLine2?.setText(business.address2)
        mEtAddressLine3?.setText(business.address3)
    }

    override fun showBusinessLogo(logo: String) {
        this.mContext.let { Glide.with(it).load(logo).into(mImageLogo) }
        // The two images swap: the loaded logo is shown and the placeholder hidden.
        // deleteBusinessLogo reverses this.
        mImageLogo.visibility = View.VISIBLE
        mImageBusinessPhoto.visibility = View.GONE
    }

    override fun deleteBusinessLogo() {
        // Only visibility changes here. The old bitmap stays in mImageLogo until showBusinessLogo
        // loads another.
        mImageLogo.visibility = View.GONE
        mImageBusinessPhoto.visibility = View.VISIBLE
    }

    override fun finishThis() {
        finish()
    }

    override fun finishThisAndResult(business: Business) {
        val intent = Intent()
        // Readers of the result must use the "BUSINESS_INFO" key.
        intent.putExtra("BUSINESS_INFO", business)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    /*** 显示添加商户logo的dialog*/
    private fun showSelectPhotoDialog(showDelete: Boolean) {
        // Both camera and storage-read permission must be granted. If either is denied, no dialog
        // opens and only a toast is shown.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    val dialog = SelectPhotoDialog.newInstance(showDelete)
                    dialog.show(supportFragmentManager, "SelectPhotoDialog")
                    // Each of the dialog's three choices is routed to takePicture, gallery or the
                    // presenter.
                    dialog.setSelectCallback(object : SelectPhotoCallback {
                        override fun takePhoto() {
                            takePicture()
                        }

                        override fun chooseFromLibrary() {
                            gallery()
                        }

                        override fun deletePhoto() {
                            mPresenter.deleteBusinessLogo()
                        }

                    })
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
            }
    }

    fun takePicture() {
        EasyPhotos.createCamera(mContext as AppCompatActivity, true)
            .setFileProviderAuthority("invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider")
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    photos?.let {
                        // Only the first photo is used. A null or empty list leaves the logo
                        // unchanged.
                        if (it.size > 0) {
                            val path = it[0].path
                            L.d("XXX", "path: $path")
                            mPresenter.selectedBusinessLogo(path)
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }

    fun gallery() {
        // Results are handled the same way as in takePicture: the first album path goes to the
        // presenter.
        EasyPhotos.createAlbum(
            mContext as AppCompatActivity,
            false,
            true,
            GlideEngine.getInstance()
        )
            .start(object : SelectCallback() {
                override fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean) {
                    photos?.let {
                        if (it.size > 0) {
                            val path = it[0].path
                            L.d("XXX", "path: $path")
                            mPresenter.selectedBusinessLogo(path)
                        }
                    }
                }

                override fun onCancel() {
                }
            })
    }


    // System back takes the same route as the title-bar actions, so the presenter, not this
    // activity, decides how the screen closes.
    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val name = mEtBusinessName.text.toString()
        val ownerName = mEtBusinessOwnerName.text.toString()
        val number = mEtBusinessNumber.text.toString()
        val email = mEtEmail.text.toString()
        val phone = mEtPhone.text.toString()
        val mobile = mEtMobile.text.toString()
        val website = mEtWebsite.text.toString()
        val address1 = mEtAddressLine1.text.toString()
        val address2 = mEtAddressLine2.text.toString()
        val address3 = mEtAddressLine3.text.toString()
        // The first constructor argument is a fixed empty value rather than anything read from the
        // screen. Empty fields arrive as empty strings.
        val business = Business("",
            name, ownerName, number, email, phone, mobile, website, address1, address2, address3
        )
        mPresenter.clickBack(business)
    }
}
