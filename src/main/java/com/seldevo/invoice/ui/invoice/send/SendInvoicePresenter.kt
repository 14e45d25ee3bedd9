/*
 * Drives the invoice and estimate preview screen: it loads the selected record, builds a
 * PreviewModel from it and its client, items and photos, and hands that model to the view to
 * render in a WebView. Sending, sharing, exporting and printing first write that WebView to a PDF
 * file through H52PdfTask, then continue on the main dispatcher once writing finishes. Flags set
 * before the user leaves the screen are read in onResume, so reloads, rate dialogs and the send
 * confirmation happen on return. loadPage must run before any other call, because it sets the
 * lateinit context and invoice and registers for SendInvoicePDFEvent until onDestroy unregisters.
 */
package com.seldevo.invoice.ui.invoice.send

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.callback.H52PdfCallback
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.SendInvoicePDFEvent
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.H52PdfTask
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendInvoicePresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<ISendInvoiceContract.IView>(iMvpView),
    ISendInvoiceContract.IPresenter {

    override fun getEmptyView(): ISendInvoiceContract.IView {
        return ISendInvoiceContract.EmptyView
    }

    /**
     * Both are set only by loadPage; touching either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private lateinit var mInvoice: Invoice

    // 分享PDF
    private var mShareInvoice = false

    // 发送邮件
    private var mReceiveEmail: String? = null

    // 是否需要重新加载数据
    private var mNeedReload = false

    // 展示发送邮件对话框
    private var mShowSendConfirm = false

    /** 加载页面 */
    override fun loadPage(context: Context, intent: Intent?) {
        // The check keeps a repeated loadPage from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        mContext = context
        // With an intent, IS_INVOICE (default true) picks the selected invoice or the selected
        // estimate; without an intent a new empty Invoice() is used.
        mInvoice = if (intent != null) {
            val isInvoice = intent.getBooleanExtra("IS_INVOICE", true)
            if (isInvoice) InvoiceHelper.obtainSelectInvoice() else EstimatesHelper.obtainSelectEstimate()
        } else {
            Invoice()
        }

        // Title and footer come first, then listeners, then the preview, which also chooses the
        // invoice or estimate button layout.
        setTitle()
        setBomInfoText()
        getView().setViewListener()
        loadPreview()
    }

    /** 编辑Invoice */
    override fun btnClick() {
        // Set before leaving so that onResume rebuilds title, footer and preview with whatever the
        // editor changed.
        mNeedReload = true
        if (mInvoice.type == Invoice.INVOICE) {
            getView().start2EditInvoice()
        } else {
            getView().start2EditEstimate()
        }
    }

    /** 更多操作 */
    override fun moreOperate() {
        getView().showMoreOperateDialog(mInvoice.type == Invoice.INVOICE)
    }

    /** 发送 */
    override fun send() {
        // When the subscription check says so, the user is sent to subscribe and no PDF is
        // written.
        if (SubscribeUtil.toSubsForInvOperate()) {
            start2Subs()
            return
        }

        // The recipient is taken only when clientId is positive, the client exists and its email
        // is non-empty; otherwise mReceiveEmail keeps its earlier value, null at first.
        mInvoice.clientId?.let { clientId ->
            if (clientId > 0) ClientsHelper.obtainClientById(clientId)?.let { client ->
                if (!client.email.isNullOrEmpty()) {
                    mReceiveEmail = client.email
                    L.d("XXX", "接收邮件的邮箱地址: $mReceiveEmail")
                }
            }
        }

        getView().showLoad()

        val invoiceId = mInvoice.invoiceId
        val webView = getView().webView
        // The path depends only on invoiceId, so this flow and h52Pdf write the same file for one
        // invoice.
        val pdfPath = FileUtils.obtainInvoicePDFPath(invoiceId)
        
        H52PdfTask().webViewToPdf(webView, pdfPath, object : H52PdfCallback() {
            override fun onWriteFinished() {
                // The write callback is not assumed to be on the main thread, so hiding the loader
                // and starting the email intent are moved to Dispatchers.Main.
                CoroutineScope(Dispatchers.Main).launch {
                    getView().hideLoad()
                    sendEmail(pdfPath)
                }
            }
        })
    }

    private fun start2Subs() {
        getView().start2Subscribe()
    }

    /** 设计Invoice */
    override fun design() {
        mNeedReload = true
        getView().start2InvoiceDesign()
    }

    /** 标记支付 */
    override fun markAsPaid() {
        // Works as a toggle: a PAID invoice becomes unpaid and any other status becomes paid, then
        // reload redraws the button label and the footer status.
        if (mInvoice.status == Invoice.PAID) {
            InvoiceHelper.makeUnpaid(mInvoice)
        } else {
            InvoiceHelper.makePaid(mInvoice)
        }
        reload()
    }

    /** 记录支付 */
    override fun recordPayment() {
        mNeedReload = true
        getView().start2RecordPayment()
    }

    /** 发票制作 */
    override fun makeInvoice() {
        if (SubscribeUtil.toSubsForEst2Inv()) {
            getView().start2Subscribe()
            return
        }

        // After the conversion the presenter switches to what InvoiceHelper.obtainSelectInvoice()
        // returns, so title, footer and preview are rebuilt for that record.
        EstimatesHelper.makeInvoice(mInvoice)
        mInvoice = InvoiceHelper.obtainSelectInvoice()
        reload()
    }

    /** 将信息标记为已发送 */
    override fun sent() {
        // Saved before the update event is posted, so screens that reload on the event see the
        // sent flag.
        mInvoice.isSend = true
        mInvoice.save()

        if (mInvoice.type == Invoice.INVOICE) {
            UpdateInvoiceEvent.post()
        } else {
            UpdateEstimateEvent.post()
        }

        // Either the rate dialog is shown, with true here while onResume passes false after a
        // share, or the screen closes.
        if (RateGuideUtil.isShowShareAndSendRate()) {
            getView().showRateDialog(true)
        } else {
            getView().finishThis()
        }
    }

    private fun reload() {
        // Redraws in the same order as loadPage, without re-adding listeners; the loading view is
        // hidden after a fixed 1000 ms on the main looper, not when the preview finishes loading.
        getView().showLoadingView()
        setTitle()
        setBomInfoText()
        loadPreview()

        Handler(Looper.getMainLooper()).postDelayed(
            { getView().hideLoadingView() },
            1000
        )
    }

    private fun setTitle() {
        // A missing number gives an empty title rather than the text null.
        val invNo = mInvoice.invNo ?: ""
        getView().setTitleBar(invNo, "Edit")
    }

    private fun setBomInfoText() {
        // The footer shows calAmount with two decimals next to a status string resolved through
        // mContext.
        val total = StringUtils.double2String2(mInvoice.calAmount)
        val status = mInvoice.obtainStatusStr(mContext)
        getView().setBomInfoText(total, status)
    }

    override fun onResume() {
        // Set by edit, design and record payment; cleared after one reload so later resumes do not
        // redraw again.
        if (mNeedReload) {
            reload()
            mNeedReload = false
        }

        // Set by share(); consumed once so the rate dialog can show only on the first return from
        // the share target.
        if (mShareInvoice) {
            mShareInvoice = false
            if (RateGuideUtil.isShowShareAndSendRate()) {
                getView().showRateDialog(false)
            }
        }

        // Set by sendEmail after the chooser opens, so the confirmation appears when the user
        // comes back from the mail app.
        if (mShowSendConfirm) {
            getView().showSendConfirm()
            mShowSendConfirm = false
        }
    }

    private fun loadPreview() {
        val model = obtainPreviewModel(mInvoice)
        getView().loadPreview(model)

        if (mInvoice.type == Invoice.INVOICE) {
            // The label mirrors markAsPaid: a PAID invoice offers unpaid, anything else offers
            // paid; estimates get their own layout without it.
            val btnName = if (mInvoice.status == Invoice.PAID) {
                mContext.resources.getString(R.string.MarkAsUnpaid)
            } else {
                mContext.resources.getString(R.string.MarkAsPaid)
            }
            getView().showInvoiceView(btnName)
        } else {
            getView().showEstimateView()
        }
    }

    /**
     * Called from send once the PDF is written; it relies on mReceiveEmail chosen there, which may
     * be null.
     */
    fun sendEmail(pdfPath: String) {
        // 收件人邮箱
        val tos = arrayOf(mReceiveEmail)
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:$mReceiveEmail")
        intent.putExtra(Intent.EXTRA_EMAIL, tos)
        val subject = if (mInvoice.type == Invoice.INVOICE) {
            mContext.resources.getString(R.string.InvoiceDetails)
        } else {
            mContext.resources.getString(R.string.EstimatesDetails)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The body comes from the stored email message setting, and the PDF goes in as a content
        // URI built by FileUtils from the path.
        intent.putExtra(Intent.EXTRA_TEXT, ConfigStorage.obtainEmailMessage())
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.obtainUriByPath(mContext, pdfPath))
        intent.type = "application/pdf"
        // This second assignment replaces the first, so the intent carries message/rfc822 as its
        // type.
        intent.type = "message/rfc822"
        val chooser = Intent.createChooser(intent, "Choose Email Client")
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(chooser)

        // Read in onResume to show the send confirmation after the mail app returns.
        mShowSendConfirm = true
    }

    /**
     * Flattens the record into strings for the preview page; type is "1" for an invoice and "2"
     * for an estimate, and later sections also branch on the record type.
     */
    private fun obtainPreviewModel(invoice: Invoice): PreviewModel {
        val model =PreviewModel()
        if (invoice.type == Invoice.INVOICE) {
            model.type = "1"
        } else {
            model.type = "2"
        }

        // 基础模块
        val logoUri = FileUtils.obtainUriByPath(GlobalApp.mContext, invoice.businessLogo)
        // Left null when no URI is returned for the logo path.
        model.logo = logoUri?.toString()
        model.businessName = invoice.businessName
        model.businessNumber = invoice.businessNumber
        model.businessOwnerName = invoice.businessOwnerName
        var address = ""
        // Null or empty parts are skipped and the rest are joined with ", ", so "A", null, "B"
        // gives "A, B".
        if (!invoice.businessAddress1.isNullOrEmpty()) address += invoice.businessAddress1 + ", "
        if (!invoice.businessAddress2.isNullOrEmpty()) address += invoice.businessAddress2 + ", "
        if (!invoice.businessAddress3.isNullOrEmpty()) address += invoice.businessAddress3 + ", "
        model.businessAddress = address.removeSuffix(", ")
        model.businessMobile = invoice.businessMobile
        model.businessPhone = invoice.businessPhone
        model.businessWebsite = invoice.businessWebsite
        model.businessEmail = invoice.businessEmail

        // Invoice From模块
        model.invoiceName = if (invoice.type == Invoice.INVOICE) ConfigStorage.obtainInvTitle() else ConfigStorage.obtainEstTitle()
        model.invoiceNo = invoice.invNo
        // Creation and due dates both use getFormatTimeStr3, as the signature date does below.
        model.invoiceCreateDate = TimeUtils.getFormatTimeStr3(invoice.invoiceDate)
        model.invoiceDueDate = TimeUtils.getFormatTimeStr3(invoice.invoiceDueOn)
        model.invoicePO = invoice.poNum

        // client模块
        invoice.clientId?.let { clientId ->
            if (clientId > 0) {
                // The name comes from the invoice itself, while address and contacts come from the
                // client record and stay null if it is not found; the address is joined the same
                // way as the business address.
                val client = ClientsHelper.obtainClientById(clientId)
                model.clientName = invoice.clientName
                var clientAddress = ""
                if (client != null) {
                    if (!client.address1.isNullOrEmpty()) clientAddress += client.address1 + ", "
                    if (!client.address2.isNullOrEmpty()) clientAddress += client.address2 + ", "
                    if (!client.address3.isNullOrEmpty()) clientAddress += client.address3 + ", "
                }
                model.clientAddress = clientAddress.removeSuffix(", ")
                model.clientEmail = client?.email
                model.clientMobile = client?.mobile
                model.clientPhone = client?.phone
                model.clientFax = client?.fax
            }
        }

        // 税费模块
        val tax = Tax()
        tax.rate = invoice.taxRate
        tax.label = invoice.taxLabel
        tax.type = invoice.taxType
        tax.inclusive = invoice.taxInclusive
        // Takes the result of obtainDiscountNum, so a 15 percent discount on amount 200 gives the
        // tax object 30.0.
        tax.discountNum = obtainDiscountNum(invoice)
        
        // 明细模块
        val items = InvoiceHelper.obtainInvoiceItems(invoice)
        // Items and attaches stay unset when the lists are null or empty.
        if (!items.isNullOrEmpty()) {
            val itemsModels = ArrayList<PreviewModel.Items>()
            items.forEach { 
                val itemModel = PreviewModel.Items()
                itemModel.description = it.description
                itemModel.rate = StringUtils.double2String2(it.unitCost)
                itemModel.qty = "${it.quantity}"
                // Each discount is shown negated, and the percentage gets a trailing "%"; item tax
                // uses double2String5 rather than two decimals.
                itemModel.discount = "-" + StringUtils.double2String2(it.obtainDiscountAmount())
                itemModel.discountPercentage = StringUtils.formatPercentage(it.obtainDiscountPercentage()) + "%"
                itemModel.tax = StringUtils.double2String5(tax.obtainTaxItem(it))
                itemModel.amount = it.priceStr
                itemsModels.add(itemModel)
            }
            model.items = itemsModels
        }

        // 文件 模块
        val photos = InvoiceHelper.obtainInvoicePhotos(invoice)
        if (!photos.isNullOrEmpty()) {
            val attachesModels = ArrayList<PreviewModel.Attaches>()
            photos.forEach {
                val attach = PreviewModel.Attaches()
                attach.attachTit = it.description
                attach.attachDesc = it.details
                attach.attachSrc = FileUtils.obtainUriByPath(GlobalApp.mContext, it.path)?.toString()
                attachesModels.add(attach)
            }
            model.attaches = attachesModels
        }

        // 计算相关
        if (invoice.type == Invoice.INVOICE) {
            // For invoices, discount and paid are shown with a leading minus and balanceDue is
            // calAmount minus paymentAmount, so 120 with 50 paid gives 70 formatted by
            // double2String5.
            model.subTotal = StringUtils.double2String2(invoice.amount)
            model.discount = "-" + StringUtils.double2String2(obtainDiscountNum(invoice))
            model.tax = StringUtils.double2String5(tax.obtainTaxTotal(items))
            model.total = StringUtils.double2String2(invoice.calAmount)
            model.paid = "-" + StringUtils.double2String2(invoice.paymentAmount)
            model.balanceDue = StringUtils.double2String5(invoice.calAmount - invoice.paymentAmount)
            model.paymentPaypal =invoice.paypalEmail
            model.paymentBank =invoice.bankTransfer
            model.paymentOther =invoice.paymentOther
            model.paymentPayableTo =invoice.checksPayable
        } else {
            // Estimates show the discount without a minus, tax as text from obtainNumText and
            // balanceDue equal to the total, since no payments apply.
            model.subTotal = StringUtils.double2String2(invoice.amount)
            model.discount = StringUtils.double2String2(obtainDiscountNum(invoice))
            model.tax = tax.obtainNumText(GlobalApp.mContext, items)
            model.total = StringUtils.double2String2(invoice.calAmount)
            model.balanceDue = StringUtils.double2String2(invoice.calAmount)
        }

        // 签名相关
        val signUri = FileUtils.obtainUriByPath(GlobalApp.mContext, invoice.signPath)
        L.i("XXX", "uri: $signUri")
        // Left null when no URI is returned for the signature path.
        model.signSrc = signUri?.toString()
        model.signDate = TimeUtils.getFormatTimeStr3(invoice.signTime)

        return model
    }

    /**
     * A fixed-amount discount (FLAT_AMOUNT) returns discountNum as it is. A percentage
     * (PERCENTAGE) is taken of amount; for example amount 200 and discountNum 15 give 30.0. Any
     * other type gives 0.0.
     */
    private fun obtainDiscountNum(invoice: Invoice): Double {
        return when (invoice.discountType) {
            Invoice.FLAT_AMOUNT -> invoice.discountNum
            Invoice.PERCENTAGE -> invoice.amount * invoice.discountNum / 100
            else -> 0.0
        }
    }

    /**
     * ==========================================================================================
     *                                       保存PDF
     * =========================================================================================
     */

    private var mNext = 0
    /**
     * mNext holds the follow-up chosen by the last SendInvoicePDFEvent, and mInvoiceId names the
     * PDF file; each new event overwrites them.
     */
    private var mInvNo: String? = null
    private var mInvoiceId: String? = null

    /**
     * Runs on the main thread and ignores events that carry no invoice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handlerSendInvoicePDFEvent(event: SendInvoicePDFEvent) {
        if (event.mInvoice == null) return
        mNext = event.next
        mInvNo = event.mInvoice?.invNo
        mInvoiceId = event.mInvoice?.invoiceId
        h52Pdf()
    }

    private fun h52Pdf() {
        getView().showLoad()
        val pdfPath = FileUtils.obtainInvoicePDFPath(mInvoiceId)
        // Renders the current WebView, so the PDF matches what the preview shows at that moment.
        H52PdfTask().webViewToPdf(getView().webView, pdfPath, object : H52PdfCallback() {
            override fun onWriteFinished() {
                CoroutineScope(Dispatchers.Main).launch { finishCreatePDF() }
            }
        })
    }

    fun finishCreatePDF() {
        getView().hideLoad()
        // Only SHARE, EXPORT and PRINT act; any other value just hides the loader.
        when (mNext) {
            SendInvoicePDFEvent.SHARE -> {
                share()
            }
            SendInvoicePDFEvent.EXPORT -> {
                export()
            }
            SendInvoicePDFEvent.PRINT -> {
                print()
            }
        }
    }

    private fun share() {
        // Lets onResume offer the rate dialog after the user returns from sharing.
        mShareInvoice = true
        val pdfPath =  FileUtils.obtainInvoicePDFPath(mInvoiceId ?: "0")
        getView().share(pdfPath)
    }

    private fun export() {
        val pdfPath =  FileUtils.obtainInvoicePDFPath(mInvoiceId ?: "")
        getView().export(pdfPath)
    }

    private fun print() {
        val pdfPath =  FileUtils.obtainInvoicePDFPath(mInvoiceId)
        getView().print(pdfPath)
    }

    /**
     * =========================================================================================
     *                                       注销
     * =========================================================================================
     */

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering PDF events to a
        // presenter whose view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
