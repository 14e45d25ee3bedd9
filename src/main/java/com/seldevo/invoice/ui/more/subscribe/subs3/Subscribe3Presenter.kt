/*
 * Drives the subscription page. loadPage wires the view, queries the products, starts a 60-second
 * countdown on a main-thread handler, and observes the cancellation and success LiveData from
 * BillingUtil and SubscribeUtil. mSubscribeStatus and mCountdown are shared by those observers and
 * the countdown, and together they decide whether the page closes when time runs out. loadPage
 * must run first, because mContext is lateinit and the other paths read it.
 */
package com.seldevo.invoice.ui.more.subscribe.subs3

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LifecycleOwner

import com.seldevo.invoice.R
import com.seldevo.invoice.callback.QuerySku40Callback
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import com.android.billingclient.api.SkuDetails

class Subscribe3Presenter(iMvpView: IMvpView): BaseMvpPresenter<ISubscribe3Contract.IView>(iMvpView), ISubscribe3Contract.IPresenter {
    private lateinit var mContext: Context
    // 订阅状态  0:未操作  1:正在订阅  2:订阅取消
    private var mSubscribeStatus: Int = 0
    /**
     * Stays null until the query returns a dSku. subscribe passes whatever it holds at the time of
     * the tap.
     */
    private var mProduct: SkuDetails? = null
    private val mHandler = Handler(Looper.getMainLooper())
    // 记录之前已经启动过一次了
    private var mInitPage = false

    override fun getEmptyView(): ISubscribe3Contract.IView = ISubscribe3Contract.EmptyView

    override fun loadPage(context: Context) {
        // Set first, because the price and countdown paths call getString on it.
        mContext = context
        // 设置监听事件
        view.setViewListener()
        // 查询商品信息
        queryAllSku()
        // 开始倒计时
        startCountdown()

        // 监听订阅取消
        BillingUtil.mCancelSubscribe.observe(context as LifecycleOwner) {
            // Only true counts as a cancellation; a false value is ignored.
            if (!it) {
                return@observe
            }
            mSubscribeStatus = 2
            // If the countdown has already ended, the page closes 500 ms later. While it is still
            // running, status 2 lets the close at zero go ahead.
            if (mCountdown <= 0) {
                mHandler.postDelayed({
                    view.closePage()
                }, 500)
            }
        }

        // 监听订阅成功
        SubscribeUtil.mSubscribe.observe(context) {
            // Loading is hidden for either result, but only true leads on to the rate dialog or a
            // direct close.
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

    // 订阅
    override fun subscribe(activity: Activity) {
        // Status 1 stops the countdown from closing the page at zero while a purchase is under
        // way.
        mSubscribeStatus = 1
        BillingUtil.subscribeSku(activity, mProduct)
    }

    // 查询商品信息
    private fun queryAllSku() {
        BillingUtil.queryAllSku40(object: QuerySku40Callback {
            // Only dSku becomes the product. If it is null, no price is shown and mProduct stays
            // null. ySku only supplies the crossed-out price, falling back to the literal when it
            // is missing.
            override fun queryOk(mSku: SkuDetails?, ySku: SkuDetails?, dSku: SkuDetails?) {
                if (dSku != null) {
                    mProduct = dSku
                    val originalPrice = ySku?.price?: "$59.99"
                    val presentPrice = dSku.price
                    setDisplayPrice(originalPrice, presentPrice)
                }
            }
        })
    }

    // 设置商品价格
    private fun setDisplayPrice(originalPrice: String, presentPrice: String) {
        // Both prices get the same annually suffix appended to the price string.
        val originalPriceStr = originalPrice + mContext.getString(R.string.annually)
        val presentPriceStr = presentPrice + mContext.getString(R.string.annually)
        view.setSubsPrice(originalPriceStr, presentPriceStr)
    }

    // 倒计时秒数
    private var mCountdown = 60
    // 开始倒计时
    private fun startCountdown() {
        // Resets to 60 seconds and schedules the first tick one second later.
        mCountdown = 60
        mHandler.postDelayed(mCountdownRunnable, 1000)
    }
    // 设置倒计时
    private fun setCountdown() {
        val strMin = mContext.getString(R.string.Num00)
        // Minutes are always the fixed Num00 string. Seconds are zero-padded to two digits, so 9
        // becomes "09" and 45 stays "45".
        val strSec = if (mCountdown >= 10) "$mCountdown" else "0$mCountdown"
        view.setCountdown(strMin, strSec)
        // At zero, the page closes after 500 ms unless a purchase is in progress (status 1).
        if (mCountdown <= 0) {
            mHandler.postDelayed({
                if (mSubscribeStatus != 1) {
                    view.closePage()
                }
            }, 500)
        }
    }
    // 每秒执行一下
    private val mCountdownRunnable = object: Runnable {
        override fun run() {
            // The counter drops before the check. Starting from 60, ticks show 59 down to 0, and
            // the tick that reaches 0 posts no further run, giving 60 ticks over about 60 seconds.
            mCountdown--
            if (mCountdown > 0) {
                mHandler.postDelayed(this, 1000)
            } else {
                mHandler.removeCallbacks(this)
            }
            setCountdown()
        }
    }

    override fun onResume() {
        // 已做过初始化操作
        if (mInitPage) {
            L.d("XXX", "onResume")
            // 延迟后查询订阅取消状态
            Handler(Looper.getMainLooper()).postDelayed({
                val cancel = BillingUtil.mCancelSubscribe.value
                // Shows loading only when a value exists and is false; null or true leaves the
                // view unchanged.
                if (cancel != null && !cancel) {
                    view.showLoad()
                }
            }, 300)
        } else {
            // The first resume comes right after loadPage and only marks the page as started.
            mInitPage = true
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Stops further countdown ticks once the page is destroyed.
        mHandler.removeCallbacks(mCountdownRunnable)
        super.onDestroy()
    }
}
