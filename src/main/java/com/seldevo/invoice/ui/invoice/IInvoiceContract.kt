/*
 * Defines the contract between the invoice screen's view and its presenter. The presenter loads
 * the screen and reacts to page selection and search keys, and it updates the view through the
 * show/hide, tab-highlight and tip-text calls declared in IView. EmptyView gives an IView on which
 * every call does nothing.
 */
package com.seldevo.invoice.ui.invoice

import android.content.Context

import androidx.fragment.app.Fragment

import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl

interface IInvoiceContract {
    interface IView : IMvpView {
        /**
         * Entries in the array may be null; the view passes the array as it stands to the pager
         * adapter.
         */
        fun initViewPager(fragments: Array<Fragment?>)
        fun setViewListener()
        fun showEmptyView()
        fun showInvoiceView()
        fun setAllTabSelect()
        fun setUnpaidTabSelect()
        fun setPaidTabSelect()
        fun showAddInvoiceBtn()
        fun hideAddInvoiceBtn()

        fun showSubscribeView()
        fun hideSubscribeView()
        fun setTvSubsInvoicesTip(text:String)
    }

    interface IPresenter : ILifeCircle {
        fun loadPage(context: Context)
        fun onSelectPage(position: Int)
        /**
         * The key is whatever is currently typed in the search field, and it can be an empty
         * string when the field is cleared.
         */
        fun searchInvoiceByKey(key: String)
    }

    /**
     * Companion object that implements every IView method with an empty body, so any call on it
     * has no effect. Naming IInvoiceContract alone where an IView is expected resolves to this
     * object.
     */
    companion object EmptyView:IView{
        override fun initViewPager(fragments: Array<Fragment?>) { }

        override fun setViewListener() { }

        override fun showEmptyView() { }

        override fun showInvoiceView() { }

        override fun setAllTabSelect() { }

        override fun setUnpaidTabSelect() { }

        override fun setPaidTabSelect() { }

        /**
         * Builds a new MvpControl on each call, so two calls never return the same instance.
         */
        override fun getMvpControl(): MvpControl { return MvpControl() }

        override fun showAddInvoiceBtn() {}

        override fun hideAddInvoiceBtn() {}

        override fun showSubscribeView() {}

        override fun hideSubscribeView() {}

        override fun setTvSubsInvoicesTip(text: String) {}

    }
}
