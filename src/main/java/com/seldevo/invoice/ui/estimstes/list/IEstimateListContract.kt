/*
 * Defines what the estimate list screen and its presenter must offer each other: the view shows
 * rows, the empty state, the range label and the total, and the presenter loads a page and applies
 * a date range. EmptyView is a do-nothing view that the presenter returns from getEmptyView.
 */
package com.seldevo.invoice.ui.estimstes.list

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.db.Invoice
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IEstimateListContract {

    interface IView : IMvpView {
        fun showEmptyView()

        fun setSelectDate(date: String)

        fun loadData(estimates: MutableList<Invoice>)

        fun setEstimateTotal(amountText: String)
    }

    interface IPresenter : ILifeCircle {
        fun loadPage(bundle: Bundle?, owner: LifecycleOwner)

        fun selectEstimateDate(start: Int, end: Int, selectText: String)
    }

    object EmptyView : IView {
        override fun showEmptyView() {
        }

        override fun setSelectDate(date: String) {
        }

        override fun loadData(estimates: MutableList<Invoice>) {
        }

        override fun setEstimateTotal(amountText: String) {
        }

        /**
         * Each call returns a new MvpControl.
         */
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }

    }
}
