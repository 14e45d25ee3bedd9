/*
 * Drives an invoice-design screen in which a WebView renders a bundled HTML preview and the tab
 * fragments sit in a card beneath it. The activity is the view for DesignInvoicePresenter. The
 * presenter has it set up the title bar and the WebView. Once the page finishes loading, the
 * presenter pushes the stored style into the page as javascript: strings, which this class passes
 * straight to loadUrl. A change of radio button asks the presenter to swap fragments. System back,
 * the title-bar back arrow and an OK return from the subscription screen all lead into the
 * presenter's back logic.
 */
package com.seldevo.invoice.ui.more.design

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.contracts.DesignTab

import kotlinx.android.synthetic.main.activity_design_invoice.*

@ViewInDef(bindLayoutId = R.layout.activity_design_invoice)
class DesignInvoiceActivity : BaseActivity(), IDesignInvoiceContract.IView {

    // Request code that onActivityResult checks to recognise the return from the subscription
    // screen.
    private val mSubscribeCode = 272

    // The presenter receives this activity as its view and keeps the tab and style state for the
    // life of the screen.
    private val mPresenter = DesignInvoicePresenter(this)

    override fun initView() {
        mPresenter.loadPage(this)
        findViewById<RadioGroup>(R.id.rgDesignTab).setOnCheckedChangeListener { _, checkedId ->
            val curId = mPresenter.getCurrentCheckedId()
            // The presenter records the checked id on each replace, so this test stops the tab
            // that is already shown from being rebuilt when the group reports it again.
            if (checkedId != curId) {
                when (checkedId) {
                    R.id.rbTemplate -> {
                        mPresenter.replaceFragment(DesignTab.TEMPLATE)
                    }
                    R.id.rbColor -> {
                        mPresenter.replaceFragment(DesignTab.COLOR)
                    }
                    R.id.rbBanner -> {
                        mPresenter.replaceFragment(DesignTab.BANNER)
                    }
                    R.id.rbWatermark -> {
                        mPresenter.replaceFragment(DesignTab.WATERMARK)
                    }
                    R.id.rbLogo -> {
                        mPresenter.replaceFragment(DesignTab.LOGO)
                    }
                }
            }
        }
    }

    override fun setTitleBar() {
        val title = getString(R.string.Designinvoice)
        // The back arrow takes the same presenter path as system back, so changes made by a
        // non-subscriber are handled the same way on both.
        initTitleBar(title) { clickBack() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadWebView() {
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setSupportZoom(false)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.displayZoomControls = false//隐藏webview缩放按钮
        mWebView.settings.loadsImagesAutomatically = true //支持自动加载图片
        mWebView.settings.defaultTextEncodingName = "utf-8" //设置编码格式
        mWebView.settings.useWideViewPort = true; // 这个属性是进行页面缩放，等于true 这个属性才起作用。
        mWebView.settings.loadWithOverviewMode = true;  //缩放至屏幕的大小
        // Skips the cache so the asset page is read fresh on each load.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.settings.domStorageEnabled = true

        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The tab card appears only after the page has loaded. The initInvoicePreview call
                // below injects calls into the page's script, and it also adds the first tab
                // fragment.
                findViewById<LinearLayout>(R.id.mLoadingView)?.visibility = View.GONE
                findViewById<CardView>(R.id.mTabContentView)?.visibility = View.VISIBLE
                //设置预览调用app方法
                mPresenter.initInvoicePreview()
            }
        }
        mWebView.loadUrl("file:///android_asset/dist/index.html")
    }

    override fun hideFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
    }

    override fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
    }

    override fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .add(R.id.mTabContentView, fragment).commitAllowingStateLoss()
    }

    // This setter and the five after it act the same way: loadUrl runs the presenter-built
    // javascript: string inside the loaded page rather than navigating away.
    override fun setPreview(function: String) {
        mWebView.loadUrl(function)
    }

    override fun setEyebrow(function: String) {
        mWebView.loadUrl(function)
    }

    override fun setTemplate(function: String) {
        mWebView.loadUrl(function)
    }

    override fun setWatermark(function: String) {
        mWebView.loadUrl(function)
    }

    override fun setFontColor(function: String) {
        mWebView.loadUrl(function)
    }

    override fun setLanguage(function: String) {
        mWebView.loadUrl(function)
    }

    override fun finishThis() {
        finish()
    }

    override fun startSubscribe() {
        // The result returns to onActivityResult under mSubscribeCode.
        startActivityForResult(Subscribe2Activity::class.java, mSubscribeCode)
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        mPresenter.clickBack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the subscription screen is handled; any other result leaves the
        // user on this screen.
        if (requestCode == mSubscribeCode && resultCode == Activity.RESULT_OK) {
            // If the user is now subscribed, clickBack saves the style and finishes. Otherwise the
            // screen closes without saving.
            if (SubscribeUtil.isSubscribe()) {
                mPresenter.clickBack()
            } else {
                finishThis()
            }
        }
    }

    override fun onDestroy() {
        // The page is blanked, its history cleared and the WebView destroyed before it is detached
        // from its parent and super.onDestroy runs.
        findViewById<WebView>(R.id.mWebView)?.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        findViewById<WebView>(R.id.mWebView)?.clearHistory();
        findViewById<WebView>(R.id.mWebView)?.destroy();
        val parent = findViewById<WebView>(R.id.mWebView)?.parent as ViewGroup
        parent.removeView(findViewById(R.id.mWebView))
        super.onDestroy()
    }
}
