/*
 * Shows a preview of an invoice or estimate and passes the user's actions to a
 * SendInvoicePresenter, which calls back through the IView methods here. initView hands the
 * launching intent to the presenter, which then fills the title bar, the bottom bar and the layout
 * for invoice or estimate. Two WebViews load the same bundled HTML page. When each page finishes
 * loading, a series of javascript: URLs pushes the preview data and the ConfigUtils settings into
 * it. onDestroy tears both WebViews down before the base class finishes.
 */
package com.seldevo.invoice.ui.invoice.send

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.print.PrintManager
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.PrintPDFAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.OnDialogDismissCallback
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.dialog.SendMoreOperateDialog
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.estimstes.addestimates.AddEstimatesActivity
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.invoice.send.payrecord.RecordPaymentActivity
import com.seldevo.invoice.ui.more.design.DesignInvoiceActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.ShareUtil
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_send_invoice.*

import org.json.JSONObject

@ViewInDef(bindLayoutId = R.layout.activity_send_invoice)
class SendInvoiceActivity : BaseActivity(), ISendInvoiceContract.IView {

    companion object {
        /**
         * Puts the invoice-or-estimate choice into the extras under IS_INVOICE; this intent is
         * what initView later passes to the presenter.
         */
        fun start(context: Context, isInvoice: Boolean) {
            val bundle = Bundle().apply {
                putBoolean("IS_INVOICE", isInvoice)
            }
            context.startActivity(Intent(context, SendInvoiceActivity::class.java).apply { putExtras(bundle) })
        }
    }

    /**
     * The presenter is built with this activity as its view when the field initializes, so it
     * exists before initView runs.
     */
    private val mPresenter = SendInvoicePresenter(this)

