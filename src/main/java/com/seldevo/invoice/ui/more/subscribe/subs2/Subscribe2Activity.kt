/*
 * Hosts the second subscribe screen and forwards taps to Subscribe2Presenter, which reports back
 * through the IView methods. initView marks the result as OK and starts loadPage, which wires the
 * listeners, fills in prices and watches the subscription state. Taps first pass a rapid-click
 * filter. They then close the screen, start a restore or purchase through the presenter, or open a
 * terms or privacy page. A completed purchase ends either at closePage directly or, once the
 * rating dialog is dismissed, through its callback.
 */
package com.seldevo.invoice.ui.more.subscribe.subs2

import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.text.SpannableString

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.OnDialogDismissCallback
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.ui.web.LoadWebContentActivity
import com.seldevo.invoice.utils.ClickUtil

@ViewInDef(bindLayoutId = R.layout.activity_subscribe2)
class Subscribe2Activity : BaseActivity(), ISubscribe2Contract.IView, OnClickListener {

    private val mPresenter = Subscribe2Presenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so these values are already in place while the base class's
        // onCreate runs.
        mFitSystemWindows = false
        mDarkTheme = false
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        // Called first, so the caller receives RESULT_OK however this screen later finishes.
        setResult(RESULT_OK)
        mPresenter.loadPage(this)
    }


    override fun setViewListener() {
        // Safe calls skip a view the layout lacks instead of throwing.
        findViewById<ImageView>(R.id.mImageClose)?.setOnClickListener(this)
        findViewById<TextView>(R.id.mTvRestore)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.mSubscribeAnnuallyLayout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mSubscribeMonthlyLayout)?.setOnClickListener(this)
        findViewById<TextView>(R.id.mTvTermsOfUse)?.setOnClickListener(this)
        findViewById<TextView>(R.id.mTvPrivacyPolicy)?.setOnClickListener(this)
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    override fun setMonthlyPrice(monthly: String) {
        findViewById<TextView>(R.id.mTvMonthlyPrice)?.text = monthly
    }

    override fun setAnnualPrice(annual: SpannableString) {
        findViewById<TextView>(R.id.mTvSubscribe2Tip)?.text = annual
    }

    override fun showRateDialog() {
        val rateGuideDialog = RateGuideDialog.newInstance()
        // The dismiss callback is attached after show; closing on dismissal means the screen ends
        // once the user leaves the dialog.
        rateGuideDialog.show(supportFragmentManager, "Rate")
        rateGuideDialog.setCallback(object : OnDialogDismissCallback {
            override fun onDismiss() {
                closePage()
            }
        })
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtil.isTooFast flags are dropped before any branch runs.
        if (ClickUtil.isTooFast()) {
            return
        }
        when (v?.id) {
            R.id.mImageClose -> {
                closePage()
            }

            R.id.mTvRestore -> {
                mPresenter.restore()
            }

            R.id.mSubscribeAnnuallyLayout -> {
                subscribeAnnually()
            }
            R.id.mSubscribeMonthlyLayout -> {
                subscribeMonthly()
            }
            R.id.mTvTermsOfUse -> {
                termsOfUse()
            }
            R.id.mTvPrivacyPolicy -> {
                privacyPolicy()
            }
        }
    }

    override fun closePage() {
        finish()
    }

    private fun subscribeAnnually() {
        // Passes this activity because the presenter hands it to BillingUtil.subscribeSku.
        mPresenter.subscribeAnnually(this)
    }


    private fun subscribeMonthly() {
        mPresenter.subscribeMonthly(this)
    }

    private fun termsOfUse() {
        LoadWebContentActivity.load(mContext, "https://app-site.example/terms")
    }

    private fun privacyPolicy() {
        LoadWebContentActivity.load(mContext, "https://app-site.example/privacy-policy")
    }


}
