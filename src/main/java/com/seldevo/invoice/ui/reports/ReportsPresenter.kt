/*
 * Draws a reports screen that charts twelve monthly figures for invoices or estimates, for one
 * year and one client. loadPage stores the context, subscribes to update events and opens the
 * invoices tab. After that, each user choice changes one state field (invoices or estimates,
 * sub-tab, year, client, chart type) and then redraws. Every redraw goes through showChart, which
 * asks ReportsHelper for the monthly values that match the current state and passes a line or bar
 * dataset to the view. The sub-tab index from obtainCurIndex drives the tab indicator, the chart
 * colour, the title and the data query.
 */
package com.seldevo.invoice.ui.reports

import android.content.Context
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import com.seldevo.invoice.R
import com.seldevo.invoice.event.ReportsEvent
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.ReportsHelper
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.ChartType
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.ArrayList
import kotlin.math.abs

class ReportsPresenter(iMvpView: IMvpView) :
    BaseMvpPresenter<IReportsContract.IView>(iMvpView), IReportsContract.IPresenter {

    /**
     * Only obtainCurText reads this, and it is reached first from loadPage's clickInvoices call,
     * so the assignment at the top of loadPage must stay before that call.
     */
    private lateinit var mContext: Context

    override fun getEmptyView(): IReportsContract.IView = IReportsContract.EmptyView
    /**
     * This starts as false so that the first clickInvoices in loadPage gets past its guard and
     * actually opens the invoices tab.
     */
    private var mSelectInvoices = false
    /**
     * This is passed to ReportsHelper unchanged. It stays 0L until selectedClient sets it.
     */
    private var mSelectedClientId: Long = 0L
    /** The tab opens on the current year, the first of obtainDates(). */
    private var mSelectDate: String = obtainDates().first()
    /**
     * Invoice and estimate sub-tabs are kept in separate fields. Switching between invoices and
     * estimates therefore brings back whichever sub-tab was last chosen there.
     */
    private var mInvoiceTab = InvoiceTab.ALL
    private var mEstimatesTab = EstimatesTab.ALL
    private var mChart = ChartType.LINE

    /**
     * The order of steps matters. The context is stored before clickInvoices, because
     * clickInvoices builds the title through obtainCurText. clickInvoices also draws the first
     * chart with the default year, client 0L and a line chart.
     */
    override fun loadPage(context: Context, owner: LifecycleOwner) {
        mContext = context
        view.setViewListener()
        view.showSelectedDate(mSelectDate)
        clickInvoices()
        view.initChart()
        // The totals are formatted for whichever top tab is active when the event arrives.
        // Invoices show three amounts and estimates show four.
        ReportsEvent.mReportsEvent.observe(owner) {
            if (mSelectInvoices) {
                val all = StringUtils.double2String2(it.all)
                val paid = StringUtils.double2String2(it.paid)
                val unpaid = StringUtils.double2String2(it.unpaid)
                view.setInvoicesAmount(all, paid, unpaid)
            } else {
                val all = StringUtils.double2String2(it.all)
                val accepted = StringUtils.double2String2(it.accepted)
                val rejected = StringUtils.double2String2(it.rejected)
                val pending = StringUtils.double2String2(it.pending)
                view.setEstimatesAmount(all, accepted, rejected, pending)
            }
        }
        // A redraw happens only when the changed record type is the one on screen. Estimate
        // updates are handled the same way in the next observer.
        UpdateInvoiceEvent.mUpdateInvoice.observe(owner) {
            if (mSelectInvoices) {
                showChart()
            }
        }
        UpdateEstimateEvent.mUpdateEstimate.observe(owner) {
            if (!mSelectInvoices) {
                showChart()
            }
        }
    }

    /**
     * Tapping the already-active tab does nothing, so no redraw happens. clickEstimates uses the
     * mirrored guard.
     */
    override fun clickInvoices() {
        if (mSelectInvoices) return
        mSelectInvoices = true
        view.selectTabInvoices()
        setBomIndicator()
    }

    override fun clickEstimates() {
        if (!mSelectInvoices) return
        mSelectInvoices = false
        view.selectTabEstimates()
        setBomIndicator()
    }

    /**
     * The indicator gets 3 slots for invoices (all, paid, unpaid) and 4 for estimates (all,
     * accepted, rejected, pending). The title and chart are then rebuilt for the restored sub-tab.
     */
    private fun setBomIndicator() {
        val tabsNum = if (mSelectInvoices) 3 else 4
        val curIndex = obtainCurIndex()
        view.setBomIndicator(tabsNum, curIndex)
        updateChartTitle()
        showChart()
    }

    private fun showChart() {
        if (mChart == ChartType.LINE) {
            showLineChart()
        } else {
            showBarChart()
        }
    }

    private fun showLineChart() {
        val data = obtainLineDataSets()
        val lineData = LineData(data)
        // Zero and negative points get an empty label, so months with no amount show no number.
        lineData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                if (value <= 0.0f) return ""
                return StringUtils.double2String6(value.toDouble())
            }
        })
        // The view is told whether any month has a positive value. For example, a year of twelve
        // zeros gives hasData = false.
        var hasData = false
        val values = data.values
        if (values != null && values.size > 0) {
            for (index in 0 until values.size) {
                if (values[index].y > 0.0f) {
                    hasData = true
                    break
                }
            }
        }
        view.showLineChart(lineData, hasData)
    }

    private fun showBarChart() {
        val dataSets = obtainBarDataSets()
        val data = BarData(dataSets)
        data.barWidth = 0.5f
        // groupBars lays the twelve single-entry sets side by side starting at x = 0. Each slot is
        // 0.5 bar width plus 0.5 bar space, one unit per month, so the bars span x from 0 to 12.
        // That matches the modulo 12 in getAxisLabel.
        data.groupBars(0.0f, 0.0f, 0.5f)
        data.setValueTextColor(obtainChartColor())
        data.setValueTextSize(9.0f)
        data.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                if (value <= 0.0f) return ""
                return StringUtils.double2String6(value.toDouble())
            }
        })
        // The inner break only leaves one set's loop. The check below stops the outer loop once
        // any positive value has been found.
        var hasData = false
        for (i in 0 until dataSets.size) {
            val dataSet = dataSets[i]
            val values = dataSet.values
            if (values != null && values.size > 0) {
                for (index in values.indices) {
                    if (values[index].y > 0.0f) {
                        hasData = true
                        break
                    }
                }
            }
            if (hasData) break
        }
        view.showBarChart(data, hasData)
    }

    /**
     * Both branches map the index the same way, so the colour depends only on obtainCurIndex.
     * Index 3 (estimates pending) matches no case and keeps the initial value, the same colour as
     * index 0.
     */
    private fun obtainChartColor(): Int {
        val curIndex = obtainCurIndex()
        var color = "#FF4B00"
        if (mSelectInvoices) {
            when (curIndex) {
                0 -> {
                    color = "#FF4B00"
                }
                1 -> {
                    color = "#50A50B"
                }
                2 -> {
                    color = "#F80707"
                }
            }
        } else {
            when (curIndex) {
                0 -> {
                    color = "#FF4B00"
                }
                1 -> {
                    color = "#50A50B"
                }
                2 -> {
                    color = "#F80707"
                }
            }
        }
        return Color.parseColor(color)
    }

    override fun selectDate() {
        val dates = obtainDates()
        view.showSelectDateDialog(dates)
    }

    override fun selectClient() {
        val clients = ClientsHelper.obtainClients()
        view.showSelectClientDialog(clients)
    }

    /**
     * Changing the client redraws the chart but not the totals, which come only through
     * ReportsEvent.
     */
    override fun selectedClient(clientId: Long) {
        mSelectedClientId = clientId
        showChart()
    }

    override fun selectChart() {
        view.showSelectChartDialog()
    }

    override fun selectInvoiceAll() {
        // Re-selecting the current sub-tab returns early. Otherwise, updateIndicator redraws the
        // chart and updateChartTitle recolours the title. The other seven sub-tab handlers follow
        // the same steps.
        if (mInvoiceTab == InvoiceTab.ALL) return
        mInvoiceTab = InvoiceTab.ALL
        view.selectInvoiceAll()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectInvoicePaid() {
        if (mInvoiceTab == InvoiceTab.PAID) return
        mInvoiceTab = InvoiceTab.PAID
        view.selectInvoicePaid()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectInvoiceUnpaid() {
        if (mInvoiceTab == InvoiceTab.UNPAID) return
        mInvoiceTab = InvoiceTab.UNPAID
        view.selectInvoiceUnpaid()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectEstimatesAll() {
        if (mEstimatesTab == EstimatesTab.ALL) return
        mEstimatesTab = EstimatesTab.ALL
        view.selectEstimatesAll()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectEstimatesAccepted() {
        if (mEstimatesTab == EstimatesTab.ACCEPTED) return
        mEstimatesTab = EstimatesTab.ACCEPTED
        view.selectEstimatesAccepted()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectEstimatesRejected() {
        if (mEstimatesTab == EstimatesTab.REJECTED) return
        mEstimatesTab = EstimatesTab.REJECTED
        view.selectEstimatesRejected()
        updateIndicator()
        updateChartTitle()
    }

    override fun selectEstimatesPending() {
        if (mEstimatesTab == EstimatesTab.PENDING) return
        mEstimatesTab = EstimatesTab.PENDING
        view.selectEstimatesPending()
        updateIndicator()
        updateChartTitle()
    }

    override fun updateChartView(chart: ChartType) {
        // The chart type is switched and redrawn only when it actually changes.
        if (mChart == chart) return
        mChart = chart
        view.updateChartView(mChart)
        showChart()
    }

    /**
     * The x value is folded into 0 to 11 before indexing the twelve labels. For example, 13.0
     * gives 1, -2.0 gives 2, and 11.7 truncates to 11.
     */
    override fun getAxisLabel(value: Float): String {
        val keys = obtainXValues()
        val index = (abs(value) % 12).toInt()
        return keys[index]
    }

    /**
     * The chart is rebuilt at once for the chosen year.
     */
    override fun selectedDate(date: String) {
        mSelectDate = date
        view.showSelectedDate(date)
        showChart()
    }

    /**
     * The indicator position and the chart data both come from the same obtainCurIndex value, so
     * they stay in step.
     */
    private fun updateIndicator() {
        val curIndex = obtainCurIndex()
        view.updateIndicator(curIndex)
        showChart()
    }

    private fun updateChartTitle() {
        val title = obtainCurText()
        val color = obtainChartColor()
        view.updateChartTitle(title, color)
    }

    /**
     * The list is newest first. For example, if the current year is 2024, it is ["2024", "2023",
     * "2022"].
     */
    private fun obtainDates(): List<String> {
        val list = ArrayList<String>()
        val startYear = 2022
        var curYear = TimeUtils.obtainCurrentYear()
        while (curYear >= startYear) {
            list.add(curYear.toString())
            curYear--
        }
        return list
    }

    /**
     * Positions follow tab order: 0 to 2 for invoices and 0 to 3 for estimates. The same number is
     * sent to ReportsHelper as invoiceType.
     */
    private fun obtainCurIndex(): Int {
        var curIndex = 0
        if (mSelectInvoices) {
            when (mInvoiceTab) {
                InvoiceTab.ALL -> curIndex = 0
                InvoiceTab.PAID -> curIndex = 1
                InvoiceTab.UNPAID -> curIndex = 2
            }
        } else {
            when (mEstimatesTab) {
                EstimatesTab.ALL -> curIndex = 0
                EstimatesTab.ACCEPTED -> curIndex = 1
                EstimatesTab.REJECTED -> curIndex = 2
                EstimatesTab.PENDING -> curIndex = 3
            }
        }
        return curIndex
    }

    /**
     * The else branches are needed because the tab fields are plain Ints, so the when cannot be
     * exhaustive.
     */
    private fun obtainCurText(): String {
        var text = ""
        if (mSelectInvoices) {
            when (mInvoiceTab) {
                InvoiceTab.ALL -> text = mContext.resources.getString(R.string.ALL)
                InvoiceTab.PAID -> text = mContext.resources.getString(R.string.PAID)
                InvoiceTab.UNPAID -> text = mContext.resources.getString(R.string.UNPAID)
                else -> text = mContext.resources.getString(R.string.ALL)
            }
        } else {
            when (mEstimatesTab) {
                EstimatesTab.ALL -> text = mContext.resources.getString(R.string.ALL)
                EstimatesTab.ACCEPTED -> text = mContext.resources.getString(R.string.ACCEPTED)
                EstimatesTab.REJECTED -> text = mContext.resources.getString(R.string.REJECTED)
                EstimatesTab.PENDING -> text = mContext.resources.getString(R.string.PENDING)
                else -> text = mContext.resources.getString(R.string.ALL)
            }
        }
        return text
    }

    /**
     * There are exactly twelve labels, indexed 0 to 11 by getAxisLabel and the dataset builders.
     */
    private fun obtainXValues(): List<String> {
        val keys = arrayListOf(
            "J",
            "F",
            "M",
            "A",
            "M",
            "J",
            "J",
            "A",
            "S",
            "O",
            "N",
            "D",
        )
        return keys
    }

    private fun obtainBarDataSets(): List<BarDataSet> {
        val dataSets = ArrayList<BarDataSet>()
        val keys = obtainXValues()
        // The stored year comes from obtainDates and is numeric.
        val year = mSelectDate.toInt()
        val clientId = mSelectedClientId
        val invoiceType = obtainCurIndex()
        // 1: invoices, 2: estimates
        val type = if (mSelectInvoices) 1 else 2
        // The result must hold at least 12 values, one per month, or values[i] throws.
        val values: List<Float> = ReportsHelper.obtainValues(year, clientId, invoiceType, type)
        // Each month becomes its own one-entry BarDataSet at x = i, labelled with that month's
        // letter, so groupBars can place them side by side.
        for (i in 0..11) {
            val label = keys[i]
            val barEntries = ArrayList<BarEntry>()
            val value = values[i]
            barEntries.add(BarEntry(i.toFloat(), value))
            val barDataSet = BarDataSet(barEntries, label)
            barDataSet.color = obtainChartColor()
            dataSets.add(barDataSet)
        }
        return dataSets
    }

    private fun obtainLineDataSets(): LineDataSet {
        // The year and type are parsed exactly as in obtainBarDataSets, so both chart types query
        // ReportsHelper with the same arguments.
        val year = mSelectDate.toInt()
        val clientId = mSelectedClientId
        val invoiceType = obtainCurIndex()
        // 1: invoices, 2: estimates
        val type = if (mSelectInvoices) 1 else 2
        val values: List<Float> = ReportsHelper.obtainValues(year, clientId, invoiceType, type)
        val lineEntries = ArrayList<Entry>()
        // Only the first twelve values are read. Entry x runs from 0 to 11, which is the range
        // getAxisLabel expects.
        for (i in 0..11) {
            val value = values[i]
            lineEntries.add(Entry(i.toFloat(), value))
        }
        // A single set with an empty label carries all twelve months. Line and fill share the
        // sub-tab colour, and a fillAlpha of 25 on the 0 to 255 alpha scale keeps the area under
        // the line faint.
        val lineDataSet = LineDataSet(lineEntries, "")
        lineDataSet.color = obtainChartColor()
        lineDataSet.valueTextColor = obtainChartColor()
        lineDataSet.valueTextSize = 9.0f
        lineDataSet.setCircleColor(obtainChartColor())
        lineDataSet.lineWidth = 2.0f
        lineDataSet.fillColor = obtainChartColor()
        lineDataSet.fillAlpha = 25
        lineDataSet.setDrawFilled(true)
        return lineDataSet
    }

    /**
     * These Int constants are used only as values of mInvoiceTab and compared by equality. Their
     * numbers are never shown or stored by this class.
     */
    class InvoiceTab {
        companion object {
            const val ALL = 0x101
            const val PAID = 0x102
            const val UNPAID = 0x103
        }
    }

    /**
     * These are used only as values of mEstimatesTab, and their order maps to indexes 0 to 3 in
     * obtainCurIndex.
     */
    class EstimatesTab {
        companion object {
            const val ALL = 0x201
            const val ACCEPTED = 0x202
            const val REJECTED = 0x103
            const val PENDING = 0x104
        }
    }
}
