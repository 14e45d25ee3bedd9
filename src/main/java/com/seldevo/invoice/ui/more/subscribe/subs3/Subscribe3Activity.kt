/*
 * A full-screen subscription page that acts as the view for Subscribe3Presenter. initView only
 * hands control to the presenter's loadPage, and the presenter then calls back to wire the click
 * listeners, fill in the prices and tick the countdown. Taps pass through a rapid-click guard
 * before dispatch. Try-now starts a purchase through the presenter. The page closes either
 * directly or once the rate dialog is dismissed.
 */
package com.seldevo.invoice.ui.more.subscribe.subs3

import android.graphics.Paint
import android.os.Bundle
import android.view.View

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.callback.OnDialogDismissCallback
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.ui.web.LoadWebContentActivity
import com.seldevo.invoice.utils.ClickUtil
import kotlinx.android.synthetic.main.activity_subscribe3.*

@ViewInDef(bindLayoutId = R.layout.activity_subscribe3)
class Subscribe3Activity : BaseActivity(), ISubscribe3Contract.IView, View.OnClickListener {
    // Built with this activity as its view, so the presenter's callbacks land on the overrides
    // below.
    private val mPresenter = Subscribe3Presenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        mFitSystemWindows = false  // 让布局全屏，延伸到手机状态栏下
        // Both flags are set before super.onCreate so they are already in place when the base
        // setup runs.
        mDarkTheme = false
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        mPresenter.loadPage(mContext)
    }

    override fun setViewListener() {
        mImageClose.setOnClickListener(this)
        mTvTryNow.setOnClickListener(this)
        mTvTermsOfUse.setOnClickListener(this)
        mTvPrivacyPolicy.setOnClickListener(this)
    }

    override fun setSubsPrice(original: String, present: String) {
        mTvOriginalPrice?.text = original
        // Assigning flags replaces any other paint flags with strike-through alone, which shows
        // the original price crossed out.
        mTvOriginalPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        mTvPresentPrice?.text = present
    }

    override fun setCountdown(min: String, sec: String) {
        mTvMin?.text = min
        mTvSec?.text = sec
    }

    override fun onClick(v: View?) {
        if (ClickUtil.isTooFast()) {
            return
        }
        // A null view or an unlisted id matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.mImageClose -> closePage()
            R.id.mTvTryNow -> tryNow()
            R.id.mTvTermsOfUse -> termsOfUse()
            R.id.mTvPrivacyPolicy -> privacyPolicy()
        }
    }

    override fun closePage() {
        finish()
    }

    override fun showRateDialog() {
        val dialog = RateGuideDialog.newInstance()
        dialog.show(supportFragmentManager, "Rate")
        // The callback is attached after show. Dismissing the rating prompt in any way then
        // finishes the page.
        dialog.setCallback(object: OnDialogDismissCallback {
            override fun onDismiss() {
                closePage()
            }
        })
    }

    override fun showLoad() {
        showLoading()
    }

    override fun hideLoad() {
        hideLoading()
    }

    private fun tryNow() {
        // Passes the activity itself, because the presenter's purchase call takes an Activity.
        mPresenter.subscribe(this)
    }

    private fun termsOfUse() {
        LoadWebContentActivity.load(mContext, "https://legal.example/terms")
    }

    private fun privacyPolicy() {
        LoadWebContentActivity.load(mContext, "https://legal.example/privacy-policy")
    }
}
