/*
 * Drives the invoice home screen. loadPage sets up the view, builds the three list pages and ties
 * update, add-button and subscription listeners to the given lifecycle. setViewByData picks the
 * empty view or the list view and refreshes the remaining-invoices tip, and it runs again on every
 * observed invoice update. mPosition keeps the selected tab, so onSelectPage can ignore repeated
 * taps and use that page's date-selection mode to show or hide the add button.
 */
package com.seldevo.invoice.ui.invoice

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.R
import com.seldevo.invoice.event.HideAddInvoiceBtnEvent
import com.seldevo.invoice.event.SearchInvoiceEvent
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.invoice.list.InvoiceListFragment
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class InvoicePresenter(iMvpView: IMvpView) : BaseMvpPresenter<IInvoiceContract.IView>(iMvpView),
    IInvoiceContract.IPresenter {

    /**
     * Assigned first in loadPage, and setSubsInvoicesTip reads it, so loadPage must run before any
     * setViewByData call.
     */
    private lateinit var mContext: Context
    private var mPosition = 0 //默认是全部列表，0为All
    private val mFragments = arrayOfNulls<Fragment>(3) //0为All  1为Unpaid  2为Paid

    override fun loadPage(context: Context) {
        mContext = context
        view.setViewListener()
        setViewByData()
        initViewPager()
        // The cast requires the passed Context to also be a LifecycleOwner, such as an activity;
        // otherwise a ClassCastException is thrown.
        setSubscribeStatus(context as LifecycleOwner)
        UpdateInvoiceEvent.mUpdateInvoice.observe(
            context, { setViewByData() }
        )
        HideAddInvoiceBtnEvent.mHideAddInvoiceBtnEvent.observe(
            context, { event ->
                if (event.isHide) {
                    view.hideAddInvoiceBtn()
                } else {
                    view.showAddInvoiceBtn()
                }
            }
        )
    }

    private fun initViewPager() {
        mFragments[0] = InvoiceListFragment.newInstance(InvoiceListFragment.ALL)
        mFragments[1] = InvoiceListFragment.newInstance(InvoiceListFragment.UNPAID)
        mFragments[2] = InvoiceListFragment.newInstance(InvoiceListFragment.PAID)
        view.initViewPager(mFragments)
    }

    override fun onSelectPage(position: Int) {
        if (mPosition == position) {//点击了同一个tab
            return
        }
        mPosition = position
        // Positions 0 and 1 select their own tabs; every other value, such as 2, takes the Paid
        // branch.
        when (position) {
            0 -> {
                view.setAllTabSelect()
            }
            1 -> {
                view.setUnpaidTabSelect()
            }
            else -> {
                view.setPaidTabSelect()
            }
        }
        // Slots are null until initViewPager fills them, and a null slot counts as not in date
        // mode, so the add button is shown. Example: moving from 0 to 2 while the Paid list is in
        // date mode hides the button.
        val isSelectDateMode = if (mFragments[mPosition] == null) {
            false
        } else {
            (mFragments[mPosition] as InvoiceListFragment).isSelectDateMode
        }
        if (isSelectDateMode) {
            view.hideAddInvoiceBtn()
        } else {
            view.showAddInvoiceBtn()
        }
    }

    override fun searchInvoiceByKey(key: String) {
        //发送搜索事件
        SearchInvoiceEvent.post(key)
    }

    override fun getEmptyView(): IInvoiceContract.IView {
        return IInvoiceContract.EmptyView
    }

    /**
     * 根据订阅状态显示或隐藏订阅视图，并在订阅状态变化时更新
     */
    private fun setSubscribeStatus(owner: LifecycleOwner) {
        val isSubscribe = SubscribeUtil.isSubscribe()
        L.i("XXX", "setSubscribeStatus subscribe: $isSubscribe")
        if (isSubscribe) {
            view.hideSubscribeView()
        } else {
            view.showSubscribeView()
        }

        // After the current status is applied once above, later changes are followed for the
        // owner's lifecycle: true hides the subscribe view and false shows it.
        SubscribeUtil.mSubscribe.observe(
            owner
        ) { t -> if (t!!) view.hideSubscribeView() else view.showSubscribeView() }
    }

    private fun setSubsInvoicesTip() {
        val canCreateInvNum = SubscribeUtil.canCreateInvNum()
        val format = mContext.getString(R.string.SubscribeInvoicesTipText)
        // The resource string is filled with a single argument, the count returned by
        // canCreateInvNum.
        val text = String.format(format, canCreateInvNum)
        view.setTvSubsInvoicesTip(text)
    }

    private fun setViewByData() {
        if (InvoiceHelper.isEmptyInvoice()) {
            //没有历史订单需要展示空页面
            view.showEmptyView()
        } else {
            view.showInvoiceView()
        }
        setSubsInvoicesTip()
    }
}
