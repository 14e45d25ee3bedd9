/*
 * Declares the reports screen's MVP contract, with one interface for the view, one for its
 * presenter, and a companion that implements the view with no behaviour. The view interface takes
 * display-ready input, such as amounts as strings, ready-built chart data and lists of clients or
 * dates for dialogs. The presenter interface takes user actions and the chosen client or date, and
 * it can label chart axis values. Because the companion is named, code can refer to it as
 * IReportsContract.EmptyView or simply IReportsContract.
 */
package com.seldevo.invoice.ui.reports

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.utils.contracts.ChartType
import com.seldevo.mvp.ILifeCircle
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.MvpControl
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData

interface IReportsContract {

    /**
     * Companion object that implements every IView member with an empty body, so calling any view
     * method on it changes nothing.
     */
    companion object EmptyView : IView {
        /**
         * Returns a new MvpControl on each call, so the companion keeps no control state between
         * calls.
         */
        override fun getMvpControl(): MvpControl = MvpControl()
        override fun setViewListener() {}
        override fun selectTabInvoices() {}
        override fun selectTabEstimates() {}
        override fun selectInvoiceAll() {}
        /**
         * Receives amounts that are already strings, so any number formatting must happen before
         * this call.
         */
        override fun setInvoicesAmount(
            all: String,
            paid: String,
            unpaid: String
        ) {
        }

        override fun selectInvoicePaid() {}
        override fun selectInvoiceUnpaid() {}
        override fun selectEstimatesAll() {}
        override fun setEstimatesAmount(
            all: String,
            accepted: String,
            rejected: String,
            pending: String
        ) {
        }

        override fun selectEstimatesAccepted() {}
        override fun selectEstimatesRejected() {}
        override fun selectEstimatesPending() {}
        override fun updateChartTitle(text: String, color: Int) {}
        override fun showSelectChartDialog() {}
        override fun updateChartView(chart: ChartType) {}
        /**
         * Takes a total count and a selected position as plain Ints, and this interface puts no
         * range check on them.
         */
        override fun setBomIndicator(count: Int, select: Int) {}
        override fun showSelectClientDialog(clients: List<Client>) {}
        override fun showSelectDateDialog(dates: List<String>) {}
        override fun updateIndicator(select: Int) {}
        override fun initChart() {}
        /**
         * Takes the chart data together with a flag, so an implementation can draw the chart
         * differently when there is no data to show.
         */
        override fun showBarChart(barData: BarData, isNotEmpty: Boolean) {}
        override fun showLineChart(lineData: LineData, isNotEmpty: Boolean) {}
        override fun showSelectedDate(date: String) {}
    }

    /**
     * Operations the presenter calls to update the reports screen; it extends IMvpView.
     */
    interface IView : IMvpView {
        fun selectTabInvoices()
        fun selectTabEstimates()
        fun selectInvoiceAll()
        fun setInvoicesAmount(all: String, paid: String, unpaid: String)
        fun selectInvoicePaid()
        fun selectInvoiceUnpaid()
        fun selectEstimatesAll()
        fun setEstimatesAmount(all: String, accepted: String, rejected: String, pending: String)
        fun selectEstimatesAccepted()
        fun selectEstimatesRejected()
        fun selectEstimatesPending()
        fun updateChartTitle(text: String, color: Int)
        fun showSelectChartDialog()
        fun updateChartView(chart: ChartType)
        fun setBomIndicator(count: Int, select: Int)
        fun showSelectClientDialog(clients: List<Client>)
        fun showSelectDateDialog(dates: List<String>)
        fun updateIndicator(select: Int)
        fun initChart()
        fun showBarChart(barData: BarData, isNotEmpty: Boolean)
        fun showLineChart(lineData: LineData, isNotEmpty: Boolean)
        fun showSelectedDate(date: String)
        fun setViewListener()
    }

    /**
     * Operations the view calls when the user acts on the reports screen; it extends ILifeCircle.
     */
    interface IPresenter : ILifeCircle {
        fun clickInvoices()
        fun clickEstimates()
        fun selectInvoiceAll()
        fun selectInvoicePaid()
        fun selectInvoiceUnpaid()
        fun selectEstimatesAll()
        fun selectEstimatesAccepted()
        fun selectEstimatesRejected()
        fun selectEstimatesPending()
        fun selectChart()
        /**
         * Turns a float axis value into the text label shown for it on the chart.
         */
        fun getAxisLabel(value: Float): String
        fun updateChartView(chart: ChartType)
        fun selectClient()
        /**
         * Takes a Context and a LifecycleOwner, so loading the page is tied to the lifecycle of
         * the caller.
         */
        fun loadPage(context: Context, owner: LifecycleOwner)
        fun selectDate()
        /**
         * Unlike selectClient, which takes no argument, this call carries the id of the chosen
         * client.
         */
        fun selectedClient(clientId: Long)
        /**
         * Unlike selectDate, which takes no argument, this call carries the chosen date as a
         * string.
         */
        fun selectedDate(date: String)
    }
}
