/*
 * A centered dialog with a single restart action: tapping it calls RestartCallback.restartApp and
 * then dismisses. Back presses and outside taps are disabled, so the restart text is the only way
 * to close it.
 */
package com.seldevo.invoice.dialog

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.callback.RestartCallback
import com.seldevo.invoice.utils.ScreenUtil

@ViewInDef(bindLayoutId = R.layout.dialog_restart_app)
class RestartAppDialog : BaseDialogFragment() {
    private var mCallback: RestartCallback? = null

    fun setCallback(callback: RestartCallback?) {
        mCallback = callback
    }

    override fun initView(view: View) {
        // This uses a safe call, so if the layout lacks mTvRestart no listener is set, and the
        // non-cancelable dialog has no way to close.
        getView()?.findViewById<TextView>(R.id.mTvRestart)?.setOnClickListener {
            mCallback?.restartApp()
            dismiss()
        }

    }

    /**
     * Both flags are set before super.onStart so they are in place as the dialog becomes visible;
     * dialog is null until it has been created, hence the safe calls.
     */
    override fun onStart() {
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        super.onStart()
    }


    override fun setDialogGravity(): Int {
        return Gravity.CENTER
    }

    override fun setDialogWidth(): Int {
        // The width is 48dp narrower than the screen, split evenly on both sides because the
        // gravity is CENTER.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 48f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }


    companion object {
        fun newInstance(): RestartAppDialog {
            return RestartAppDialog()
        }
    }
}
