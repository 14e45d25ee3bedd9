/*
 * Shows one tab of invoices, chosen by the type passed in its arguments, with a header holding the
 * date-range text and the summed amount. The fragment is a passive view: InvoiceListPresenter
 * picks the data and calls back loadData or showEmptyView, then setSelectDate and setInvoiceTotal.
 * A date range comes from SelectInvoiceDialog's presets, which go straight to the presenter, or
 * from the custom calendar panel. In that panel, range taps build mStart, mEnd and mDateText, and
 * Search hands them over. Opening and closing the panel posts HideAddInvoiceBtnEvent. The list
 * adapter is built on the first data and reused until the view is destroyed.
 */
package com.seldevo.invoice.ui.invoice.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.InvoiceAdapter
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.InvoiceCallback
import com.seldevo.invoice.callback.SelectInvoiceCallback
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.dialog.InvoiceOperateDialog
import com.seldevo.invoice.dialog.NormalTipDialog
import com.seldevo.invoice.dialog.SelectInvoiceDialog
import com.seldevo.invoice.event.HideAddInvoiceBtnEvent
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.TimeUtils
import com.haibin.calendarview.CalendarView

@ViewInDef(bindLayoutId = R.layout.fragment_invoice_list)
class InvoiceListFragment : BaseFragment(), IInvoiceListContract.IView,
    CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {
    companion object {
        const val ALL = 0x111
        const val PAID = 0x222
        const val UNPAID = 0x333

        /**
         * Stores the type under "INVOICE_TYPE", the key the presenter's loadPage reads. ALL, PAID
         * and UNPAID are all positive, so they pass the presenter's `<= 0` check.
         */
        fun newInstance(invoiceType: Int): InvoiceListFragment {
            val bundle = Bundle()
            bundle.putInt("INVOICE_TYPE", invoiceType)
            val fragment = InvoiceListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Built with this fragment as its view at construction time, so it lives as long as the
     * fragment rather than the view.
     */
    private val mPresenter = InvoiceListPresenter(this)
    private var mAdapter: InvoiceAdapter? = null
    /**
     * Custom-range state filled by onCalendarRangeSelect; mStart and mEnd stay 0 until a day is
     * tapped, which Search uses to skip an unset range.
     */
    private var mDateText: String? = null
    private var mStart: Int = 0
    private var mEnd: Int = 0
    private var mSelectDateMode = false
    /**
     * True while the custom calendar panel is open.
     */
    val isSelectDateMode: Boolean
        get() {
            return mSelectDateMode
        }

    override fun initView(view: View) {
        // The first load runs here, before any listener is attached, so the list and header fill
        // even if the user never touches the filters. Its observers live as long as this view.
        mPresenter.loadPage(arguments, viewLifecycleOwner)
        // The icon and the selected-range text both open the same preset dialog; isTooFast drops
        // rapid repeat taps here and in every guarded handler below.
        this.view?.findViewById<ImageView>(R.id.mImageSelectDate)?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            showSelectInvoiceDialog()
        }
        this.view?.findViewById<TextView>(R.id.mTvSelectedTime)?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            showSelectInvoiceDialog()
        }
        // Closes the panel without applying anything; the picked days stay in mStart/mEnd for a
        // later Search.
        this.view?.findViewById<TextView>(R.id.mTvCancel)?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            mSelectDateMode = false
            HideAddInvoiceBtnEvent.post(mSelectDateMode)
            this.view?.findViewById<LinearLayout>(R.id.mCalendarLayout)?.visibility = View.GONE
        }

        // Leaves select mode and hides the panel even when no day was picked; the query only
        // changes when both bounds are set.
        this.view?.findViewById<TextView>(R.id.mTvSearch)?.setOnClickListener {
            if (ClickUtil.isTooFast()) {
                return@setOnClickListener
            }
            mSelectDateMode = false
            HideAddInvoiceBtnEvent.post(mSelectDateMode)
            if (mStart != 0 && mEnd != 0) {
                mPresenter.selectInvoiceDate(mStart, mEnd, mDateText ?: "")
            }
            this.view?.findViewById<LinearLayout>(R.id.mCalendarLayout)?.visibility = View.GONE
        }

        this.view?.findViewById<ImageView>(R.id.mImagePre)?.setOnClickListener {
            this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.scrollToPre()
        }
        this.view?.findViewById<ImageView>(R.id.mImageNext)?.setOnClickListener {
            this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.scrollToNext()
        }
        // Setting even a null listener makes the panel clickable, so taps on it are consumed
        // instead of reaching the list beneath.
        this.view?.findViewById<LinearLayout>(R.id.mCalendarLayout)?.setOnClickListener(null)
        this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.setOnCalendarRangeSelectListener(this)
        this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.setOnMonthChangeListener(this)
        // The month label is set directly for the month shown at start; onMonthChange keeps it
        // current after that.
        this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.scrollToCurrent()
        setTvCurrent(this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.curYear, this.view?.findViewById<CalendarView>(R.id.mCalendarView)!!.curMonth)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter belongs to this view's list, so a new view gets a new one.
        mAdapter = null
    }

    /**
     * Label is the formatted month followed by the year.
     */
    private fun setTvCurrent(year: Int, month: Int) {
        val txt = "${TimeUtils.formatMonth(month)} $year"
        view?.findViewById<TextView>(R.id.mTvCurrent)!!.text = txt
    }

    override fun loadData(invoices: List<Invoice>) {
        view?.findViewById<LinearLayout>(R.id.mEmptyInvoiceLayout)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.mRvAllInvoices)?.visibility = View.VISIBLE
        setInvoices(invoices)
    }

    override fun showEmptyView() {
        view?.findViewById<LinearLayout>(R.id.mEmptyInvoiceLayout)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.mRvAllInvoices)?.visibility = View.GONE
    }

    override fun setSelectDate(date: String) {
        view?.findViewById<TextView>(R.id.mTvSelectedTime)?.text = date
    }

    override fun setInvoiceTotal(amountText: String) {
        view?.findViewById<TextView>(R.id.mTvTotalAmount)?.text = amountText
    }

    /**
     * A preset choice bypasses the calendar state and goes to the presenter at once; choosing
     * custom opens the panel instead.
     */
    private fun showSelectInvoiceDialog() {
        val fragment = SelectInvoiceDialog.newInstance()
        fragment.show(childFragmentManager, "SelectInvoice")
        fragment.setCallback(object : SelectInvoiceCallback {
            override fun selectDate(start: Int, end: Int, text: String) {
                mPresenter.selectInvoiceDate(start, end, text)
            }

            override fun custom() {
                showCustomInvoice()
            }

        })
    }

    private fun showCustomInvoice() {
        mSelectDateMode = true
        HideAddInvoiceBtnEvent.post(mSelectDateMode)
        view?.findViewById<LinearLayout>(R.id.mCalendarLayout)?.visibility = View.VISIBLE
    }

    /**
     * On the first call this creates the adapter with a mutable copy of the list, then attaches a
     * layout manager, a footer and the row callbacks. Later calls only swap the list. Since
     * onDestroyView clears mAdapter, a recreated view builds all of this again.
     */
    private fun setInvoices(list: List<Invoice>) {
        if (null == mAdapter) {
            val adapter = InvoiceAdapter(list.toMutableList())
            mAdapter = adapter
            view?.findViewById<RecyclerView>(R.id.mRvAllInvoices)?.layoutManager = LinearLayoutManager(mContext)
            view?.findViewById<RecyclerView>(R.id.mRvAllInvoices)?.adapter = adapter
            val footerView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_footer, null)
            adapter.addFooterView(footerView)
            adapter.setCallback(object : InvoiceCallback {
                override fun itemClick(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // The tapped invoice is recorded in InvoiceHelper before the edit screen is
                    // started.
                    InvoiceHelper.setSelectIndex(invoice)
                    AddInvoiceActivity.start(mContext)
                }

                override fun moreOperate(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // Records the invoice the same way before showing the operate dialog.
                    InvoiceHelper.setSelectIndex(invoice)
                    val dialog = InvoiceOperateDialog.newInstance(true)
                    dialog.show(childFragmentManager, "Operate")
                }

                override fun makePaid(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    // Only asks InvoiceHelper to change the status; nothing here reloads the list.
                    InvoiceHelper.makePaid(invoice)
                }

                override fun makeUnpaid(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    InvoiceHelper.makeUnpaid(invoice)
                }

                // Deletion runs only from the confirm action of the tip dialog; the cancel action
                // is null.
                override fun delete(invoice: Invoice) {
                    if (ClickUtil.isTooFast()) {
                        return
                    }
                    val title = getString(R.string.DeleteInvoiceTip)
                    val confirm = getString(R.string.Delete)
                    val cancel = getString(R.string.Cancel)
                    val dialog = NormalTipDialog(title, confirm, cancel, {
                        InvoiceHelper.deleteInvoice(invoice)
                    }, null)
                    dialog.show(childFragmentManager, "DELETE")
                }

            })

        } else {
            mAdapter?.setList(list)
        }
    }

    /**
     * The first tap (isEnd false) starts a new range and sets mEnd to mStart, so a Search after
     * one tap queries that single day. The second tap sets mEnd and appends "-" plus its text,
     * turning "A" into "A-B". formatDate2Int gets the month as given, while formatDate2Str gets
     * month - 1.
     */
    override fun onCalendarRangeSelect(
        calendar: com.haibin.calendarview.Calendar,
        isEnd: Boolean
    ) {
        if (isEnd) {
            mEnd = TimeUtils.formatDate2Int(
                calendar.year, calendar.month, calendar.day
            )
            mDateText += "-" + TimeUtils.formatDate2Str(
                calendar.year, calendar.month - 1, calendar.day
            )
        } else {
            mStart = TimeUtils.formatDate2Int(
                calendar.year, calendar.month, calendar.day
            )
            mEnd = mStart
            mDateText = TimeUtils.formatDate2Str(
                calendar.year, calendar.month - 1, calendar.day
            )
        }
    }

    /**
     * Taps outside the calendar's allowed range are ignored.
     */
    override fun onCalendarSelectOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

    }

    override fun onSelectOutOfRange(
        calendar: com.haibin.calendarview.Calendar?,
        isOutOfMinRange: Boolean
    ) {

    }

    /**
     * Keeps the header label in step when the calendar is moved by the arrows or by swiping.
     */
    override fun onMonthChange(year: Int, month: Int) {
        setTvCurrent(year, month)
    }

}
