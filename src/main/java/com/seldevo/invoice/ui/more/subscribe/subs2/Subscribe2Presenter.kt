/*
 * Drives the second subscribe screen from billing data: loadPage stores the context, wires the
 * view, queries SKUs through BillingUtil and observes SubscribeUtil.mSubscribe. The monthly and
 * annual SkuDetails are kept for later subscribeSku calls, and their prices are pushed to the
 * view. restore and onResume show loading around billing work, which is hidden by the observer or
 * a delayed post.
 */
package com.seldevo.invoice.ui.more.subscribe.subs2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

import androidx.lifecycle.LifecycleOwner

import com.seldevo.invoice.callback.QuerySku40Callback
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.ScreenUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.R
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import com.android.billingclient.api.SkuDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Subscribe2Presenter(iMvpView: IMvpView) :
    BaseMvpPresenter<ISubscribe2Contract.IView>(iMvpView),
    ISubscribe2Contract.IPresenter {

    /**
     * Set in loadPage before the SKU query starts; setAnnual reads it, so loadPage must run before
     * any price arrives.
     */
    private lateinit var mContext: Context
    /**
     * False until the first onResume, which only sets it; later resumes run the pending-purchase
     * check.
     */
    private var mInitPage = false
    private var mProduct: SkuDetails? = null
    private var yProduct: SkuDetails? = null

    override fun getEmptyView(): ISubscribe2Contract.IView {
        return ISubscribe2Contract.EmptyView
    }

    override fun loadPage(context: Context) {
        mContext = context;
        view.setViewListener()

        queryAllSku()

        // The cast throws if the context is not a LifecycleOwner. Each emitted value hides
        // loading, and only true leads to the rating dialog or closing.
        SubscribeUtil.mSubscribe.observe(context as LifecycleOwner) {
            view.hideLoad()
            if (it) {
                if (RateGuideUtil.isShowSubsRate()) {
                    view.showRateDialog()
                } else {
                    view.closePage()
                }
            }
        }
    }

    private fun queryAllSku() {
        BillingUtil.queryAllSku40(object :
            QuerySku40Callback {
            // Either SKU may be null; a null one leaves its price unset and its field unchanged.
            override fun queryOk(mSku: SkuDetails?, ySku: SkuDetails?, dSku: SkuDetails?) {
                if (mSku != null) {
                    mProduct = mSku
                    setMonthly(mSku.price)
                }
                if (ySku != null) {
                    yProduct = ySku
                    setAnnual(ySku.price)
                }
            }
        })
    }


    private fun setMonthly(price: String) {
        view.setMonthlyPrice(price)
    }

    private fun setAnnual(price: String) {
        val textLine1 = mContext.getString(R.string.AnnualTextLine1)
        val textLine2 = mContext.getString(R.string.AnnualTextLine2)
        val subsTip = SpannableString(textLine1 + price + textLine2)
        val highlightColor = Color.parseColor("#FF4A00")
        // Example: if textLine1 is 10 characters and price is "$9.99", both spans cover indices 10
        // to 15, so only the price is colored and enlarged.
        subsTip.setSpan(
            ForegroundColorSpan(highlightColor),
            textLine1.length,
            textLine1.length + price.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // AbsoluteSizeSpan with one argument reads its size in pixels.
        val textSize = ScreenUtil.dip2px(mContext, 19f)
        subsTip.setSpan(
            AbsoluteSizeSpan(textSize),
            textLine1.length,
            textLine1.length + price.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.setAnnualPrice(subsTip)
    }

    override fun restore() {
        view.showLoad()
        CoroutineScope(Dispatchers.IO).launch {
            BillingUtil.queryAndConsumePurchase()
            // Loading is hidden 500 ms after queryAndConsumePurchase returns, posted to the main
            // looper.
            CoroutineScope(Dispatchers.Main).launch {
                Handler(Looper.getMainLooper()).postDelayed({
                    view.hideLoad()
                }, 500)
            }
        }
    }


    override fun subscribeMonthly(activity: Activity) {
        // mProduct stays null until queryOk has delivered a monthly SKU.
        BillingUtil.subscribeSku(activity, mProduct)
    }

    override fun subscribeAnnually(activity: Activity) {
        BillingUtil.subscribeSku(activity, yProduct)
    }

    override fun onResume() {
        if (mInitPage) {
            L.d("XXX", "onResume")
            // After 300 ms, loading is shown only when mCancelSubscribe holds false; null or true
            // leaves the view as is.
            Handler(Looper.getMainLooper()).postDelayed({
                val cancel = BillingUtil.mCancelSubscribe.getValue()
                if (cancel != null) {
                    if (!cancel) {
                        view.showLoad()
                    }
                }
            }, 300)
        } else {
            mInitPage = true
        }
        super.onResume()
    }
}
