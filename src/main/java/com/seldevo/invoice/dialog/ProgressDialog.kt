/*
 * A progress dialog that the user cannot cancel, shown during backup, restore or export.
 * newInstance puts the type code in the fragment arguments, so the type survives recreation.
 * initView picks the label from that code and resets the percentage to 0%, and callers then push
 * new values through updateProgress while the view exists.
 */
package com.seldevo.invoice.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_backup_progress)
class ProgressDialog : BaseDialogFragment() {
    override fun initView(view: View) {
        // With no arguments the type is 0, which matches no branch, so the label keeps the text
        // from the layout.
        val arg = arguments?.getInt(PRO_TYPE)?:0
        when(arg){
            // backup
            100->{
                requireView().findViewById<TextView>(R.id.mTvTextType).text=mContext.getString(R.string.DataBackuping)
            }
            // restore
            101->{
                requireView().findViewById<TextView>(R.id.mTvTextType).text=mContext.getString(R.string.DataRecoverying)
            }
            // export
            102->{
                requireView().findViewById<TextView>(R.id.mTvTextType).text=mContext.getString(R.string.ExportData)
            }
        }
        requireView().findViewById<TextView>(R.id.mTvProgress).text="0%"
    }

    /**
     * A value of 45 shows "45%"; the value is not clamped. requireView throws if this is called
     * before the view is created or after it is destroyed.
     */
    fun updateProgress(progress:Int){
        requireView().findViewById<TextView>(R.id.mTvProgress).text=progress.toString()+"%"
    }

    override fun setDialogWidth(): Int {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 80f)
    }

    /**
     * These flags are set before super.onStart, so neither the back key nor a touch outside closes
     * the dialog; only the caller can dismiss it.
     */
    override fun onStart() {
        this.isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        super.onStart()
    }

    override fun setDialogHeight(): Int = 0

    override fun setDialogGravity(): Int = Gravity.CENTER

    companion object{
        private const val PRO_TYPE="PRO_TYPE"

        fun newInstance(proType:Int): ProgressDialog {
            val args = Bundle()
            args.putInt(PRO_TYPE,proType)
            val fragment = ProgressDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
