/*
 * Shows one page of estimates (all, pending or done), filtered by a date range and a search key,
 * with a running total in the header. EstimateListPresenter does the querying and drives the
 * display through loadData, showEmptyView, setSelectDate and setEstimateTotal. A range comes from
 * one of two places: a preset picked in SelectInvoiceDialog goes straight to the presenter, or a
 * custom range taken from the inline calendar. The custom range is kept in mStart, mEnd and
 * mDateText until Search passes it on. The adapter is built on the first non-empty load and reused
 * after that, and item actions store the tapped estimate in EstimatesHelper before opening the
 * editor or a dialog.
 */
package com.seldevo.invoice.ui.estimstes.list

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.EstimateAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.EstimateCallback
import com.seldevo.invoice.callback.SelectInvoiceCallback
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.dialog.InvoiceOperateDialog
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.dialog.SelectInvoiceDialog
import com.seldevo.invoice.event.HideAddEstimateBtnEvent
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.ui.estimstes.addestimates.AddEstimatesActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.T
import com.seldevo.invoice.utils.TimeUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.fragment_estimate_list.*

@ViewInDef(bindLayoutId = R.layout.fragment_estimate_list)
class EstimateListFragment : BaseFragment(), IEstimateListContract.IView,
    CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {

    // The presenter is given this fragment as its view, and it calls back into the IView methods
    // below.
    private val mPresenter = EstimateListPresenter(this)
    private var mAdapter: EstimateAdapter? = null
    // True while the custom calendar panel is open; each change is posted through
    // HideAddEstimateBtnEvent so other screens can react to it.
    private var mSelectDateMode: Boolean = false
    // mStart and mEnd come from TimeUtils.formatDate2Int, and 0 means that end of the custom range
    // has not been picked yet.
    private var mStart: Int = 0
    private var mEnd: Int = 0
    // Label for the custom range: the start date, and after the second tap, "-" plus the end date.
    private var mDateText: String? = null

    val isSelectDateMode: Boolean
        get() = mSelectDateMode

    // The header reads as the month name from TimeUtils.formatMonth, then the year.
    private fun setTvCurrent(year: Int, month: Int) {
        mTvCurrent.text = "${TimeUtils.formatMonth(month)} $year"
    }

    companion object {
        /**
         * Page types stored in the arguments; the presenter treats a value of 0 or less as no
         * page, and any value other than ALL or PENDING as the done list.
         */
        const val ALL = 0x0111
        const val PENDING = 0x0222
        const val DONE = 0x0333

        /**
         * The type is stored under "ESTIMATE_TYPE", which is the key
         * EstimateListPresenter.loadPage reads.
         */
        fun newInstance(type: Int): EstimateListFragment {
            val bundle = Bundle().apply {
                putInt("ESTIMATE_TYPE", type)
            }
            return EstimateListFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun initView(view: View) {
        // Its observers live as long as this view.
        mPresenter.loadPage(arguments, viewLifecycleOwner)


        // The date icon and the selected-date label open the same preset dialog, and
        // ClickUtil.isTooFast drops taps that come too soon after the last one.
        mImageSelectDate?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            showSelectInvoiceDialog()
        }

        mTvSelectedTime?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            showSelectInvoiceDialog()
        }

        // Cancel only hides the panel; any picked mStart, mEnd and mDateText stay in place for a
        // later Search.
        mTvCancel?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            mSelectDateMode = false
            HideAddEstimateBtnEvent.post(mSelectDateMode)
            mCalendarLayout?.visibility = View.GONE
        }

        mTvSearch?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            mSelectDateMode = false
            HideAddEstimateBtnEvent.post(mSelectDateMode)
            // The range is applied only once both ends are non-zero; because the first tap also
            // sets mEnd to mStart, a single tapped day searches that one day.
            if (mStart != 0 && mEnd != 0) {
                mPresenter.selectEstimateDate(mStart, mEnd, mDateText ?: "")
            }
            mCalendarLayout?.visibility = View.GONE
        }

        mImagePre?.setOnClickListener {
            mCalendarView.scrollToPre()
        }

        mImageNext?.setOnClickListener {
            mCalendarView.scrollToNext()
        }

        // Setting even a null listener makes the panel clickable, so taps on it are consumed
        // rather than passed to views behind it.
        mCalendarLayout?.setOnClickListener(null)

        mCalendarView.setOnCalendarRangeSelectListener(this)
        mCalendarView.setOnMonthChangeListener(this)
        // Scrolls to the current month first so that the header set next matches the month on
        // screen.
        mCalendarView.scrollToCurrent()
        setTvCurrent(mCalendarView.curYear, mCalendarView.curMonth)
    }

    // The presenter calls this only with a non-empty list, so the empty layout is hidden and the
    // list is shown.
    override fun loadData(estimates: MutableList<Invoice>) {
        mEmptyEstimateLayout?.visibility = View.GONE
        mRvAllEstimate?.visibility = View.VISIBLE
        setEstimates(estimates)
    }

    override fun showEmptyView() {
        mEmptyEstimateLayout?.visibility = View.VISIBLE
        mRvAllEstimate?.visibility = View.GONE
    }

    override fun setSelectDate(date: String) {
        mTvSelectedTime?.text = date
    }

    override fun setEstimateTotal(amountText: String) {
        mTvTotalAmount?.text = amountText
    }

    private fun showSelectInvoiceDialog() {
        val dialog = SelectInvoiceDialog.newInstance()
        dialog.show(childFragmentManager, "SelectInvoice")
        dialog.setCallback(object : SelectInvoiceCallback {
            // A preset range goes straight to the presenter, without the custom panel or mStart
            // and mEnd.
            override fun selectDate(start: Int, end: Int, text: String) {
                mPresenter.selectEstimateDate(start, end, text)
            }

            // Choosing the custom option opens the inline calendar instead.
            override fun custom() {
                showCustomEstimates()
            }
        })
    }

    private fun showCustomEstimates() {
        mSelectDateMode = true
        HideAddEstimateBtnEvent.post(mSelectDateMode)
        mCalendarLayout?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter belongs to this view's list, so a new view gets a new one.
        mAdapter = null
    }

    // On the first call this builds the layout manager, adapter, footer and callbacks; later calls
    // only replace the adapter's list. Because onDestroyView clears mAdapter, a new view goes
    // through the full setup again.
    private fun setEstimates(estimates: MutableList<Invoice>) {
        if (mAdapter == null) {
            mAdapter = EstimateAdapter(estimates)
            mRvAllEstimate?.layoutManager = LinearLayoutManager(mContext)
            mRvAllEstimate?.adapter = mAdapter
            val footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_footer, null)
            mAdapter!!.addFooterView(footerView)

            mAdapter?.setCallback(object : EstimateCallback {
                override fun itemClick(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // The tapped estimate is recorded in EstimatesHelper before
                    // AddEstimatesActivity starts.
                    EstimatesHelper.setSelectIndex(invoice)
                    AddEstimatesActivity.start(mContext)
                }

                override fun moreOperate(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    EstimatesHelper.setSelectIndex(invoice)
                    InvoiceOperateDialog.newInstance(false).show(childFragmentManager, "Operate")
                }

                override fun makeInvoice(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // When SubscribeUtil.toSubsForEst2Inv returns true, the subscription screen
                    // opens and the conversion is not run.
                    if (SubscribeUtil.toSubsForEst2Inv()) {
                        startActivity(Intent(mContext, Subscribe2Activity::class.java))
                        return
                    }
                    est2Inv(invoice)
                }

                override fun delete(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // The delete lambda is handed to the tip dialog, so
                    // EstimatesHelper.deleteEstimate runs only from that dialog.
                    NormalTipDialog(getString(R.string.DeleteInvoiceTip),
                            getString(R.string.Delete),
                            getString(R.string.Cancel),
                            { EstimatesHelper.deleteEstimate(invoice) }, null)
                            .show(childFragmentManager, "DELETE")
                }
            })
        } else {
            mAdapter?.setList(estimates)
        }
    }

    // Picks outside the calendar's allowed range are ignored.
    override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
    }

    override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
    }

    // The first tap (isEnd false) sets the start, sets the end to the same day and starts the
    // label; the second tap sets the end and adds "-end" to the label. formatDate2Int gets
    // calendar.month as is, while formatDate2Str gets calendar.month minus one.
    override fun onCalendarRangeSelect(calendar: Calendar, isEnd: Boolean) {
        if (isEnd) {
            mEnd = TimeUtils.formatDate2Int(calendar.year, calendar.month, calendar.day)
            mDateText += "-" + TimeUtils.formatDate2Str(calendar.year, calendar.month - 1, calendar.day)
        } else {
            mStart = TimeUtils.formatDate2Int(calendar.year, calendar.month, calendar.day)
            mEnd = mStart
            mDateText = TimeUtils.formatDate2Str(calendar.year, calendar.month - 1, calendar.day)
        }
    }

    // Keeps the header in step when the month is changed by swiping or by the previous and next
    // buttons.
    override fun onMonthChange(year: Int, month: Int) {
        setTvCurrent(year, month)
    }

    /**
     * 报价转Invoice
     */
    private fun est2Inv(invoice: Invoice) {
        // The loading view is shown before the conversion call and hidden by the delayed task
        // below.
        showLoading()
        EstimatesHelper.makeInvoice(invoice)
        // The loading view stays for a fixed 1200 ms, and the success toast is shown no matter
        // what makeInvoice did. The text comes from mContext, which stays set after the fragment
        // is detached.
        Handler(Looper.getMainLooper()).postDelayed({
            hideLoading()
            T.showShort(mContext.getString(R.string.Success))
        }, 1200L)
    }
}
