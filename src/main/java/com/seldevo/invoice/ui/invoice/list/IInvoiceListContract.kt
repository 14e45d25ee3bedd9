/*
 * MVP contract for the invoice list screen. The view gets a total text, a selected date label, the
 * invoices or an empty state. The presenter reacts to a chosen date range and loads the page from
 * a bundle and lifecycle owner.
 */
package com.seldevo.invoice.ui.invoice.list

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner

import com.seldevo.invoice.db.Invoice
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IInvoiceListContract {
    interface IView : IMvpView {
        fun setInvoiceTotal(amountText: String)
        fun setSelectDate(date: String)
        fun loadData(invoices: List<Invoice>)
        fun showEmptyView()
    }

    interface IPresenter : ILifeCircle {
        fun selectInvoiceDate(start: Int, end: Int, selectText: String)
        fun loadPage(bundle: Bundle?, owner: LifecycleOwner)
    }

    /**
     * View whose callbacks do nothing, and which returns a fresh MvpControl on each call.
     */
    object EmptyView : IView {
        override fun setInvoiceTotal(amountText: String) {}
        override fun setSelectDate(date: String) {}
        override fun loadData(invoices: List<Invoice>) {}
        override fun showEmptyView() {}
        override fun getMvpControl(): MvpControl {
            return MvpControl()
        }
    }
}
