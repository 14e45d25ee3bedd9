/*
 * Acts as the view half of the reports screen: it forwards every tap to ReportsPresenter, and the
 * presenter calls back through the IReportsContract.IView methods here to switch tabs, highlight a
 * status filter, open pickers, and fill charts and totals. Control goes in a loop: a click reaches
 * onClick, onClick calls a presenter method, and the presenter calls one or more view methods that
 * change widgets. The only state kept here is the presenter and the list of indicator dots.
 * initChart sets the fixed axis, touch and legend styling; showBarChart and showLineChart only
 * attach data, formatters and visibility, so they depend on that styling and never repeat it.
 */
package com.seldevo.invoice.ui.reports

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseFragment
import com.seldevo.invoice.callback.SelectCallback
import com.seldevo.invoice.callback.SelectChartCallback
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.dialog.SelectChartDialog
import com.seldevo.invoice.dialog.SelectClientDialog
import com.seldevo.invoice.dialog.SelectDateDialog
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.contracts.ChartType
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.ValueFormatter

@ViewInDef(bindLayoutId = R.layout.fragment_reports)
class ReportsFragment : BaseFragment(), IReportsContract.IView, View.OnClickListener {

    /**
     * Created in the property initializer with this fragment as its view, so the presenter exists
     * before initView runs and for the whole life of the fragment instance.
     */
    private val mPresenter = ReportsPresenter(this)
    /**
     * Holds the dots built by setBomIndicator in display order, so updateIndicator can change the
     * selection without rebuilding the views or looking them up again.
     */
    private val mIndicator = mutableListOf<View>()

    /**
     * Screen content is not set up here; loadPage gets the context and this fragment, and the
     * presenter then drives the screen through the view callbacks.
     */
    override fun initView(view: View) {
        mPresenter.loadPage(mContext, this)
    }

