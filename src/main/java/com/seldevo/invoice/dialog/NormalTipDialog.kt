/*
 * A centered two-button tip that shows a message and runs an optional click listener for each
 * button before it closes itself. The constructor values are kept only in private fields, and
 * initView copies the texts into the layout and wires the buttons. The dialog is as wide as the
 * screen minus ScreenUtil.dip2px of 104, and is centered. After recreation the fields hold only
 * their empty defaults, which is why onCreate closes the tip.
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

@ViewInDef(bindLayoutId = R.layout.dialog_normal_tip)
class NormalTipDialog(
    content: String = "",//显示内容
    cancel: String = "",//取消
    confirm: String = "",//确定
    lListener: View.OnClickListener? = null,//取消点击事件
    rListener: View.OnClickListener? = null//确定点击事件
) : BaseDialogFragment() {
    private val mContent: String = content
    private val mCancel: String = cancel
    private val mConfirm: String = confirm
    private val mCancelListener: View.OnClickListener? = lListener
    private val mConfirmListener: View.OnClickListener? = rListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates the tip through the no-argument constructor, without its texts and
        // listeners, so the recreated tip closes; its screen asks again when the user acts again.
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.mTvContent).text = mContent
        requireView().findViewById<TextView>(R.id.mTvCancel).text = mCancel
        // The listener runs before dismiss, so it fires while the tip is still shown; with a null
        // listener the button only closes the tip.
        requireView().findViewById<TextView>(R.id.mTvCancel).setOnClickListener {
            if (null != mCancelListener) {
                mCancelListener.onClick(it)
            }
            this.dismiss()
        }

        requireView().findViewById<TextView>(R.id.mTvConfirm).text = mConfirm
        requireView().findViewById<TextView>(R.id.mTvConfirm).setOnClickListener {
            if (null != mConfirmListener) {
                mConfirmListener.onClick(it)
            }
            this.dismiss()
        }
    }

    override fun setDialogWidth(): Int {
        // The width is the screen width minus the pixel value ScreenUtil.dip2px returns for 104,
        // giving the same margin at any screen size.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 104f)
    }

    override fun setDialogHeight(): Int = 0

    override fun setDialogGravity(): Int = Gravity.CENTER

}
