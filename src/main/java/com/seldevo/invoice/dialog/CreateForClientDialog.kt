/*
 * Shows a dialog anchored to the bottom of the screen with three choices: cancel, create an
 * invoice or create an estimate. Each create choice first asks SubscribeUtil whether the
 * subscription screen is required. If it is, the choice opens Subscribe3Activity; otherwise it
 * opens the matching add screen. The dialog closes in either case.
 */
package com.seldevo.invoice.dialog

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.ui.estimstes.addestimates.AddEstimatesActivity
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.more.subscribe.subs3.Subscribe3Activity
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil

@ViewInDef(bindLayoutId = R.layout.dialog_create_for_client)
class CreateForClientDialog : BaseDialogFragment() {
    override fun setDialogGravity(): Int = Gravity.BOTTOM

    companion object {
        fun newInstance() = CreateForClientDialog()
    }

    /**
     * Spans the screen width less 16dp, converted to pixels through ScreenUtil.dip2px.
     */
    override fun setDialogWidth(): Int = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)

    override fun setDialogHeight(): Int  = 0

    /**
     * Looks up the buttons through this.view rather than the view parameter, so it must run after
     * the fragment's view exists or the !! throws.
     */
    override fun initView(view: View) {
            this.view!!.findViewById<TextView>(R.id.mTvCancel).setOnClickListener { dismiss() }
            this.view!!.findViewById<TextView>(R.id.mTvInvoice).setOnClickListener {
                if (SubscribeUtil.toSubsForCreateInv())
                    startActivity(Intent(mContext, Subscribe3Activity::class.java))
                else
                    AddInvoiceActivity.start(mContext,true)
                // Runs after either branch, so the dialog is dismissed whether the subscription
                // screen or the add screen was started.
                dismiss() }
            this.view!!.findViewById<TextView>(R.id.mTvEstimate).setOnClickListener {
                if (SubscribeUtil.toSubsForCreateEst())
                    startActivity(Intent(mContext, Subscribe3Activity::class.java))
                else
                    AddEstimatesActivity.start(mContext,true)
                dismiss() }
    }
}
