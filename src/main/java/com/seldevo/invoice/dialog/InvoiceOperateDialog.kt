/*
 * Shows a bottom-anchored action sheet for the currently selected invoice or estimate, offering
 * preview, PDF export, share, email, print, copy and cancel. newInstance stores the mode in the
 * arguments, and initView reads it back, loads the selected record through InvoiceHelper or
 * EstimatesHelper, and wires each button. Export, share and print build no file here. They post a
 * CreateInvoicePDFEvent carrying the record and an action code for a subscriber elsewhere. Share,
 * print and copy first consult SubscribeUtil and open the subscription screen instead when it says
 * so. Preview flattens the record, its client, items, photos and totals into a PreviewModel and
 * opens PreviewActivity.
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
import com.seldevo.invoice.event.CreateInvoicePDFEvent
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.T
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.permissionx.guolindev.PermissionX

@ViewInDef(bindLayoutId = R.layout.dialog_invoice_operate)
class InvoiceOperateDialog : BaseDialogFragment() {

    /**
     * Holds an estimate as well, since both helpers return the Invoice type. It is assigned only
     * in initView, so any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInvoice: Invoice
    /**
     * False switches to estimate mode, which changes the title, the copy path, and whether the
     * payment and paid rows are filled.
     */
    private var mIsInvoice = true

    companion object {

        /**
         * The "INVOICE_PREVIEW" key written here must match the key read back in initView.
         */
        fun newInstance(isInvoice: Boolean) =
            InvoiceOperateDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("INVOICE_PREVIEW", isInvoice)
                }
            }
    }

    override fun initView(view: View) {
        // With no arguments bundle the dialog falls back to invoice mode.
        mIsInvoice = arguments?.getBoolean("INVOICE_PREVIEW") ?: true
        mInvoice =
            if (mIsInvoice) InvoiceHelper.obtainSelectInvoice() else EstimatesHelper.obtainSelectEstimate()
        // Every lookup goes through this.view with safe calls, so if the fragment has no view yet,
        // no listener is attached.
        this.view?.findViewById<TextView>(R.id.mTvPreview)?.setOnClickListener {
            preview()
            dismiss()
        }
        // Unlike the other buttons this does not dismiss at once, because exportPDF dismisses
        // inside the permission callback after the user answers.
        this.view?.findViewById<TextView>(R.id.mTvExportPDF)?.setOnClickListener {
            exportPDF()
        }
        this.view?.findViewById<TextView>(R.id.mTvShare)?.setOnClickListener {
            // When the gate returns true the subscription screen opens and no event is posted. The
            // dialog is dismissed in both cases.
            if (SubscribeUtil.toSubsForInvOperate()) {
                start2Subs()
            } else {
                CreateInvoicePDFEvent.post(mInvoice, CreateInvoicePDFEvent.SHARE)
            }
            dismiss()
        }
        this.view?.findViewById<TextView>(R.id.mTvEmail)?.setOnClickListener {
            // Email is not gated by subscription here and only passes the mode on.
            // SendInvoiceActivity then works out the record itself.
            SendInvoiceActivity.start(mContext, mIsInvoice)
            dismiss()
        }
        this.view?.findViewById<TextView>(R.id.mTvPrint)?.setOnClickListener {
            if (SubscribeUtil.toSubsForInvOperate()) {
                start2Subs()
            } else {
                CreateInvoicePDFEvent.post(mInvoice, CreateInvoicePDFEvent.PRINT)
            }
            dismiss()
        }
        this.view?.findViewById<TextView>(R.id.mTvCopy)?.setOnClickListener {
            // Copy is gated twice, by this operate check and again inside copy() by the
            // create-invoice or create-estimate check.
            if (SubscribeUtil.toSubsForInvOperate()) {
                start2Subs()
            } else {
                copy()
            }
            dismiss()
        }
        this.view?.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            dismiss()
        }
    }

    private fun start2Subs() {
        val intent = Intent(mContext, Subscribe2Activity::class.java)
        mContext.startActivity(intent)
    }

    override fun setDialogWidth(): Int {
        // Makes the sheet 16dp narrower than the screen, converted to pixels for the current
        // density.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 16f)
    }

    override fun setDialogHeight(): Int {
        return 0
    }

    override fun setDialogGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * The EXPORT event is posted only when every requested permission is granted. Otherwise a
     * toast is shown, and the dialog closes in both cases.
     */
    private fun exportPDF() {
        //申请权限
        PermissionX.init(this)
            .permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    CreateInvoicePDFEvent.post(mInvoice, CreateInvoicePDFEvent.EXPORT)
                } else {
                    T.showShort("You have denied the necessary permissions")
                }
                dismiss()
            }
    }

    private fun copy() {
        // The create gate is chosen by mode, so an estimate is checked against the estimate quota
        // rather than the invoice quota.
        if (mIsInvoice) {
            if (SubscribeUtil.toSubsForCreateInv()) {
                startActivity(Intent(mContext, Subscribe2Activity::class.java))
                return
            } else {
                InvoiceHelper.copyInvoice(mInvoice)
            }
        } else {
            if (SubscribeUtil.toSubsForCreateEst()) {
                startActivity(Intent(mContext, Subscribe2Activity::class.java))
                return
            } else {
                EstimatesHelper.copyEstimate(mInvoice)
            }
        }
    }

    private fun preview() {
        val model = PreviewModel()
        // The preview type code is "1" for an invoice and "2" for an estimate.
        model.type = if (mIsInvoice) "1" else "2"

        //logo
        model.logo = FileUtils.obtainUriByPath(mContext, mInvoice.businessLogo)?.toString()
        //business
        model.businessName = mInvoice.businessName
        model.businessNumber = mInvoice.businessNumber
        model.businessOwnerName = mInvoice.businessOwnerName
        // Address lines are joined with ", ", and null or empty lines are skipped. If all
        // three are empty, the result is "".
        var businessAddress = ""
        if (!mInvoice.businessAddress1.isNullOrEmpty()) {
            businessAddress += mInvoice.businessAddress1 + ", "
        }
        if (!mInvoice.businessAddress2.isNullOrEmpty()) {
            businessAddress += mInvoice.businessAddress2 + ", "
        }
        if (!mInvoice.businessAddress3.isNullOrEmpty()) {
            businessAddress += mInvoice.businessAddress3 + ", "
        }
        // For example, address1 "A", an empty address2 and address3 "C" build "A, C, ", which
        // trims to "A, C".
        model.businessAddress = businessAddress.removeSuffix(", ")
        model.businessMobile = mInvoice.businessMobile
        model.businessPhone = mInvoice.businessPhone
        model.businessWebsite = mInvoice.businessWebsite
        model.businessEmail = mInvoice.businessEmail

        //invoice
        model.invoiceName =
            if (mIsInvoice) ConfigStorage.obtainInvTitle() else ConfigStorage.obtainEstTitle()
        model.invoiceNo = mInvoice.invNo
        model.invoiceCreateDate = TimeUtils.getFormatTimeStr3(mInvoice.invoiceDate)
        model.invoiceDueDate = TimeUtils.getFormatTimeStr3(mInvoice.invoiceDueOn)
        model.invoicePO = mInvoice.poNum

        //client
        if (mInvoice.clientId != null) {
            // With a null clientId every client field keeps its default. A lookup that returns
            // null leaves the name and contacts null and the address "".
            val client = ClientsHelper.obtainClientById(mInvoice.clientId!!)
            model.clientName = client?.name
            var clientAddress = ""
            if (client != null) {
                if (!client.address1.isNullOrEmpty()) {
                    clientAddress += client.address1 + ", "
                }
                if (!client.address2.isNullOrEmpty()) {
                    clientAddress += client.address2 + ", "
                }
                if (!client.address3.isNullOrEmpty()) {
                    clientAddress += client.address3 + ", "
                }
            }
            model.clientAddress = clientAddress.removeSuffix(", ")
            model.clientEmail = client?.email
            model.clientMobile = client?.mobile
            model.clientPhone = client?.phone
            model.clientFax = client?.fax
        }
        //payment
        if (mIsInvoice) {
            // Payment details are copied only in invoice mode, so an estimate preview carries
            // none.
            model.paymentPaypal = mInvoice.paypalEmail
            model.paymentBank = mInvoice.bankTransfer
            model.paymentOther = mInvoice.paymentOther
            model.paymentPayableTo = mInvoice.checksPayable
        }

        // One Tax object is built up front and reused for every item's tax and for the tax total.
        val tax = obtainTax(mInvoice)
        //list
        val invoiceItems = InvoiceHelper.obtainInvoiceItems(mInvoice)
        if (!invoiceItems.isNullOrEmpty()) {
            val items = ArrayList<PreviewModel.Items>()
            invoiceItems.forEach {
                items.add(PreviewModel.Items().apply {
                    description = it.description
                    rate = StringUtils.double2String2(it.unitCost)
                    qty = it.quantity.toString()
                    // Item discounts get a leading minus sign, so a discount of 5.0 appears with a
                    // minus in front of the formatted amount.
                    discount = "-${StringUtils.double2String2(it.obtainDiscountAmount())}"
                    discountPercentage = "${StringUtils.formatPercentage(it.obtainDiscountPercentage())}%"
                    this.tax = StringUtils.double2String5(tax.obtainTaxItem(it))
                    amount = it.priceStr
                })
            }
            model.items = items
        }
        //attachments
        val photos = InvoiceHelper.obtainInvoicePhotos(mInvoice)
        if (!photos.isNullOrEmpty()) {
            val items = ArrayList<PreviewModel.Attaches>()
            photos.forEach {
                items.add(PreviewModel.Attaches().apply {
                    attachTit = it.description
                    attachDesc = it.details
                    attachSrc = FileUtils.obtainUriByPath(mContext, it.path)?.toString()
                })
            }
            model.attaches = items
        }
        //subTotal
        model.subTotal = StringUtils.double2String2(mInvoice.amount)
        //discount
        model.discount = "-${StringUtils.double2String2(obtainDiscountNum(mInvoice))}"
        //tax
        model.tax = StringUtils.double2String5(tax.obtainTaxTotal(invoiceItems))
        //total
        model.total = StringUtils.double2String2(mInvoice.calAmount)
        //paid
        if (mIsInvoice) {
            model.paid = "-${StringUtils.double2String2(mInvoice.paymentAmount)}"
        }
        //balance due
        val balanceDue = mInvoice.calAmount - mInvoice.paymentAmount
        model.balanceDue = StringUtils.double2String5(balanceDue)
        //sign
        val signUri = FileUtils.obtainUriByPath(mContext, mInvoice.signPath)
        L.i("XXX", "uri: $signUri")
        // A null signature path produces a null URI, so signSrc stays null.
        model.signSrc = signUri?.toString()
        model.signDate = TimeUtils.getFormatTimeStr3(mInvoice.signTime)

        // The finished model is handed to PreviewActivity, which renders it. The dialog is
        // dismissed by the click listener after this returns.
        PreviewActivity.start(mContext, model)
    }

    /**
     * Any discountType other than these two codes yields 0.0. For example, with PERCENTAGE,
     * amount 200.0 and discountNum 10.0 give 20.0.
     */
    private fun obtainDiscountNum(invoice: Invoice): Double {
        var discount = 0.0
        when (invoice.discountType) {
            Invoice.PERCENTAGE -> {
                //percentage
                discount = invoice.amount * invoice.discountNum / 100
            }
            // A flat discount is used exactly as stored and is not compared with the invoice
            // amount.
            Invoice.FLAT_AMOUNT -> {
                //flat amount
                discount = invoice.discountNum
            }
        }
        return discount
    }

    /**
     * Builds a Tax from the invoice's discount, inclusive flag, tax type and rate. The same
     * discount formula feeds both the displayed discount and the tax calculation.
     */
    private fun obtainTax(invoice: Invoice): Tax {
        return Tax().apply {
            discountNum = obtainDiscountNum(invoice)
            inclusive = invoice.taxInclusive
            type = invoice.taxType
            rate = invoice.taxRate
        }
    }
}