    /**
     * Every clickable row and tab uses this fragment as its one listener, and onClick tells them
     * apart by view id. The !! means this must run only while the fragment's view exists.
     */
    override fun setViewListener() {
        view!!.findViewById<TextView>(R.id.mTvInvoices).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.mTvEstimates).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.mDateLayout).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.mClientLayout).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.mChartLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mAllInvoiceLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mPaidLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mUnpaidLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mAllEstimatesLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mAcceptedLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mRejectedLayout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.mPendingLayout).setOnClickListener(this)
    }

    /**
     * Rebuilds the dot row from scratch, with count dots and the zero-based select index marked
     * selected. Example: count 3, select 1 gives three dots and only the second is selected. A
     * count of 0 gives an empty row, and a select outside 0 until count leaves every dot
     * unselected.
     */
    override fun setBomIndicator(count: Int, select: Int) {
        // Clearing the list and removing the old child views together keeps mIndicator matched one
        // to one with the dots on screen.
        mIndicator.clear()

        val layout: LinearLayout? = view?.findViewById(R.id.mChartDotLayout)
        layout?.removeAllViews()

        // One LayoutParams object is given to every dot, so all dots get the same wrap-content
        // size and the same 22-pixel left and right margins.
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(22, 0, 22, 0)
        for (i in 1..count) {
            val imageView = ImageView(mContext)
            imageView.layoutParams = layoutParams
            imageView.setImageResource(R.drawable.chart_indicator)
            // The loop counts from 1, so i - 1 turns it into the zero-based index that select
            // uses.
            imageView.isSelected = (i - 1) == select
            mIndicator.add(imageView)
            view?.findViewById<LinearLayout>(R.id.mChartDotLayout)?.addView(imageView)
        }
    }

    override fun updateChartTitle(text: String, color: Int) {
        view!!.findViewById<TextView>(R.id.mTvChartTitle).text = text
        view!!.findViewById<TextView>(R.id.mTvChartTitle).setTextColor(color)
    }

    /**
     * An index at or past the number of dots is ignored and the current selection stays. A
     * negative index still runs the loop, matches no dot, and clears every selection.
     */
    override fun updateIndicator(select: Int) {
        if (select < mIndicator.size) {
            for (i in mIndicator.indices) {
                mIndicator[i].isSelected = i == select
            }
        }
    }

    /**
     * Both charts are made fixed displays, with touch, drag and scaling off, only the bottom x
     * axis and the left y axis shown, and no grid, border, description or legend.
     */
    override fun initChart() {

        val barChart: BarChart = view!!.findViewById(R.id.mBarChart)
        barChart.isDragEnabled = false//cannot drag
        barChart.setScaleEnabled(false)//cannot scale
        barChart.setScaleXEnabled(false)
        barChart.setScaleYEnabled(false)
        barChart.setTouchEnabled(false)
        barChart.setDrawBorders(false)//no border
        barChart.description = null//text below
        val xAxis: XAxis = barChart.getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM//x coordinate axis location
        xAxis.granularity = 1f//the unit of taking the value on the coordinate axis
        xAxis.setDrawGridLines(false)//no grid
        // The bar chart's x range runs from 0 to 12 with labels centred, so each of the 12 labels
        // sits between two whole-number ticks rather than on one.
        xAxis.axisMinimum = 0f
        xAxis.axisMaximum = 12f
        xAxis.setCenterAxisLabels(true)
        xAxis.setLabelCount(12)
        xAxis.textColor = Color.parseColor("#000000")
        xAxis.textSize = 10f
        val leftAxis: YAxis = barChart.getAxisLeft()
        leftAxis.setDrawGridLines(false)//no grid
        leftAxis.axisMinimum = 0f//default to start from zero
        // An ARGB value of 0 is fully transparent, so the left axis line is hidden while its
        // labels stay visible.
        leftAxis.axisLineColor = 0//axis line color
        leftAxis.textColor = Color.parseColor("#8B8B8B")
        leftAxis.textSize = 10f
        // Asks for about 4 value labels on the y axis; the library may round this to fit tidy
        // steps.
        leftAxis.setLabelCount(4)
        val rightAxis: YAxis = barChart.getAxisRight()
        rightAxis.setDrawGridLines(false)//no grid
        rightAxis.isEnabled = false
        val legend: Legend = barChart.getLegend()
        legend.isEnabled = false

        // line chart
        val lineChart: LineChart = view!!.findViewById(R.id.mLineChart)
        lineChart.isDragEnabled = false// cannot drag
        lineChart.setScaleEnabled(false)// cannot scale
        lineChart.setScaleXEnabled(false)
        lineChart.setScaleYEnabled(false)
        lineChart.setTouchEnabled(false)
        lineChart.setDrawBorders(false)// no borders
        lineChart.description = null// text below
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM// x coordinate axis location
        lineChart.xAxis.granularity = 1f// granularity of values on the coordinate axis
        lineChart.xAxis.setDrawGridLines(false)// no grid
        lineChart.xAxis.axisMinimum = 0f
        // Unlike the bar chart, the line chart's x axis ends at 11 with labels on the ticks, so
        // its 12 labels fall on the whole numbers 0 to 11.
        lineChart.xAxis.axisMaximum = 11f
        lineChart.xAxis.setLabelCount(12)
        lineChart.xAxis.textColor = Color.parseColor("#000000")
        lineChart.xAxis.textSize = 10f
        lineChart.axisLeft.setDrawGridLines(false)// no grid
        lineChart.axisLeft.axisMinimum = 0f// default to start from zero
        lineChart.axisLeft.axisLineColor = 0// axis line color
        lineChart.axisLeft.textColor = Color.parseColor("#8B8B8B")
        lineChart.axisLeft.textSize = 10f
        lineChart.axisLeft.setLabelCount(4)
        lineChart.axisRight.setDrawGridLines(false)// no grid
        lineChart.axisRight.isEnabled = false
        lineChart.legend.isEnabled = false
    }

    /**
     * This method and selectTabEstimates are mirror images. Each sets both tab styles and both
     * content panels, so the result does not depend on which tab was active before.
     */
    override fun selectTabInvoices() {
        view!!.findViewById<TextView>(R.id.mTvInvoices).setBackgroundResource(R.drawable.radius7_white_bg)
        view!!.findViewById<TextView>(R.id.mTvInvoices).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvEstimates).background = null
        view!!.findViewById<TextView>(R.id.mTvEstimates).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<LinearLayout>(R.id.mInvoiceLayout).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.mEstimatesLayout).visibility = View.GONE
    }

    override fun selectTabEstimates() {
        view!!.findViewById<TextView>(R.id.mTvInvoices).background = null
        view!!.findViewById<TextView>(R.id.mTvInvoices).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvEstimates).setBackgroundResource(R.drawable.radius7_white_bg)
        view!!.findViewById<TextView>(R.id.mTvEstimates).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<LinearLayout>(R.id.mInvoiceLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.mEstimatesLayout).visibility = View.VISIBLE
    }

    /**
     * The callback is set after show, and the index it returns is used directly on the same dates
     * list, so the presenter gets the chosen date string rather than a position.
     */
    override fun showSelectDateDialog(dates: List<String>) {
        val dialog = SelectDateDialog.newInstance(dates)
        dialog.show(childFragmentManager, "SelectDate")
        dialog.setSelectCallback(object : SelectCallback {
            override fun selected(index: Int) {
                mPresenter.selectedDate(dates[index])
            }
        })

    }

    /**
     * The dialog is built without the client list, yet the index it returns is looked up in
     * clients. The dialog's rows must therefore match this list's order, or the lookup takes the
     * wrong client or goes out of bounds.
     */
    override fun showSelectClientDialog(clients: List<Client>) {
        val dialog = SelectClientDialog.newInstance()
        dialog.show(childFragmentManager, "SelectClient")
        dialog.setSelectCallback(object : SelectCallback{
            override fun selected(index: Int) {
                // Stays -1L for the all-clients choice and is sent to the presenter that way, so
                // -1 is the presenter's signal for no client filter.
                var selectID = -1L
                // -1 stands for "all clients"
                if (index == -1) {
                    view!!.findViewById<TextView>(R.id.mTvClient).text = getString(R.string.AllClients)
                } else {
                    // The presenter gets the client's baseObjId, while the label shows the
                    // client's name.
                    selectID = clients[index].baseObjId
                    view!!.findViewById<TextView>(R.id.mTvClient).text = clients[index].name
                }
                mPresenter.selectedClient(selectID)
            }
        })

    }

    /**
     * The chosen ChartType goes to the presenter rather than straight to updateChartView here, so
     * the presenter can also reload data for that chart type.
     */
    override fun showSelectChartDialog() {
        val dialog = SelectChartDialog.newInstance()
        dialog.show(childFragmentManager, "SelectChart")
        dialog.setSelectCallback(object : SelectChartCallback{
            override fun selectChart(chart: ChartType) {
                mPresenter.updateChartView(chart)
            }
        })

    }

    /**
     * Only switches which chart is visible and sets the chart-type label from chart.desc; no data
     * is loaded here. Any ChartType other than LINE shows the bar chart.
     */
    override fun updateChartView(chart: ChartType) {
        view!!.findViewById<TextView>(R.id.mTvChartType).text = chart.desc
        // 切换图表
        if (chart == ChartType.LINE){
            view!!.findViewById<BarChart>(R.id.mBarChart).visibility = View.GONE
            view!!.findViewById<LineChart>(R.id.mLineChart).visibility = View.VISIBLE
        }else{
            view!!.findViewById<BarChart>(R.id.mBarChart).visibility = View.VISIBLE
            view!!.findViewById<LineChart>(R.id.mLineChart).visibility = View.GONE
        }
    }

    /**
     * Each of the three invoice filter methods sets all three cells, not just the chosen one, so
     * exactly one cell is tinted and bold whatever was selected before. All uses color_0DFF4B00,
     * Paid color_F3F9EF and Unpaid color_FFF8F8.
     */
    override fun selectInvoiceAll() {
        view!!.findViewById<FrameLayout>(R.id.mAllInvoiceLayout).setBackgroundResource(R.color.color_0DFF4B00)
        view!!.findViewById<FrameLayout>(R.id.mPaidLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mUnpaidLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<TextView>(R.id.mAllTvInvoiceText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvAllInvoice).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvPaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPaidAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    override fun selectInvoicePaid() {
        view!!.findViewById<FrameLayout>(R.id.mAllInvoiceLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mPaidLayout).setBackgroundResource(R.color.color_F3F9EF)
        view!!.findViewById<FrameLayout>(R.id.mUnpaidLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<TextView>(R.id.mAllTvInvoiceText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAllInvoice).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvPaidAmount).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    override fun selectInvoiceUnpaid() {
        view!!.findViewById<FrameLayout>(R.id.mAllInvoiceLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mPaidLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mUnpaidLayout).setBackgroundResource(R.color.color_FFF8F8)
        view!!.findViewById<TextView>(R.id.mAllTvInvoiceText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAllInvoice).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPaidAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmountText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvUnpaidAmount).typeface = Typeface.defaultFromStyle(Typeface.BOLD)

    }

    /**
     * The same pattern with four estimate cells, where every cell is set on each call. All,
     * Rejected and Pending share color_0DFF4B00 as their highlight, and Accepted uses color_F3F9EF
     * like Paid.
     */
    override fun selectEstimatesAll() {
        view!!.findViewById<FrameLayout>(R.id.mAllEstimatesLayout).setBackgroundResource(R.color.color_0DFF4B00)
        view!!.findViewById<FrameLayout>(R.id.mAcceptedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mRejectedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mPendingLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<TextView>(R.id.mTvAllEstimatesText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvAllEstimates).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    override fun selectEstimatesAccepted() {
        view!!.findViewById<FrameLayout>(R.id.mAllEstimatesLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mAcceptedLayout).setBackgroundResource(R.color.color_F3F9EF)
        view!!.findViewById<FrameLayout>(R.id.mRejectedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mPendingLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<TextView>(R.id.mTvAllEstimatesText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAllEstimates).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmountText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmount).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    override fun selectEstimatesRejected() {
        view!!.findViewById<FrameLayout>(R.id.mAllEstimatesLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mAcceptedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mRejectedLayout).setBackgroundResource(R.color.color_0DFF4B00)
        view!!.findViewById<FrameLayout>(R.id.mPendingLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<TextView>(R.id.mTvAllEstimatesText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAllEstimates).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmountText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmount).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvPendingAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

    }

    override fun selectEstimatesPending() {
        view!!.findViewById<FrameLayout>(R.id.mAllEstimatesLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mAcceptedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mRejectedLayout).setBackgroundResource(R.color.white)
        view!!.findViewById<FrameLayout>(R.id.mPendingLayout).setBackgroundResource(R.color.color_0DFF4B00)
        view!!.findViewById<TextView>(R.id.mTvAllEstimatesText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAllEstimates).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvAcceptedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmountText).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvRejectedAmount).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        view!!.findViewById<TextView>(R.id.mTvPendingAmountText).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view!!.findViewById<TextView>(R.id.mTvPendingAmount).typeface = Typeface.defaultFromStyle(Typeface.BOLD)

    }

    /**
     * Both formatters are replaced on every call, so the left-axis formatter always reflects the
     * isNotEmpty value from the latest call. X-axis label text comes entirely from the presenter's
     * getAxisLabel.
     */
    override fun showBarChart(barData: BarData, isNotEmpty: Boolean) {
        val barChart: BarChart = view!!.findViewById(R.id.mBarChart)
        barChart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String? {
                return mPresenter.getAxisLabel(value)
            }
        }
        // With data, each y value is cut to a whole number, so 1234.7 shows as 1234. With no data,
        // zero and below show nothing and every value above zero shows "--", so an empty chart has
        // no made-up scale.
        barChart.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                L.d("XXX", "--------------------- mBarChart getAxisLabel ---------------------")
                if (isNotEmpty) {
                    return value.toInt().toString()
                }
                if (value <= 0){
                    return ""
                }
                return "--"
            }
        }
        // The line chart is hidden so that only one chart shows, and the empty-state text follows
        // isNotEmpty. The bar chart itself ends up visible even when empty, so its axes still draw
        // beside that text.
        barChart.data = barData
        view!!.findViewById<LineChart>(R.id.mLineChart).visibility = View.GONE
        barChart.visibility = View.GONE
        if (isNotEmpty){
            view!!.findViewById<TextView>(R.id.mTvEmpty).visibility = View.GONE
        }else{
            view!!.findViewById<TextView>(R.id.mTvEmpty).visibility = View.VISIBLE
        }
        barChart.visibility = View.VISIBLE
    }

    /**
     * Works the same way as showBarChart but for the line chart: it sets presenter-supplied x
     * labels and a y formatter captured from isNotEmpty, hides the bar chart, toggles the empty
     * text and finally shows the line chart.
     */
    override fun showLineChart(lineData: LineData, isNotEmpty: Boolean) {
        val lineChart: LineChart = view!!.findViewById(R.id.mLineChart)
        lineChart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String? {
                return mPresenter.getAxisLabel(value)
            }
        }
        lineChart.axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                L.d("XXX", "--------------------- mLineChart getAxisLabel ---------------------")
                // With data, y labels are whole numbers, so 87.9 shows as 87; with no data, values
                // of zero or less show nothing and positive values show "--".
                if (isNotEmpty) {
                    return value.toInt().toString()
                }
                if (value <= 0){
                    return ""
                }
                return "--"
            }
        }

        // The chart gets its data before the visibility changes below, so it already holds the new
        // data when it is made visible.
        lineChart.data = lineData
        view!!.findViewById<BarChart>(R.id.mBarChart).visibility = View.GONE
        lineChart.visibility = View.GONE
        if (isNotEmpty){
            view!!.findViewById<TextView>(R.id.mTvEmpty).visibility = View.GONE
        }else{
            view!!.findViewById<TextView>(R.id.mTvEmpty).visibility = View.VISIBLE
        }
        lineChart.visibility = View.VISIBLE
    }

    /**
     * Only the label text changes; the presenter keeps the chosen date itself, and nothing here
     * sends it back.
     */
    override fun showSelectedDate(date: String) {
        view!!.findViewById<TextView>(R.id.mTvDate).text = date
    }

    /**
     * The amounts come as strings that are already formatted and are shown unchanged. The safe
     * calls mean a call made after the view is gone does nothing instead of throwing, unlike the
     * !! lookups elsewhere.
     */
    override fun setInvoicesAmount(all: String, paid: String, unpaid: String) {
        view?.findViewById<TextView>(R.id.mTvAllInvoice)?.text = all
        view?.findViewById<TextView>(R.id.mTvPaidAmount)?.text = paid
        view?.findViewById<TextView>(R.id.mTvUnpaidAmount)?.text = unpaid
    }

    /**
     * Like setInvoicesAmount, it writes four formatted strings into their cells and does nothing
     * if the view no longer exists.
     */
    override fun setEstimatesAmount(all: String, accepted: String, rejected: String, pending: String) {
        view?.findViewById<TextView>(R.id.mTvAllEstimates)?.text = all
        view?.findViewById<TextView>(R.id.mTvAcceptedAmount)?.text = accepted
        view?.findViewById<TextView>(R.id.mTvRejectedAmount)?.text = rejected
        view?.findViewById<TextView>(R.id.mTvPendingAmount)?.text = pending
    }

    /**
     * Maps each clicked id to one presenter call. Tab and status-filter taps go straight through,
     * while the three rows that open a dialog first ask ClickUtil.isTooFast(), and the tap is
     * dropped when it returns true. An id not listed here, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mTvInvoices -> mPresenter.clickInvoices()
            R.id.mTvEstimates -> mPresenter.clickEstimates()
            R.id.mDateLayout -> {
                // Only the rows that open a dialog are guarded, because each accepted tap shows a
                // new dialog and quick repeat taps would stack copies.
                if (ClickUtil.isTooFast()) return
                mPresenter.selectDate()
            }
            R.id.mClientLayout -> {
                if (ClickUtil.isTooFast()) return
                mPresenter.selectClient()
            }
            R.id.mChartLayout -> {
                if (ClickUtil.isTooFast()) return
                mPresenter.selectChart()
            }
            R.id.mAllInvoiceLayout -> mPresenter.selectInvoiceAll()
            R.id.mPaidLayout -> mPresenter.selectInvoicePaid()
            R.id.mUnpaidLayout -> mPresenter.selectInvoiceUnpaid()
            R.id.mAllEstimatesLayout -> mPresenter.selectEstimatesAll()
            R.id.mAcceptedLayout -> mPresenter.selectEstimatesAccepted()
            R.id.mRejectedLayout -> mPresenter.selectEstimatesRejected()
            R.id.mPendingLayout -> mPresenter.selectEstimatesPending()
        }
    }

}
