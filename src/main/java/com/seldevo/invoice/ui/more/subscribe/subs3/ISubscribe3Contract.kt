/*
 * Defines the contract between the third subscription page and its presenter: the presenter drives
 * the view through price, countdown, loading, rating and closing calls, while the view forwards
 * page loading and subscribe taps. EmptyView is a do-nothing view, and the presenter's
 * getEmptyView returns it.
 */
package com.seldevo.invoice.ui.more.subscribe.subs3

import android.app.Activity
import android.content.Context

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface ISubscribe3Contract {
    interface IView: IMvpView {
        fun setViewListener()
        fun setSubsPrice(original: String, present: String)
        fun setCountdown(min: String, sec: String)
        fun closePage()
        fun showRateDialog()
        fun showLoad()
        fun hideLoad()
    }
    interface IPresenter: ILifeCircle {
        fun loadPage(context: Context)
        fun subscribe(activity: Activity)
    }

    /**
     * Every method is a no-op, so calls made on this view have no visible effect. getMvpControl
     * builds a new MvpControl on each call.
     */
    object EmptyView: IView {
        override fun getMvpControl(): MvpControl = MvpControl()

        override fun setViewListener() {}
        override fun setSubsPrice(original: String, present: String) {}
        override fun setCountdown(min: String, sec: String) {}
        override fun closePage() {}
        override fun showRateDialog() {}
        override fun showLoad() {}
        override fun hideLoad() {}
    }
}
