/*
 * Action sheet for the selected invoice or estimate that exports, shares, prints or deletes it.
 * initView picks the record from InvoiceHelper or EstimatesHelper based on the INVOICE_PREVIEW
 * argument and keeps it in mInvoice, which every action then uses. Export, share and print produce
 * no output here; they post a SendInvoicePDFEvent with the record and an action code, while share
 * and print first check SubscribeUtil and open the subscription screen instead when it returns
 * true. Each handler returns early when ClickUtil.isTooFast() is true.
 */
package com.seldevo.invoice.dialog

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseDialogFragment
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.SendInvoicePDFEvent
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.T
import com.permissionx.guolindev.PermissionX

@ViewInDef(bindLayoutId = R.layout.dialog_send_more_operate)
class SendMoreOperateDialog : BaseDialogFragment() {

    private var mIsInvoice = false
    /**
     * Assigned in initView; the click handlers read it, so they rely on initView having run first.
     */
    private lateinit var mInvoice: Invoice

    companion object {

        fun newInstance(isInvoice: Boolean): SendMoreOperateDialog {

            val dialog = SendMoreOperateDialog()
            val bundle = Bundle()
            bundle.putBoolean("INVOICE_PREVIEW", isInvoice)
            dialog.arguments = bundle
            return dialog

        }
    }

    override fun initView(view: View) {

        // Without arguments the dialog falls back to invoice mode.
        mIsInvoice = arguments?.getBoolean("INVOICE_PREVIEW") ?: true

        mInvoice = if (mIsInvoice) InvoiceHelper.obtainSelectInvoice() else EstimatesHelper.obtainSelectEstimate()

        this.view?.findViewById<TextView>(R.id.mTvExportPDF)?.setOnClickListener {

            if (ClickUtil.isTooFast()) return@setOnClickListener

            exportPDF()

        }

        this.view?.findViewById<TextView>(R.id.mTvShare)?.setOnClickListener {

            if (ClickUtil.isTooFast()) return@setOnClickListener

            // The dialog closes on both branches, whether the subscription screen opens or the
            // event is posted.
            if (SubscribeUtil.toSubsForInvOperate()) start2Subs()

            else SendInvoicePDFEvent.post(mInvoice, SendInvoicePDFEvent.SHARE)

            dismiss()

        }

        this.view?.findViewById<TextView>(R.id.mTvPrint)?.setOnClickListener {

            if (ClickUtil.isTooFast()) return@setOnClickListener

            if (SubscribeUtil.toSubsForInvOperate()) start2Subs()

            else SendInvoicePDFEvent.post(mInvoice, SendInvoicePDFEvent.PRINT)

            dismiss()

        }

        this.view?.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {

            if (ClickUtil.isTooFast()) return@setOnClickListener

            dismiss()

        }

        this.view?.findViewById<TextView>(R.id.mTvDelete)?.setOnClickListener {

            if (ClickUtil.isTooFast()) return@setOnClickListener

            val text = getString(R.string.DeleteInvoiceTip)
            val confirm = getString(R.string.Delete)
            val cancel = getString(R.string.Cancel)

            // The confirmation runs as a child dialog and this sheet stays open until Delete is
            // confirmed; the cancel action is null.
            NormalTipDialog(text, confirm, cancel, {

                InvoiceHelper.deleteInvoice(mInvoice)

                // SINGLE_TOP with CLEAR_TOP returns to the running MainActivity, finishing the
                // activities above it, instead of opening a new instance.
                val intent = Intent(mContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)

                dismiss()

            }, null).show(childFragmentManager, "DELETE")


        }

    }

    private fun start2Subs() {

        val intent = Intent(mContext, Subscribe2Activity::class.java)
        mContext.startActivity(intent)

    }

    private fun exportPDF() {

        // Asks for storage write permission first; dismiss runs only inside the result callback,
        // so the sheet stays up while the permission prompt is shown and closes whether or not it
        // was granted.
        PermissionX.init(this)
            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request { allGranted, _, _ ->

                if (allGranted) SendInvoicePDFEvent.post(mInvoice, SendInvoicePDFEvent.EXPORT)
                else T.showShort("You have denied the necessary permissions")

                dismiss()

            }
    }


    // ##########################################  对话框大小和位置  ################################################

    override fun setDialogWidth(): Int {

        // Full screen width minus 16dp converted to pixels, anchored to the bottom below.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)

    }

    override fun setDialogHeight(): Int {

        return 0

    }

    override fun setDialogGravity(): Int {

        return Gravity.BOTTOM

    }

}
