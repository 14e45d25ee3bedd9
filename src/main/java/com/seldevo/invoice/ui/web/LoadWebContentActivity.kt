/*
 * Opens the URL passed in the launching intent in the layout's web view, with JavaScript, DOM
 * storage, wide viewport, zoom without on-screen controls and no caching. The companion's load
 * writes the address under the "WEB_URL" extra, and initView reads that same key, so the two must
 * change together. Page progress drives the progress bar, and onDestroy blanks, clears and
 * destroys the view before detaching it.
 */
package com.seldevo.invoice.ui.web

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.widget.CustomWebView

import kotlinx.android.synthetic.main.activity_load_web_content.*

@ViewInDef(bindLayoutId = R.layout.activity_load_web_content)
class LoadWebContentActivity : BaseActivity() {
    companion object {
        /**
         * The URL travels as the "WEB_URL" string extra that initView reads back.
         */
        fun load(context: Context, url: String) {
            val intent = Intent(context, LoadWebContentActivity::class.java)
            intent.putExtra("WEB_URL", url)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // A missing extra becomes an empty string, so loadUrl still receives a non-null value.
        val webUrl = intent.getStringExtra("WEB_URL") ?: ""

        mWebView.settings.javaScriptEnabled = true          // 是否允许执行JS
        mWebView.settings.setSupportZoom(true)              // 是否允许支持缩放
        mWebView.settings.builtInZoomControls = false       // 是否使用内置缩放控件
        mWebView.settings.displayZoomControls = false       // 是否显示缩放按钮
        mWebView.settings.loadsImagesAutomatically = true   // 图片资源的加载情况
        mWebView.settings.defaultTextEncodingName = "utf-8"  // 编码格式
        mWebView.settings.useWideViewPort = true            // 设置是否使用WideViewPort
        mWebView.settings.loadWithOverviewMode = true       // WebView 全屏体验
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of reusing cached
        // copies.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE // 缓存

        // DOM 存储
        mWebView.settings.domStorageEnabled = true

        // 设置webView 的WebClient
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        // 设置webView 的ChromeClient，也是对网页进度的监听方法
        mWebView.webChromeClient = object : WebChromeClient() {
            // For example, at 40 the bar is shown and set to 40, and at 100 it is hidden. The bar
            // is found by id on each call, and the safe calls skip it if the layout has none.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // 页面加载完成，加载界面消失
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.mProgressBar)?.visibility = View.GONE
                }
                else {
                    // 加载完成前，加载框显示并更新进度
                    findViewById<ProgressBar>(R.id.mProgressBar)?.visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.mProgressBar)?.progress = newProgress
                }
            }
        }

        // 加载URL
        mWebView.loadUrl(webUrl)
    }

    override fun onDestroy() {
        // Loading empty HTML first replaces the current page. History is cleared and the view
        // destroyed before it is removed from its parent, and super.onDestroy runs last.
        mWebView?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        mWebView?.clearHistory()
        mWebView?.destroy()
        (mWebView?.parent as ViewGroup).removeView(mWebView)

        super.onDestroy()
    }
}