    /**
     * Holds the context passed to attachBaseContext; print reads it to get the PrintManager and
     * does nothing while it is still null.
     */
    private var primaryBaseContext: Context? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        primaryBaseContext = newBase
    }

    override fun initView() {
        mPresenter.loadPage(mContext, intent)
    }

    /**
     * Each call replaces the earlier click listeners on the right text and the more icon.
     */
    override fun setTitleBar(title: String, editText: String) {
        mTvTitle.text = title
        mTvRightText.text = editText
        mTvRightText.setOnClickListener {
            // Every click handler in this class returns early when ClickUtil.isTooFast is true, so
            // that tap is ignored.
            if (ClickUtil.isTooFast())
                return@setOnClickListener

            mPresenter.btnClick()
        }
        mImageMore.setOnClickListener {

            if (ClickUtil.isTooFast())
                return@setOnClickListener

            mPresenter.moreOperate()
        }
    }

    override fun setViewListener() {
        mImageBack.setOnClickListener {

            if (ClickUtil.isTooFast())
                return@setOnClickListener

            finish()
        }
        mImageDesign.setOnClickListener {

            if (ClickUtil.isTooFast())
                return@setOnClickListener

            mPresenter.design()
        }
        mSendLayout.setOnClickListener {

            if (ClickUtil.isTooFast())
                return@setOnClickListener
            mPresenter.send()
        }
        mBtnMarkAsPaid.setOnClickListener {

            if (ClickUtil.isTooFast())
                return@setOnClickListener
            mPresenter.markAsPaid()
        }
        mBtnRecordPayment.setOnClickListener {
            if (ClickUtil.isTooFast())
                return@setOnClickListener
            mPresenter.recordPayment()
        }
        mBtnMakeInvoice.setOnClickListener {
            if (ClickUtil.isTooFast())
                return@setOnClickListener
            mPresenter.makeInvoice()
        }
    }

    /**
     * Both views show the same preview; only mUsedWebView gets isUsed true, and it is also what
     * the webView property hands to the presenter.
     */
    override fun loadPreview(previewInv: PreviewModel) {
        loadWebView(mUsedWebView, previewInv, true)
        loadWebView(mWebView, previewInv, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebView(webView: WebView, previewInv: PreviewModel, isUsed: Boolean) {

        // JavaScript must be on because onPageFinished drives the page entirely through
        // javascript: URLs.
        webView.settings.javaScriptEnabled = true

        //支持缩放，默认为true。是下面那个的前提。
        webView.settings.setSupportZoom(false)

        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webView.settings.builtInZoomControls = false

        webView.settings.displayZoomControls = true

        //其他细节操作
        webView.settings.loadsImagesAutomatically = true    //支持自动加载图片

        webView.settings.defaultTextEncodingName = "utf-8"    //设置编码格式

        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the view.
        webView.settings.setUseWideViewPort(true)
        webView.settings.setLoadWithOverviewMode(true)
        // No cache, so every load reads the bundled page afresh.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE //设置缓存模式
        webView.settings.setDomStorageEnabled(true) // 开启 DOM storage API 功能

        webView.webViewClient = object : WebViewClient() {
            // The scripts run here rather than right after loadUrl, so they reach the loaded page.
            // They are sent in a fixed order: type, preview data, eyebrow, template, watermark,
            // font color, then language.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val type = previewInv.type
                // For example, a type of 1 becomes javascript:app.setType("1"). String settings
                // are wrapped in double quotes the same way below.
                val typeScript = String.format("javascript:%s(\"%s\")", "app.setType", type)
                webView.loadUrl(typeScript)
                // 调用js中的方法
                val previewJson = Gson().toJson(previewInv)
                val previewObject = JSONObject(previewJson)
                val previewScript = String.format("javascript:%s(%s)", "app.preView", previewObject)
                webView.loadUrl(previewScript)

                val eyebrow = ConfigUtils.obtainEyebrow()
                val eyebrowScript = String.format("javascript:%s(\"%s\")", "app.setEyebrow", eyebrow)
                webView.loadUrl(eyebrowScript)

                val template = ConfigUtils.obtainTemplate()
                val templateScript = String.format("javascript:%s(\"%s\")", "app.setTemplate", template)
                webView.loadUrl(templateScript)

                val watermark = ConfigUtils.obtainWatermark()
                val watermarkScript = String.format("javascript:%s(\"%s\")", "app.setWatermark", watermark)
                webView.loadUrl(watermarkScript)

                val fontColor = ConfigUtils.obtainFontColor()
                val fontColorScript = String.format("javascript:%s(\"%s\")", "app.setFontColor", fontColor)
                webView.loadUrl(fontColorScript)

                val language = ConfigUtils.obtainLanguage()
                val langScript = String.format("javascript:%s(\"%s\")", "app.setLang", language)
                webView.loadUrl(langScript)

                // Only the display view hides the first loading view and shows the bottom bar;
                // mUsedWebView finishing changes nothing on screen.
                if (!isUsed) {
                    mLoadingView?.visibility = View.GONE
                    mBomLayout?.visibility = View.VISIBLE
                }
            }
        }
        // The client is set before this load, so onPageFinished catches the first finish.
        webView.loadUrl("file:///android_asset/dist/index.html")
    }

    /**
     * For invoices the spacer is 305 dp, converted to pixels, compared with 225 dp for estimates.
     * The mark-as-paid label comes from the presenter.
     */
    override fun showInvoiceView(btnText: String) {
        mInvoiceLayout?.visibility = View.VISIBLE
        mEstimateLayout?.visibility = View.GONE
        val params = mEmptyView?.layoutParams
        params?.height = ScreenUtil.dip2px(mContext, 305.0f)
        mEmptyView?.layoutParams = params
        mBtnMarkAsPaid.text = btnText
    }

    override fun showEstimateView() {
        mInvoiceLayout?.visibility = View.GONE
        mEstimateLayout?.visibility = View.VISIBLE
        val params = mEmptyView?.layoutParams
        params?.height = ScreenUtil.dip2px(mContext, 225.0f)
        mEmptyView?.layoutParams = params
    }

    /**
     * The dialog is told whether the document is an invoice so it can offer the matching actions.
     */
    override fun showMoreOperateDialog(isInvoice: Boolean) {
        SendMoreOperateDialog.newInstance(isInvoice).show(supportFragmentManager, "MoreOperate")
    }

    override fun start2InvoiceDesign() {
        startActivity(Intent(mContext, DesignInvoiceActivity::class.java))
    }

    override fun start2EditInvoice() {
        AddInvoiceActivity.start(mContext)
    }

    override fun start2EditEstimate() {
        AddEstimatesActivity.start(mContext)
    }

    override fun start2RecordPayment() {
        startActivity(RecordPaymentActivity::class.java)
    }

    /**
     * The status arrives as a SpannableString, so any styling the presenter applied is kept.
     */
    override fun setBomInfoText(total: String, status: SpannableString) {
        mTvTotal?.text = total
        mTvStatus?.text = status
    }

    /**
     * This loading view is separate from the page loading view hidden in onPageFinished.
     */
    override fun showLoadingView() {
        mLoadingView2?.visibility = View.VISIBLE
    }

    override fun hideLoadingView() {
        mLoadingView2?.visibility = View.GONE
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    /**
     * Gives the presenter mUsedWebView, the view loaded with isUsed true.
     */
    override val webView: WebView get() {
        return mUsedWebView
    }

    override fun showSendConfirm() {
        val title = getString(R.string.SentConfirm)
        val notSent = getString(R.string.NotSent)
        val sent = getString(R.string.Sent)
        // Only the listener after the null argument is set; it tells the presenter the document
        // was sent.
        NormalTipDialog(title, notSent, sent, null, View.OnClickListener {
            mPresenter.sent()
        }).show(supportFragmentManager, "ExitEdit")
    }

    override fun share(invoicePDFPath: String) {
        ShareUtil.shareInvoice(mContext, invoicePDFPath)
    }

    /**
     * Returns without doing anything if the file is missing. The viewer is started from the
     * application context, which is why FLAG_ACTIVITY_NEW_TASK is always added. On Android N and
     * later, read permission on the URI is also granted.
     */
    override fun export(path: String) {
        try {
            if (!FileUtils.exist(path)) {
                return
            }
            val pdfIntent = Intent(Intent.ACTION_VIEW)
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            } else {
                Intent.FLAG_ACTIVITY_NEW_TASK
            }
            pdfIntent.addFlags(flags)
            pdfIntent.setDataAndType(FileUtils.obtainUriByPath(GlobalApp.mContext, path), "application/pdf")
            GlobalApp.mContext.startActivity(pdfIntent)
        } catch (e: Exception) {
            L.w("XXX", "openExcel fail")
        }
    }

    override fun print(path: String) {
        // Uses the context saved in attachBaseContext rather than the activity itself.
        val printContext = primaryBaseContext ?: return
        val printManager = printContext.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // PrintPDFAdapter is given the file path. The job name is the label passed to the print
        // framework, and null means default print attributes.
        printManager.print("InvoicePDFPrintJob", PrintPDFAdapter(path), null)
    }

    override fun finishThis() {
        finish()
    }

    override fun start2Subscribe() {
        startActivity(Intent(mContext, Subscribe2Activity::class.java))
    }

    override fun showRateDialog(close: Boolean) {
        // The callback is attached after show. On dismiss the activity finishes only when close is
        // true.
        val dialog = RateGuideDialog.newInstance()
        dialog.show(supportFragmentManager, "Rate")
        dialog.setCallback(object : OnDialogDismissCallback {
            override fun onDismiss() {
                if (close) {
                    finishThis()
                }
            }
        })
    }

    override fun onDestroy() {
        // Each WebView gets blank content and its history cleared, then is destroyed and removed
        // from its parent, the display view first and mUsedWebView second. super.onDestroy runs
        // last.
        mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mWebView?.clearHistory();
        mWebView?.destroy();
        val webViewParent = mWebView?.parent as ViewGroup
        webViewParent.removeView(mWebView)
        mUsedWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        mUsedWebView?.clearHistory();
        mUsedWebView?.destroy();
        val usedWebViewParent = mUsedWebView?.parent as ViewGroup
        usedWebViewParent.removeView(mUsedWebView)

        super.onDestroy()
    }
}
