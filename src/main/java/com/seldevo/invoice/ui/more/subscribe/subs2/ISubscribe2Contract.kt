/*
 * Declares what the second subscribe screen's view and presenter exchange. The presenter loads
 * prices, restores purchases and starts monthly or annual subscriptions. It drives the view to
 * show or hide loading, fill in both prices, show a rating dialog or close. EmptyView implements
 * every view method as a no-op.
 */
package com.seldevo.invoice.ui.more.subscribe.subs2

import android.app.Activity
import android.content.Context
import android.text.SpannableString

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface ISubscribe2Contract {


    interface IView : IMvpView {

        fun setViewListener()

        fun showLoad()

        fun hideLoad()

        fun setMonthlyPrice(monthly: String)

        /**
         * Takes styled text so the presenter can highlight the price inside the sentence.
         */
        fun setAnnualPrice(annual: SpannableString)

        fun showRateDialog()

        fun closePage()
    }

    interface IPresenter : ILifeCircle {
        fun loadPage(context: Context)

        fun restore()

        fun subscribeAnnually(activity: Activity)

        fun subscribeMonthly(activity: Activity)
    }

    companion object {
        val EmptyView = object : IView {
            override fun closePage() {

            }

            override fun getMvpControl(): MvpControl = MvpControl()

            override fun setViewListener() {

            }

            override fun showLoad() {
            }

            override fun hideLoad() {
            }

            override fun setMonthlyPrice(monthly: String) {
            }

            override fun setAnnualPrice(annual: SpannableString) {
            }


            override fun showRateDialog() {
            }

        }
    }
}
