/*
 * A bottom sheet with three discount modes: none, percentage and flat amount. Each mode is sent to
 * SelectDiscountCallback.selectDiscount as an Item constant, and then the dialog dismisses. With
 * no callback set, a tap only closes it.
 */
package com.seldevo.invoice.dialog

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.SelectDiscountCallback
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_select_discount)
class SelectDiscountDialog : BaseDialogFragment() {

    private var mCallback: SelectDiscountCallback? = null

    fun setSelectCallback(callback: SelectDiscountCallback?) {
        mCallback = callback
    }


    override fun initView(view: View) {
        // The safe call means a layout without mTvNone simply omits this choice. The two listeners
        // below use !! and throw if their view is missing.
        getView()?.findViewById<TextView>(R.id.mTvNone)?.setOnClickListener {
            mCallback?.selectDiscount(Item.NONE)
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.mTvPercentage)!!.setOnClickListener {
            mCallback?.selectDiscount(Item.PERCENTAGE)
            dismiss()
        }
        getView()?.findViewById<TextView>(R.id.mTvFlatAmount)!!.setOnClickListener {
            mCallback?.selectDiscount(Item.AMOUNT)
            dismiss()
        }
    }


    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setDialogWidth(): Int {
        // The width is 16dp narrower than the screen, the same sizing SelectChartDialog uses.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }


    companion object {
        fun newInstance(): SelectDiscountDialog {
            return SelectDiscountDialog()
        }
    }
}
