/*
 * Holds the list's filter state (page type, date range, search key and range label), queries
 * EstimatesHelper with it, and hands the result and its total to the view. loadPage must run
 * first: it resets the range to the current year, reads the page type and subscribes to update and
 * search events. Each later change to the range or search key reloads the list through
 * setViewByData.
 */
package com.seldevo.invoice.ui.estimstes.list

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.SearchEstimateEvent
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import java.util.Calendar

class EstimateListPresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<IEstimateListContract.IView>(iMvpView), IEstimateListContract.IPresenter {


    /**
     * 0 means no valid page type; in that case loadPage stops before any query is made or any
     * observer is registered.
     */
    private var mPageType: Int = 0
    private var mStartDate: Int = 0
    private var mEndDate: Int = 0
    private var mSearchKey: String? = null
    private var mEstimateDate: String = ""

    override fun getEmptyView(): IEstimateListContract.IView {
        return IEstimateListContract.EmptyView
    }

    override fun loadPage(bundle: Bundle?, owner: LifecycleOwner) {
        initEstimateDate()

        // A missing bundle gives 0, and so does a bundle without the key, so both show the empty
        // view and never subscribe to refreshes.
        mPageType = bundle?.getInt("ESTIMATE_TYPE") ?: 0
        if (mPageType <= 0) {
            getView().showEmptyView()
            return
        }

        setViewByData()
        UpdateEstimateEvent.mUpdateEstimate.observe(owner, Observer {
            setViewByData()
        })
        // A search event replaces the key but keeps the current date range.
        SearchEstimateEvent.mSearchEstimate.observe(owner, Observer {
            mSearchKey = it.key
            setViewByData()
        })
    }

    /**
     * Replaces the range and its label, keeps the search key, and reloads the list.
     */
    override fun selectEstimateDate(start: Int, end: Int, selectText: String) {
        mStartDate = start
        mEndDate = end
        setDateText(selectText)
        setViewByData()
    }

    private fun setDateText(text: String) {
        mEstimateDate = text
    }

    /**
     * 默认为本年
     */
    private fun initEstimateDate() {
        // The start is the current year's digits followed by 0101, read as an Int.
        mStartDate = "${TimeUtils.obtainCurrentYear()}0101".toInt()
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so 1 is added before formatting the end as today.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        mEndDate = TimeUtils.formatDate2Int(year, month, day)
        mEstimateDate = TimeUtils.obtainCurrentYear().toString()
    }

    /**
     * 设置数据
     */
    private fun setViewByData() {
        val list = obtainData()
        // Null and empty results both show the empty view, and the header is updated in either
        // case.
        if (list.isNullOrEmpty()) {
            getView().showEmptyView()
        } else {
            getView().loadData(list)
        }
        setTopViewByData(list)
    }

    private fun obtainData(): MutableList<Invoice>? {
        // DONE and any other positive type that is neither ALL nor PENDING fall to the done query.
        return when (mPageType) {
            EstimateListFragment.ALL -> EstimatesHelper.obtainAllEstimate(mStartDate, mEndDate, mSearchKey)
            EstimateListFragment.PENDING -> EstimatesHelper.obtainPendingEstimate(mStartDate, mEndDate, mSearchKey)
            else -> EstimatesHelper.obtainDoneEstimate(mStartDate, mEndDate, mSearchKey)
        }
    }

    private fun setTopViewByData(estimates: MutableList<Invoice>?) {
        getView().setSelectDate(mEstimateDate)
        // The total adds each estimate's calAmount as a Double; a null list leaves it at 0 before
        // StringUtils.double2String2 formats it.
        var sumAmount = 0.00
        estimates?.forEach {
            sumAmount += it.calAmount
        }
        val sumAmountStr = StringUtils.double2String2(sumAmount)
        getView().setEstimateTotal(sumAmountStr)
    }

}
