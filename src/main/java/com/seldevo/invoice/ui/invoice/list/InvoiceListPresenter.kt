/*
 * Drives the invoice list view by holding the page type, date range, range text and search key.
 * After any of these changes it queries InvoiceHelper again and pushes the list, range text and
 * total to the view. loadPage must run first: it resets the range to the current year so far and
 * reads the type. It then renders once and subscribes to update and search events tied to the
 * given owner. selectInvoiceDate later replaces the range and renders again.
 */
package com.seldevo.invoice.ui.invoice.list

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.SearchInvoiceEvent
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import java.util.Calendar

class InvoiceListPresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<IInvoiceListContract.IView>(iMvpView), IInvoiceListContract.IPresenter {
    private var mPageType: Int = 0

    private var mStartDate: Int = 0
    private var mEndDate: Int = 0
    private var mSearchKey: String? = null
    override fun getEmptyView(): IInvoiceListContract.IView {
        return IInvoiceListContract.EmptyView
    }

    override fun loadPage(bundle: Bundle?, owner: LifecycleOwner) {
        initInvoiceDate()
        // A missing bundle or key yields 0, which shows the empty view and returns before any
        // observer is added or the header is filled.
        mPageType = bundle?.getInt("INVOICE_TYPE") ?: 0
        if (mPageType <= 0) {
            view.showEmptyView()
            return
        }
        setViewByData()
        UpdateInvoiceEvent.mUpdateInvoice.observe(owner, Observer {
            setViewByData()
        })
        // The search key persists, so later date changes still filter by it until the next search
        // event.
        SearchInvoiceEvent.mSearchInvoice.observe(owner, Observer {
            mSearchKey = it.key
            setViewByData()
        })
    }

    override fun selectInvoiceDate(start: Int, end: Int, selectText: String) {
        mStartDate = start
        mEndDate = end
        setDateText(selectText)
        setViewByData()
    }

    private var mInvoiceDate: String = ""
    private fun setDateText(selectDateText: String) {
        mInvoiceDate = selectDateText
    }

    /**
     * Start is the current year's digits followed by 0101, parsed as an int; end is today's date
     * through formatDate2Int; the text is just the year.
     */
    private fun initInvoiceDate() {
        mStartDate = (TimeUtils.obtainCurrentYear().toString() + "0101").toInt()
        val cal = Calendar.getInstance()
        val year: Int = cal.get(Calendar.YEAR)
        val month: Int = cal.get(Calendar.MONTH) + 1
        val day: Int = cal.get(Calendar.DAY_OF_MONTH)
        mEndDate = TimeUtils.formatDate2Int(year, month, day)
        mInvoiceDate = TimeUtils.obtainCurrentYear().toString()
    }

    /**
     * The header is refreshed even for an empty result, showing a total of zero.
     */
    private fun setViewByData() {
        val list = obtainData()
        if (list.isNullOrEmpty()) view.showEmptyView() else view.loadData(list)
        setTopViewByData(list)
    }

    private fun setTopViewByData(invoices: List<Invoice>?) {
        view.setSelectDate(mInvoiceDate)
        // Amounts 10.5 and 4.25 sum to 14.75 before double2String2 formats them.
        var total = 0.0
        if (invoices != null) {
            for (invoice in invoices) {
                total += invoice.calAmount
            }
        }
        view.setInvoiceTotal(StringUtils.double2String2(total))
    }

    private fun obtainData(): List<Invoice>? {
        // The else branch covers PAID and any other positive type.
        return when (mPageType) {
            InvoiceListFragment.ALL -> {
                InvoiceHelper.obtainAllInvoice(mStartDate, mEndDate, mSearchKey)
            }
            InvoiceListFragment.UNPAID -> {
                InvoiceHelper.obtainUnpaidInvoice(mStartDate, mEndDate, mSearchKey)
            }
            else -> {
                InvoiceHelper.obtainPaidInvoice(mStartDate, mEndDate, mSearchKey)
            }
        }
    }

}
