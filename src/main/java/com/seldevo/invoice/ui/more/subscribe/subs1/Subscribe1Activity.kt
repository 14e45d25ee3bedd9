/*
 * Hosts the first subscribe screen, inflated from its bound layout. initView hands the activity to
 * the presenter, which calls back into setViewListener so the six clickable views report to
 * onClick. onClick dispatches by view id to closing the screen, opening the terms or privacy page
 * in LoadWebContentActivity, or the restore and plan handlers.
 */
package com.seldevo.invoice.ui.more.subscribe.subs1

import android.view.View
import android.view.View.OnClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.ui.web.LoadWebContentActivity

@ViewInDef(bindLayoutId = R.layout.activity_subscribe1)
class Subscribe1Activity : BaseActivity(), ISubscribe1Contract.IView, OnClickListener {

    /**
     * Built during construction with this activity as its view, so it exists before initView runs.
     */
    private val mPresenter = Subscribe1Presenter(this)

    override fun initView() {
        // Listeners are attached only through this call, because the presenter invokes
        // setViewListener.
        mPresenter.loadPage(this)
    }

    override fun setViewListener() {
        findViewById<ImageView>(R.id.mImageClose).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvRestore).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mMonthlyLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mAnnualLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvTermsOfUse).setOnClickListener(this)
        findViewById<TextView>(R.id.mTvPrivacyPolicy).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // A null view or an unmatched id falls through every branch and does nothing.
        when (v?.id) {
            R.id.mImageClose -> finish()
            R.id.mTvRestore -> {
                restore()
            }
            R.id.mMonthlyLayout -> {
                subscribeMonthly()
            }
            R.id.mAnnualLayout -> {
                subscribeAnnual()
            }
            R.id.mTvTermsOfUse -> {
                termsOfUse()
            }
            R.id.mTvPrivacyPolicy -> {
                privacyPolicy()
            }
        }
    }

    private fun termsOfUse() {
        LoadWebContentActivity.load(mContext,"https://app-site.example/terms")
    }

    private fun privacyPolicy() {
        LoadWebContentActivity.load(mContext,"https://app-site.example/privacy-policy")
    }

    private fun restore() {

    }


    private fun subscribeAnnual() {

    }

    private fun subscribeMonthly() {

    }


}
