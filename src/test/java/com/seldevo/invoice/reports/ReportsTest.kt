/*
 * Saves invoices and estimates with chosen dates, amounts, statuses and clients, opens the Reports
 * tab, and reads the month values given to the line or bar chart as each filter changes. Dates are
 * integers built as year*10000 + month*100 + day, so 115 is 15 January, month index 0 on the
 * chart. months builds the expected twelve values, zero except where given. The local helpers
 * press a view or pick a dialog row by the dialog's tag, with an idle step after each so the chart
 * is rebuilt before it is read.
 */
package com.seldevo.invoice.reports

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.reports.ReportsFragment
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Reports tab: the month sums the chart is given for the chosen year, client, status and chart type. */
class ReportsTest : AppTest() {
    /**
     * Using the current year puts the seeded dates in the year the tab opens on.
     */
    private val year = TimeUtils.obtainCurrentYear()

    /**
     * Saves through LitePal, then passes the row to InvoiceHelper or EstimatesHelper according to
     * its type.
     */
    private fun save(date: Int, amount: Double, type: Int = Invoice.INVOICE, status: Int = Invoice.UNPAID,
                     est: Int = Invoice.PENDING, client: Client? = null) = Invoice().apply {
        this.date = date; this.amount = amount; calAmount = amount; this.type = type; this.status = status
        estStatus = est; clientId = client?.baseObjId; clientName = client?.name
        save()
        if (type == Invoice.INVOICE) InvoiceHelper.saveInvoice(this, true) else EstimatesHelper.saveEstimate(this, true)
    }

    /**
     * Each pair is a month index (0 is January) and its value; every other month stays 0.
     */
    private fun months(vararg pairs: Pair<Int, Float>) = FloatArray(12).apply { pairs.forEach { this[it.first] = it.second } }.toList()

    @Test
    fun chartGetsMonthSumsOfSavedInvoices() {
        val acme = Client().apply { name = "Acme" }
        ClientsHelper.saveClient(acme)
        ClientsHelper.saveClient(Client().apply { name = "Okafor Studio" })
        // This year: 100.5 paid in January for the first client, 20.0 unpaid in January with no
        // client, and 40.25 unpaid in March for the first client.
        save(year * 10000 + 115, 100.5, status = Invoice.PAID, client = acme)
        save(year * 10000 + 120, 20.0)
        save(year * 10000 + 302, 40.25, client = acme)
        // Last year's 999.0 in March must not appear in this year's chart.
        save((year - 1) * 10000 + 301, 999.0)
        // The February estimates are 70 accepted and 30 rejected.
        save(year * 10000 + 210, 70.0, Invoice.ESTIMATES, est = Invoice.ACCEPTED)
        save(year * 10000 + 211, 30.0, Invoice.ESTIMATES, est = Invoice.REJECTED)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RadioButton>(R.id.rbReports).performClick()
        idle()
        val reports = main.supportFragmentManager.fragments.filterIsInstance<ReportsFragment>().single()
        val view = reports.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // The line chart holds one data set, whose twelve y values are the month sums.
        fun line() = view.findViewById<LineChart>(R.id.mLineChart).data.dataSets.single().values.map { it.y }
        fun press(id: Int) { tap(view.findViewById(id)); idle() }
        fun pick(tag: String, list: Int, position: Int) {
            val dialog = reports.childFragmentManager.findFragmentByTag(tag) as DialogFragment
            dialog.requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }

        // The tab opens on the current year.
        assertEquals("$year", text(R.id.mTvDate))
        // January is 100.5 + 20.0 = 120.5, and March is 40.25.
        assertEquals(months(0 to 120.5f, 2 to 40.25f), line())
        press(R.id.mDateLayout)
        // Picking the first entry in the year list keeps the current year and the same sums.
        pick("SelectDate", R.id.mRvSelectDate, 0)
        assertEquals("$year", text(R.id.mTvDate))
        assertEquals(months(0 to 120.5f, 2 to 40.25f), line())
        // All invoices total 160.75; paid is the 100.5 January invoice; unpaid is 20.0 + 40.25 =
        // 60.25. Each is formatted by double2String2.
        assertEquals(listOf(160.75, 100.5, 60.25).map { StringUtils.double2String2(it) },
            listOf(R.id.mTvAllInvoice, R.id.mTvPaidAmount, R.id.mTvUnpaidAmount).map(::text))

        press(R.id.mTvEstimates)
        // Both estimates fall in February, so 70 + 30 = 100; the accepted filter keeps only 70.
        assertEquals(months(1 to 100f), line())
        press(R.id.mAcceptedLayout)
        assertEquals(months(1 to 70f), line())
        // Pending is 0.0, since neither estimate is pending.
        assertEquals(listOf(100.0, 70.0, 30.0, 0.0).map { StringUtils.double2String2(it) },
            listOf(R.id.mTvAllEstimates, R.id.mTvAcceptedAmount, R.id.mTvRejectedAmount, R.id.mTvPendingAmount).map(::text))

        press(R.id.mTvInvoices)
        // A client picked from search results is the one reported.
        press(R.id.mClientLayout)
        (reports.childFragmentManager.findFragmentByTag("SelectClient") as DialogFragment).requireView()
            .findViewById<EditText>(R.id.mEtSearch).setText("oka")
        idle()
        // Row 1 after searching "oka" is the second client, who has no invoices, so every month is
        // 0.
        pick("SelectClient", R.id.mRvClients, 1)
        assertEquals("Okafor Studio", text(R.id.mTvClient))
        assertEquals(months(), line())
        press(R.id.mClientLayout)
        // Without a search, row 1 is the first client: January 100.5 and March 40.25, with the
        // 20.0 invoice that has no client left out.
        pick("SelectClient", R.id.mRvClients, 1)
        assertEquals("Acme", text(R.id.mTvClient))
        assertEquals(months(0 to 100.5f, 2 to 40.25f), line())
        press(R.id.mUnpaidLayout)
        // The unpaid filter leaves only March's 40.25 and retitles the chart.
        assertEquals(months(2 to 40.25f), line())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.UNPAID), text(R.id.mTvChartTitle))

        press(R.id.mChartLayout)
        val chart = reports.childFragmentManager.findFragmentByTag("SelectChart") as DialogFragment
        // Picking the histogram shows the bar chart and hides the line chart.
        chart.requireView().findViewById<View>(R.id.mTvHistogram).performClick()
        idle()
        val bar = view.findViewById<BarChart>(R.id.mBarChart)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.mLineChart).visibility)
        // The bar chart holds one data set per month, each with a single entry.
        assertEquals(months(2 to 40.25f), bar.data.dataSets.map { it.values.single().y })
        // The label at 2.5, in the slot of month index 2, is M for March.
        assertEquals("M", bar.xAxis.valueFormatter.getAxisLabel(2.5f, bar.xAxis))
    }
}
