/*
 * Declares the contract between a screen's view and its presenter: IView lists the display,
 * navigation and dialog actions a presenter can ask for, and IPresenter lists the user actions and
 * the page-loading entry point a view can forward. EmptyView is a stateless singleton IView whose
 * members do nothing, so a caller holding it can keep calling view methods without effect.
 */
package com.seldevo.invoice.ui.invoice.send

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.webkit.WebView
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface ISendInvoiceContract {

    /**
     * Extending IMvpView brings in getMvpControl, which every implementation must supply, as
     * EmptyView does.
     */
    interface IView : IMvpView {
        fun start2InvoiceDesign()

        fun setViewListener()

        fun start2RecordPayment()

        fun loadPreview(previewInv: PreviewModel)

        fun print(path: String)

        fun share(invoicePDFPath: String)

        fun export(dest: String)

        fun finishThis()

        fun showLoad()

        fun hideLoad()

        fun showInvoiceView(btnText: String)

        fun setBomInfoText(total: String, status: SpannableString)

        fun showEstimateView()

        fun setTitleBar(title: String, editText: String)

        fun start2EditEstimate()

        fun showMoreOperateDialog(isInvoice: Boolean)

        /**
         * Nullable, so callers must handle a view that has no WebView; EmptyView returns null
         * here.
         */
        val webView: WebView?

        fun start2EditInvoice()

        fun showSendConfirm()

        fun showRateDialog(close: Boolean)

        fun showLoadingView()

        fun hideLoadingView()

        fun start2Subscribe()
    }

    interface IPresenter : ILifeCircle {
        fun design()

        fun send()

        fun sent()

        fun recordPayment()

        /**
         * The intent may be null, so an implementation has to cope with a page opened without one.
         */
        fun loadPage(context: Context, intent: Intent?)

        fun makeInvoice()

        fun btnClick()

        fun moreOperate()

        fun markAsPaid()
    }

    /**
     * Each unit-returning override has an empty body, so calls here change no state and show
     * nothing.
     */
    object EmptyView : IView {
        override fun export(dest: String) {}

        override fun setTitleBar(title: String, editText: String) {}

        override fun start2InvoiceDesign() {}

        override fun setBomInfoText(total: String, status: SpannableString) {}

        override fun start2RecordPayment() {}

        override fun showLoadingView() {}

        override fun showInvoiceView(btnText: String) {}

        override fun showRateDialog(close: Boolean) {}

        override fun showMoreOperateDialog(isInvoice: Boolean) {}

        override fun setViewListener() {}

        override val webView: WebView?
            get() = null

        /**
         * Builds a fresh MvpControl on every call, so nothing registered on one result is seen by
         * the next.
         */
        override fun getMvpControl(): MvpControl = MvpControl()

        override fun start2EditEstimate() {}

        override fun start2Subscribe() {}

        override fun finishThis() {}

        override fun hideLoadingView() {}

        override fun loadPreview(previewInv: PreviewModel) {}

        override fun start2EditInvoice() {}

        override fun showEstimateView() {}

        override fun showSendConfirm() {}

        override fun showLoad() {}

        override fun share(invoicePDFPath: String) {}

        override fun print(path: String) {}

        override fun hideLoad() {}
    }
}
