/*
 * Photo action sheet that forwards take-photo, choose-from-library and delete taps to a
 * SelectPhotoCallback and then closes. newInstance stores in the arguments whether the delete row
 * is shown, and initView reads it back, so the dialog has to be created through newInstance.
 * setSelectCallback must be called before a tap; with no callback each action only dismisses.
 */
package com.seldevo.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectPhotoCallback
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_select_photo)
class SelectPhotoDialog : BaseDialogFragment() {

    private var mShowDelete = false

    private var mCallback: SelectPhotoCallback? = null

    companion object {

        fun newInstance(showDelete: Boolean): SelectPhotoDialog {

            val dialog = SelectPhotoDialog()
            val bundle = Bundle()
            bundle.putBoolean("SHOW_DELETE", showDelete)
            dialog.arguments = bundle
            return dialog

        }
    }

    override fun initView(view: View) {

        // The cast fails when arguments is null, which newInstance prevents by always setting a
        // bundle.
        mShowDelete = arguments?.getBoolean("SHOW_DELETE") as Boolean

        // The delete row and its divider line are shown or hidden together.
        if (mShowDelete) {

            this.view?.findViewById<TextView>(R.id.mTvDelete)?.visibility = View.VISIBLE
            this.view?.findViewById<View>(R.id.mDeleteLine)?.visibility = View.VISIBLE

        } else {

            this.view?.findViewById<TextView>(R.id.mTvDelete)?.visibility = View.GONE
            this.view?.findViewById<View>(R.id.mDeleteLine)?.visibility = View.GONE

        }

        // requireView and the non-null findViewById here expect the view to exist and to hold
        // these ids from dialog_select_photo.
        requireView().findViewById<TextView>(R.id.mTvTakePhoto).setOnClickListener { takePhoto() }

        requireView().findViewById<TextView>(R.id.mTvChooseFromLibrary).setOnClickListener { chooseFromLibrary() }

        requireView().findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }

        this.view?.findViewById<TextView>(R.id.mTvDelete)?.setOnClickListener {

            mCallback?.deletePhoto()

            dismiss()

        }

    }

    fun setSelectCallback(callback: SelectPhotoCallback?) {

        mCallback = callback

    }

    // ##########################################  拍照 ################################################

    private fun takePhoto() {

        // The callback runs before dismiss, while the dialog is still attached.
        mCallback?.takePhoto()

        dismiss()

    }


    // ##########################################  从图库选取 ################################################

    private fun chooseFromLibrary() {

        mCallback?.chooseFromLibrary()

        dismiss()

    }


    // ##########################################  对话框大小和位置  ################################################

    override fun setDialogWidth(): Int {

        // Full screen width minus 16dp converted to pixels, the same sizing as the other bottom
        // dialogs.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)

    }

    override fun setDialogHeight(): Int {

        return 0

    }

    override fun setDialogGravity(): Int {

        return Gravity.BOTTOM

    }

}
