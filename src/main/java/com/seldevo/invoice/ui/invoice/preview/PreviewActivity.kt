/*
 * Renders an invoice preview by loading a bundled HTML page into a WebView and feeding it data
 * through JavaScript calls. The PreviewModel arrives as a serializable intent extra set by start.
 * Once the page has loaded, several values are each sent as a separate call to a function on the
 * page's app object, in this order: the type, the invoice as JSON, then the eyebrow, template,
 * watermark, font colour and language from ConfigUtils. On destroy the WebView is emptied,
 * detached and destroyed.
 */
package com.seldevo.invoice.ui.invoice.preview

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.utils.ConfigUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_preview.*
import org.json.JSONObject

/**
 * 预览账单
 */

@ViewInDef(bindLayoutId = R.layout.activity_preview)
class PreviewActivity : BaseActivity() {

    private lateinit var mInvoice: PreviewModel

    companion object {
        fun start(context: Context, invoice: PreviewModel) {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("INVOICE_PREVIEW", invoice)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // A missing extra yields a default PreviewModel, so the lateinit field is set before
        // onPageFinished reads it.
        mInvoice = intent.getSerializableExtra("INVOICE_PREVIEW") as PreviewModel? ?: PreviewModel()

        val title = getString(R.string.Preview)
        initTitleBar(title)

        // JavaScript must be on for the javascript: URLs in onPageFinished to run. The wide
        // viewport with overview mode fits the page to the screen width, and zoom works by pinch
        // with the on-screen buttons hidden.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.displayZoomControls = false
        mWebView.settings.loadsImagesAutomatically = true
        mWebView.settings.defaultTextEncodingName = "utf-8"
        mWebView.settings.useWideViewPort = true
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE// 不使用缓存
        mWebView.settings.domStorageEnabled = true// DOM存储
        mWebView.webViewClient = object : WebViewClient() {
            // The calls wait for onPageFinished because the app functions only exist once
            // index.html has loaded.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // 设置类型
                val type = mInvoice.type
                // Each string value is wrapped in double quotes, so a type of invoice becomes
                // javascript:app.setType("invoice").
                val typeUrl = String.format("javascript:%s(\"%s\")", "app.setType", type)
                mWebView.loadUrl(typeUrl)

                // 设置预览的数据
                val gson = Gson()
                val text = gson.toJson(mInvoice)
                // Re-parsing the Gson output into a JSONObject and formatting it with %s inserts
                // its JSON text unquoted, so the page receives an object rather than a string.
                val jsonObject = JSONObject(text)
                val json = String.format("javascript:%s(%s)", "app.preView", jsonObject)
                mWebView.loadUrl(json)

                // 设置眉题
                val eyebrow = ConfigUtils.obtainEyebrow()
                val eyebrowUrl = String.format("javascript:%s(\"%s\")", "app.setEyebrow", eyebrow)
                mWebView.loadUrl(eyebrowUrl)

                // 设置模板
                val template = ConfigUtils.obtainTemplate()
                val templateUrl = String.format("javascript:%s(\"%s\")", "app.setTemplate", template)
                mWebView.loadUrl(templateUrl)

                // 设置水印
                val watermark = ConfigUtils.obtainWatermark()
                val watermarkUrl = String.format("javascript:%s(\"%s\")", "app.setWatermark", watermark)
                mWebView.loadUrl(watermarkUrl)

                // 设置字体颜色
                val fontColor = ConfigUtils.obtainFontColor()
                val fontColorUrl = String.format("javascript:%s(\"%s\")", "app.setFontColor", fontColor)
                mWebView.loadUrl(fontColorUrl)

                // 设置语言
                val language = ConfigUtils.obtainLanguage()
                val languageUrl = String.format("javascript:%s(\"%s\")", "app.setLang", language)
                mWebView.loadUrl(languageUrl)
            }
        }
        // Starts loading the page; the calls in onPageFinished run once it finishes.
        mWebView.loadUrl("file:///android_asset/dist/index.html")
    }

    override fun onDestroy() {
        // Loading empty content first unloads the preview page; the WebView leaves its parent
        // before it is destroyed.
        mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        mWebView?.clearHistory()
        (mWebView?.parent as? ViewGroup)?.removeView(mWebView)
        mWebView?.destroy()
        super.onDestroy()
    }
}
