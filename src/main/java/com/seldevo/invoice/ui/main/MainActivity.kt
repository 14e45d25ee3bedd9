/*
 * Hosts the main tabbed screen and turns an invoice into a PDF that is then shared, opened or
 * printed. A CreateInvoicePDFEvent stores the requested action and the invoice ids, then asks the
 * presenter to build the PDF. The presenter calls back into loadWebView, which renders the invoice
 * in a local HTML page and hands that WebView to the presenter's h52Pdf. The presenter then calls
 * finishCreatePDF, which uses the stored action. Tab switches go through the presenter, which
 * calls the add, show and hide fragment methods here.
 */
package com.seldevo.invoice.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.print.PrintManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.PrintPDFAdapter
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.event.CreateInvoicePDFEvent
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.ui.more.subscribe.subs3.Subscribe3Activity
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.ShareUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.contracts.MainTab
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject

@ViewInDef(bindLayoutId = R.layout.activity_main)
class MainActivity : BaseActivity(), IMainContract.IView{

    /**
     * Captured in attachBaseContext so print() can reach the print service; it stays null until
     * that call has run.
     */
    private var primaryBaseContext: Context? = null
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        primaryBaseContext = newBase
    }

    /**
     * Action code copied from the last PDF event; finishCreatePDF reads it after the PDF is built.
     */
    private var mNext = 0
    private var mInvoiceId: String? = null
    private var mInvNo: String? = null
    /**
     * Set by share() and cleared in onResume, so the rate prompt is checked only once after
     * returning from each share.
     */
    private var mShareInvoice = false
    val mPresenter = MainPresenter(this)

    override fun initView() {
        mPresenter.loadPage()
        rgMainTab.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == mPresenter.getCurrentCheckedId()) return@setOnCheckedChangeListener
            when (checkedId) {
                R.id.rbInvoice -> mPresenter.replaceFragment(MainTab.INVOICE)
                R.id.rbEstimates -> mPresenter.replaceFragment(MainTab.ESTIMATES)
                R.id.rbClients -> mPresenter.replaceFragment(MainTab.CLIENTS)
                R.id.rbReports -> mPresenter.replaceFragment(MainTab.REPORTS)
                R.id.rbMore -> mPresenter.replaceFragment(MainTab.MORE)
            }
        }
        // Runs after the listener is set up, so the subscription screen can open on top of the
        // main tabs.
        start2Subscribe()
    }

    @SuppressLint("CheckResult")
    override fun handlerEvent() {
        CreateInvoicePDFEvent.mCreatePDFEvent
                .observe(this, Observer {
                    // Events without an invoice are ignored, so the later !! cannot fail and the
                    // stored fields keep their old values.
                    if (it.mInvoice == null) return@Observer
                    // These fields must be set before createInvoicePDF, because finishCreatePDF
                    // and the share, export and print helpers read them.
                    this.mNext = it.next
                    this.mInvNo = it.mInvoice?.invNo
                    this.mInvoiceId = it.mInvoice?.invoiceId
                    mPresenter.createInvoicePDF(it.mInvoice!!)
                })
    }

    /**
     * Each fragment transaction commits allowing state loss, so it does not throw if it runs after
     * the activity state is saved.
     */
    override fun hideFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
    }

    override fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss()
    }

    override fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .add(R.id.flContent, fragment)
                .commitAllowingStateLoss()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadWebView(preview: PreviewModel, invoiceId: String?) {
        showLoading()
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.displayZoomControls = false
        mWebView.settings.loadsImagesAutomatically = true
        mWebView.settings.defaultTextEncodingName = "utf-8"
        mWebView.settings.useWideViewPort = true
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.settings.domStorageEnabled = true
        // Settings must be applied into the page only after it finishes loading, so every app.*
        // call is made in onPageFinished.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // With a type of INVOICE, this produces javascript:app.setType("INVOICE").
                var js = "javascript:%s(\"%s\")".format("app.setType", preview.type)
                mWebView.loadUrl(js)
                // The preview is converted to JSON by Gson and placed without quotes, so the page
                // gets an object literal and not a string.
                js = "javascript:%s(%s)".format("app.preView", JSONObject(Gson().toJson(preview)))
                mWebView.loadUrl(js)
                js = "javascript:%s(\"%s\")".format("app.setEyebrow", ConfigUtils.obtainEyebrow())
                mWebView.loadUrl(js)
                js = "javascript:%s(\"%s\")".format("app.setTemplate", ConfigUtils.obtainTemplate())
                mWebView.loadUrl(js)
                js = "javascript:%s(\"%s\")".format("app.setWatermark", ConfigUtils.obtainWatermark())
                mWebView.loadUrl(js)
                js = "javascript:%s(\"%s\")".format("app.setFontColor", ConfigUtils.obtainFontColor())
                mWebView.loadUrl(js)
                js = "javascript:%s(\"%s\")".format("app.setLang", ConfigUtils.obtainLanguage())
                mWebView.loadUrl(js)
                // The one-second delay gives the page time to apply the injected calls before the
                // presenter converts the WebView to a PDF.
                mWebView.postDelayed({
                    mPresenter.h52Pdf(mWebView, invoiceId)
                }, 1_000)
            }
        }
        mWebView.loadUrl("file:///android_asset/dist/index.html")
    }

    override fun finishCreatePDF() {
        hideLoading()
        // Any action code other than SHARE, EXPORT or PRINT only hides the loading indicator.
        when (mNext) {
            CreateInvoicePDFEvent.SHARE -> share()
            CreateInvoicePDFEvent.EXPORT -> export()
            CreateInvoicePDFEvent.PRINT -> print()
        }
    }

    private fun share() {
        mShareInvoice = true
        // A null id falls back to "0" here, while export() falls back to an empty string and
        // print() passes the null through.
        val filePath = FileUtils.obtainInvoicePDFPath(mInvoiceId ?: "0")
        ShareUtil.shareInvoice(mContext, filePath)
    }

    private fun export() {
        val filePath = FileUtils.obtainInvoicePDFPath(mInvoiceId ?: "")
        try {
            // If the PDF file does not exist, export does nothing and shows no message.
            if (!FileUtils.exist(filePath)) return
            val intent = Intent(Intent.ACTION_VIEW)
            // On API 24 and above, the viewer app also gets read access to the content URI;
            // FLAG_ACTIVITY_NEW_TASK is added on every API level.
            val flags = if (Build.VERSION.SDK_INT >= 24) Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK else Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(flags)
            intent.setDataAndType(FileUtils.obtainUriByPath(GlobalApp.mContext, filePath), "application/pdf")
            GlobalApp.mContext.startActivity(intent)
        } catch (e: Exception) {
            // Any failure while resolving the URI or starting the viewer is only logged.
            L.w("XXX", "openExcel fail")
        }
    }

    private fun print() {
        if (primaryBaseContext == null) return
        val filePath = FileUtils.obtainInvoicePDFPath(mInvoiceId)
        // The result of getSystemService is cast directly to PrintManager.
        val printManager = primaryBaseContext?.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = "InvoicePDFPrintJob"
        val printAdapter = PrintPDFAdapter(filePath)
        printManager.print(jobName, printAdapter, null)
    }

    private fun start2Subscribe() {
        // Subscribed users never see the subscription screen from this entry point.
        if (SubscribeUtil.isSubscribe()) return
        if (intent?.getBooleanExtra("GOTO_SUBS", false) != true) return
        // A missing START_SUBS_TYPE extra counts as 1 and opens Subscribe2Activity, and any other
        // value opens Subscribe3Activity.
        if ((intent?.getIntExtra("START_SUBS_TYPE", 1) ?: 1) == 1) {
            startActivity(Subscribe2Activity::class.java)
        } else {
            startActivity(Subscribe3Activity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        L.d("XXX", "Main onResume")
        if (mShareInvoice) {
            mShareInvoice = false
            // RateGuideUtil decides whether the rate dialog appears after a share.
            if (RateGuideUtil.isShowShareAndSendRate()) {
                RateGuideDialog.newInstance().show(supportFragmentManager, "Rate")
            }
        }
    }

    override fun onDestroy() {
        // The helpers are released before super.onDestroy, and then the whole app process is
        // killed, not only this activity.
        ClientsHelper.recycle()
        ItemHelper.recycle()
        InvoiceHelper.recycler()
        super.onDestroy()
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
