/*
 * Drives the Invoices tab of MainActivity under Robolectric against the LitePal database, and
 * checks rows, totals and stored records. Each test seeds invoices with seed, builds MainActivity
 * with main, and reaches a page fragment by its INVOICE_TYPE argument through tab and page. It
 * reads that page's client names and total with rows and sum. Taps, rows, dialogs and result
 * hand-back come from InvoiceScreens. So a child screen built with open must finish and be passed
 * to back before its parent is checked.
 */
package com.seldevo.invoice.invoice

import android.Manifest
import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.adapter.InvoiceAdapter
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.event.CreateInvoicePDFEvent
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.invoice.list.InvoiceListFragment
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar

/** The Invoices tab: editing from a row, the All / Unpaid / Paid pages and their filters. */
class InvoiceListTest : InvoiceScreens() {

    /**
     * A missing id throws a NullPointerException rather than giving an empty string.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Saves an invoice through AddInvoiceHelper as AddInvoicePresenter does: 2 items, a photo, [paid]. */
    private fun seed(name: String, cost: Double, paid: Double = 0.0, daysAgo: Int = 0): Invoice {
        // Saved first, so the client has its baseObjId before the invoice stores it as clientId.
        val client = Client().apply { this.name = name }
        ClientsHelper.saveClient(client)
        val inv = Invoice().apply {
            setInvoiceDetails(AddInvoiceHelper.obtainInvoiceDetails())
            // Both amounts are 2 * cost, matching the two items below: cost 20.0 gives 40.0, the
            // $40.00 subtotal editInvoice reads.
            clientId = client.baseObjId; clientName = name; amount = 2 * cost; calAmount = 2 * cost; notes = "n"
        }
        // Two items, I0 and I1, each at [cost]; editInvoice later splits their ids out of itemIds
        // on "|".
        AddInvoiceHelper.saveItems(inv, MutableList(2) { InvoiceItem().apply { description = "I$it"; unitCost = cost } })
        AddInvoiceHelper.saveInvoicePhoto(Photo().apply { path = "/p/$name.jpg" })
        // A payment is added only when [paid] is positive, so the default 0.0 leaves the invoice
        // without one.
        if (paid > 0) AddInvoiceHelper.addPayment(Payment().apply { amount = paid; date = System.currentTimeMillis() })
        AddInvoiceHelper.createInvoice(inv)
        // Runs after createInvoice, so the items, photo and payment added above are not picked up
        // by the next seed.
        AddInvoiceHelper.deleteTempData()
        // Back-dating overwrites the date createInvoice stored and saves again: daysAgo = 400 puts
        // Cat outside this year, the pages' default range in listPages.
        if (daysAgo > 0) Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }.run {
            // Calendar.MONTH counts from 0, hence the + 1.
            inv.date = TimeUtils.formatDate2Int(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
            inv.save()
        }
        return inv
    }

    /**
     * Builds MainActivity through create, start and resume, then calls idle before the pages are
     * read.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * single() throws unless exactly one fragment sits in MainActivity's manager, the tab whose
     * child manager holds the pages.
     */
    private fun tab(main: MainActivity): Fragment = main.supportFragmentManager.fragments.single()
    /**
     * Picks the page whose INVOICE_TYPE argument equals [type]; first throws if no page matches.
     */
    private fun page(main: MainActivity, type: Int) = tab(main).childFragmentManager.fragments
        .filterIsInstance<InvoiceListFragment>().first { it.requireArguments().getInt("INVOICE_TYPE") == type }
    private fun rows(main: MainActivity, type: Int): List<String?> {
        val view = page(main, type).requireView()
        // A hidden list counts as no rows, so an empty page gives an empty list whatever the
        // adapter still holds.
        return if (view.findViewById<View>(R.id.mRvAllInvoices).visibility != View.VISIBLE) emptyList()
        else (view.findViewById<RecyclerView>(R.id.mRvAllInvoices).adapter as InvoiceAdapter).data.map { it.clientName }
    }
    /**
     * The page's total label, as shown, e.g. "$150.00".
     */
    private fun sum(main: MainActivity, type: Int) = text(page(main, type).requireView(), R.id.mTvTotalAmount)

    @Test
    fun editInvoice() {
        // Camera and storage are granted up front for the photo screen reached below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Two items at 20 with a payment of 40: subtotal 40, paid 40, balance 0.
        val inv = seed("Ann", 20.0, paid = 40.0)
        // Destructuring throws if itemIds holds fewer than two ids.
        val (item1, item2) = inv.itemIds!!.split("|").map { it.toLong() }
        val main = main()
        // Tapping the first row's layout starts the edit screen; open builds it from that started
        // intent.
        click(row(page(main, InvoiceListFragment.ALL).requireView().findViewById(R.id.mRvAllInvoices), 0).findViewById<View>(R.id.mItemLayout))
        val edit = open(main)
        assertEquals(edit.getString(R.string.EditInvoice), text(edit.window.decorView, R.id.mTvTitle))
        assertEquals(listOf("Ann", "$40.00", "$40.00", "$0.00", "n"), listOf(R.id.mTvClientName, R.id.mTvSubtotal,
            R.id.mTvPaidAmount, R.id.mTvBalanceDue, R.id.mEtNotes).map { text(edit.window.decorView, it) })
        // Remove the second item, the photo (through EditPhotoActivity) and the payment.
        click(row(edit.findViewById(R.id.mRvItems), 1).findViewById<View>(R.id.mTvDeleteItem))
        // One item of 20 is left.
        assertEquals("$20.00", text(edit.window.decorView, R.id.mTvSubtotal))
        click(row(edit.findViewById(R.id.mRvPhotos), 0))
        val photo = open(edit)
        // Tapping the photo shows SelectPhotoDialog; its delete removes the photo.
        click(photo, R.id.mImagePhoto)
        click(dialog((photo as FragmentActivity).supportFragmentManager, "SelectPhotoDialog").findViewById<View>(R.id.mTvDelete))
        // back checks that the photo screen finished and hands its result to the edit screen.
        back(edit, photo)
        assertEquals(0, edit.findViewById<RecyclerView>(R.id.mRvPhotos).adapter!!.itemCount)
        click(edit, R.id.mPaymentsLayout)
        val payments = open(edit)
        click(row(payments.findViewById(R.id.mRvPaid), 0).findViewById<View>(R.id.mTvDelete))
        // The confirm of the "DeleteClient" dialog removes the payment.
        click(dialog((payments as FragmentActivity).supportFragmentManager, "DeleteClient").findViewById<View>(R.id.mTvConfirm))
        click(payments, R.id.mImageBack)
        back(edit, payments)
        // With no payment left, the balance is the whole 20.
        assertEquals("$20.00", text(edit.window.decorView, R.id.mTvBalanceDue))
        edit.findViewById<EditText>(R.id.mEtNotes).setText("edited")
        click(edit, R.id.mImageFinish)
        assertTrue(edit.isFinishing)
        val saved = LitePal.find(Invoice::class.java, inv.baseObjId)
        // Only the first item's id stays in itemIds; photos and paymentRecord are stored as empty
        // strings.
        assertEquals(listOf("edited", "$item1", "", ""), listOf(saved.notes, saved.itemIds, saved.photos, saved.paymentRecord))
        assertEquals(20.0, saved.calAmount, 1e-9)
        // The removed item's row is gone from the database too.
        assertEquals(null, LitePal.find(InvoiceItem::class.java, item2))
        // A sum of 0 means neither the Photo nor the Payment table has any row.
        assertEquals(0, LitePal.findAll(Photo::class.java).size + LitePal.findAll(Payment::class.java).size)
        // Paid in full before, it is unpaid once its payment is gone.
        assertEquals(listOf(listOf("Ann"), emptyList<String>()), listOf(rows(main, InvoiceListFragment.UNPAID), rows(main, InvoiceListFragment.PAID)))
    }

    /** Reopened and saved: the newest payment stays first, and a photo whose row is gone is skipped. */
    @Test
    fun reopenAndSave() {
        // Added before seed, so this payment at date 1000 joins seed's current one, and the
        // invoice starts with an older and a newer payment.
        AddInvoiceHelper.addPayment(Payment().apply { amount = 5.0; date = 1_000L })
        val inv = seed("Ann", 20.0, paid = 10.0)
        // The payment fields as first stored, to compare after the save.
        val payments = listOf(inv.paymentRecord, inv.paymentStamp)
        // seed adds one photo, so photos holds one id; deleting that row leaves the invoice
        // pointing at nothing.
        LitePal.delete(Photo::class.java, inv.photos!!.toLong())
        val main = main()
        click(row(page(main, InvoiceListFragment.ALL).requireView().findViewById(R.id.mRvAllInvoices), 0).findViewById<View>(R.id.mItemLayout))
        val edit = open(main)
        // The missing photo row is skipped rather than shown.
        assertEquals(0, edit.findViewById<RecyclerView>(R.id.mRvPhotos).adapter!!.itemCount)
        click(edit, R.id.mImageFinish)
        val saved = LitePal.find(Invoice::class.java, inv.baseObjId)
        // Saving unchanged keeps both fields exactly as they were.
        assertEquals(payments, listOf(saved.paymentRecord, saved.paymentStamp))
    }

    /** A page whose view is destroyed and made again, as a pager does, lists its invoices again. */
    @Test
    fun pageViewMadeAgain() {
        // Ann is seeded before MainActivity is built.
        seed("Ann", 50.0)
        val main = main()
        val all = page(main, InvoiceListFragment.ALL)
        // detach then attach, each run at once by commitNow, destroys the page's view and creates
        // it again.
        all.parentFragmentManager.beginTransaction().detach(all).commitNow()
        all.parentFragmentManager.beginTransaction().attach(all).commitNow()
        idle()
        assertEquals(listOf("Ann"), rows(main, InvoiceListFragment.ALL))
        // Seeded after the view was made again; the page still picks it up once idle runs.
        seed("Bob", 25.0)
        idle()
        // The later invoice comes first, the same order listPages sees.
        assertEquals(listOf("Bob", "Ann"), rows(main, InvoiceListFragment.ALL))
    }

    @Test
    fun listPages() {
        // Ann: 2 × 50 = 100, unpaid.
        seed("Ann", 50.0)
        // Bob: 2 × 25 = 50, paid in full by 50.
        seed("Bob", 25.0, paid = 50.0)
        // Cat: 2 × 15 = 30, dated 400 days back.
        seed("Cat", 15.0, daysAgo = 400)
        val main = main()
        // This year's invoices by default.
        assertEquals(listOf(listOf("Bob", "Ann"), listOf("Ann"), listOf("Bob")),
            listOf(InvoiceListFragment.ALL, InvoiceListFragment.UNPAID, InvoiceListFragment.PAID).map { rows(main, it) })
        // ALL is 100 + 50, UNPAID 100, PAID 50; Cat's 30 is left out.
        assertEquals(listOf("$150.00", "$100.00", "$50.00"),
            listOf(InvoiceListFragment.ALL, InvoiceListFragment.UNPAID, InvoiceListFragment.PAID).map { sum(main, it) })
        // The search key matches the start of the client name.
        val tabView = tab(main).requireView()
        click(tabView.findViewById<View>(R.id.mImageSearch))
        tabView.findViewById<EditText>(R.id.mEtSearch).setText("b")
        idle()
        // "b" matches only Bob, though Bob starts with a capital.
        assertEquals(listOf("Bob"), rows(main, InvoiceListFragment.ALL))
        click(tabView.findViewById<View>(R.id.mTvCancelSearch))
        click(tabView.findViewById<View>(R.id.mTvPaid))
        // The Paid label moves the pager to its third page, index 2.
        assertEquals(2, tabView.findViewById<ViewPager>(R.id.mInvoiceViewPager).currentItem)
        click(tabView.findViewById<View>(R.id.mTvAll))
        // The date ranges of SelectInvoiceDialog.
        val all = page(main, InvoiceListFragment.ALL)
        click(all.requireView().findViewById<View>(R.id.mImageSelectDate))
        click(dialog(all.childFragmentManager, "SelectInvoice").findViewById<View>(R.id.mTvAll))
        assertEquals(listOf("Cat", "Bob", "Ann"), rows(main, InvoiceListFragment.ALL))
        // The All range brings Cat back: 150 + 30 = 180.
        assertEquals("$180.00", sum(main, InvoiceListFragment.ALL))
        click(all.requireView().findViewById<View>(R.id.mImageSelectDate))
        click(dialog(all.childFragmentManager, "SelectInvoice").findViewById<View>(R.id.mTvLast30Days))
        // Cat, 400 days old, falls outside the last 30 days.
        assertEquals(listOf("Bob", "Ann"), rows(main, InvoiceListFragment.ALL))
        assertEquals(main.getString(R.string.Last30Days), text(all.requireView(), R.id.mTvSelectedTime))
        // Custom: the calendar's range from the 1st of this month to today.
        click(all.requireView().findViewById<View>(R.id.mImageSelectDate))
        // The range is set back to All before Custom is picked.
        click(dialog(all.childFragmentManager, "SelectInvoice").findViewById<View>(R.id.mTvAll))
        click(all.requireView().findViewById<View>(R.id.mImageSelectDate))
        click(dialog(all.childFragmentManager, "SelectInvoice").findViewById<View>(R.id.mTvCustom))
        val cal = all.requireView().findViewById<View>(R.id.mCalendarView)
        assertEquals(View.VISIBLE, all.requireView().findViewById<View>(R.id.mCalendarLayout).visibility)
        // The add button hides while the calendar is open and shows again after the search below.
        assertEquals(View.GONE, tabView.findViewById<View>(R.id.mImageAddInvoice).visibility)
        // An exact 700 × 700 pixel layout fixes the cell positions the touches below are computed
        // for.
        cal.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY))
        cal.layout(0, 0, 700, 700)
        val now = Calendar.getInstance()
        // Column of the month's 1st: DAY_OF_WEEK gives 1 for Sunday, so Sunday maps to column 0; a
        // Wednesday 1st (4) gives 3.
        val first = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }.get(Calendar.DAY_OF_WEEK) - 1
        for (day in listOf(1, now.get(Calendar.DAY_OF_MONTH))) {
            // Cell index in the grid: with first = 3, day 15 gives pos 17, row 2, column 3.
            val pos = first + day - 1
            val d = cal.resources.displayMetrics.density
            // Seven 100-pixel columns across 700; x is the column's middle, 350 for column 3.
            val x = 100f * (pos % 7) + 50f
            // 28dp above the first row, 40dp per row, plus 20dp to the middle of the row: row 2 at
            // density 1 gives 28 + 80 + 20 = 128.
            val y = 28 * d + 40 * d * (pos / 7) + 20 * d
            // Only ACTION_UP is sent. The first touch picks the 1st and the second picks today;
            // when today is the 1st, both touches hit one cell.
            cal.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0))
        }
        click(all.requireView().findViewById<View>(R.id.mTvSearch))
        assertEquals(View.VISIBLE, tabView.findViewById<View>(R.id.mImageAddInvoice).visibility)
        // Cat lies outside this month, so only the two recent invoices stay.
        assertEquals(listOf("Bob", "Ann"), rows(main, InvoiceListFragment.ALL))
        val ym = "%d/%02d/".format(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1)
        // The label reads year/month/01-year/month/day, the month and day padded to two digits.
        assertEquals(ym + "01-" + ym + "%02d".format(now.get(Calendar.DAY_OF_MONTH)), text(all.requireView(), R.id.mTvSelectedTime))
    }

    /** Totals kept to cents: the tab's total and Reports' sums equal the rows $2.10, $1.16 and $0.28. */
    @Test
    fun sumsEqualRows() {
        SubscribeUtil.mSubscribe.value = true // three invoices, past the free two
        // Pens 0.70 × 3 = 2.10, Sample pack 1.05, Tape 0.25.
        for ((name, cost, qty) in listOf(Triple("Pens", 0.70, 3), Triple("Sample pack", 1.05, 1), Triple("Tape", 0.25, 1)))
            ItemHelper.saveItem(Item().apply { description = name; unitCost = cost; quantity = qty })
        val main = main()
        // Invoice pos takes item pos from the saved items list.
        for (pos in 0..2) {
            click(main, R.id.mBtnCreateInvoice)
            val add = open(main)
            click(add, R.id.mAddItemsLayout)
            val items = open(add)
            click(row(items.findViewById(R.id.mRvItems), pos))
            back(add, items)
            // Invoices 1 and 2 take picker row 1 and rate 10: 1.05 × 1.1 = 1.155 is shown as
            // $1.16, and 0.25 × 1.1 = 0.275 as $0.28.
            if (pos > 0) rate(add, R.id.mTaxLayout, R.id.mTaxPickerView, 1, "10")
            click(add, R.id.mImageFinish)
        }
        val all = page(main, InvoiceListFragment.ALL).requireView()
        val list = all.findViewById<RecyclerView>(R.id.mRvAllInvoices)
        val amounts = (0..2).map { text(row(list, it), R.id.mTvInvoiceAmount) }
        // The rows' order is not checked, only their amounts, hence sorted().
        assertEquals(listOf("$0.28", "$1.16", "$2.10"), amounts.sorted())
        // 2.10 + 1.16 + 0.28 = 3.54: the shown cents add up, where the unrounded 2.10 + 1.155 +
        // 0.275 would be 3.53.
        assertEquals("$3.54", sum(main, InvoiceListFragment.ALL))
        // Marks the $1.16 invoice paid, wherever its row sits.
        click(row(list, amounts.indexOf("$1.16")).findViewById<View>(R.id.mTvPaid))
        click(main, R.id.rbReports)
        // Reports is the only visible fragment once its tab is picked.
        val reports = main.supportFragmentManager.fragments.single { it.isVisible }.requireView()
        // Unpaid is 3.54 - 1.16 = 2.38.
        assertEquals(listOf("$3.54", "$1.16", "$2.38"),
            listOf(R.id.mTvAllInvoice, R.id.mTvPaidAmount, R.id.mTvUnpaidAmount).map { text(reports, it) })
    }

    @Test
    fun rowActions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A 10 percent discount on 100 leaves calAmount 90, saved over what seed stored.
        val inv = seed("Ann", 50.0).apply { discountType = Invoice.PERCENTAGE; discountNum = 10.0; calAmount = 90.0; save() }
        val main = main()
        val all = page(main, InvoiceListFragment.ALL)
        fun first(id: Int) = click(row(all.requireView().findViewById(R.id.mRvAllInvoices), 0).findViewById<View>(id))
        // Mark paid records the balance as a payment; mark unpaid drops it.
        first(R.id.mTvPaid)
        assertEquals(Invoice.PAID, LitePal.find(Invoice::class.java, inv.baseObjId).status)
        // The payment recorded is the 90 after discount, not the 100 amount.
        assertEquals(listOf(90.0), LitePal.findAll(Payment::class.java).map { it.amount })
        assertEquals(listOf(listOf("Ann"), emptyList<String>()), listOf(rows(main, InvoiceListFragment.PAID), rows(main, InvoiceListFragment.UNPAID)))
        // A second tap on the same button undoes the first.
        first(R.id.mTvPaid)
        assertEquals(Invoice.UNPAID, LitePal.find(Invoice::class.java, inv.baseObjId).status)
        assertEquals(0, LitePal.findAll(Payment::class.java).size)
        // InvoiceOperateDialog: each operation reaches its screen or the PDF event MainActivity acts on.
        fun operate(id: Int) { first(R.id.mTvMore); click(dialog(all.childFragmentManager, "Operate").findViewById<View>(id)) }
        operate(R.id.mTvPreview)
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        // The preview shows the discount as 100 - 90, negated.
        assertEquals("-$10.00", (preview.getSerializableExtra("INVOICE_PREVIEW") as PreviewModel).discount)
        // Share, Export PDF and Print each set mCreatePDFEvent with next 1, 3 and 4 for this
        // invoice.
        for ((id, next) in listOf(R.id.mTvShare to 1, R.id.mTvExportPDF to 3, R.id.mTvPrint to 4)) {
            operate(id)
            val event = CreateInvoicePDFEvent.mCreatePDFEvent.value!!
            assertEquals(next to inv, event.next to event.mInvoice)
        }
        assertEquals("file:///android_asset/dist/index.html", shadowOf(main.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        operate(R.id.mTvEmail)
        assertEquals(SendInvoiceActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        operate(R.id.mTvCopy)
        // Copy adds a second row for Ann.
        assertEquals(listOf("Ann", "Ann"), rows(main, InvoiceListFragment.ALL))
        // The copy duplicates both items: 2 + 2 = 4.
        assertEquals(4, LitePal.findAll(InvoiceItem::class.java).size)
        // Delete the copy (first row) with its items and photo; the first button of the tip deletes.
        first(R.id.mTvDelete)
        click(dialog(all.childFragmentManager, "DELETE").findViewById<View>(R.id.mTvCancel))
        // Only the original invoice remains.
        assertEquals(listOf(inv.baseObjId), LitePal.findAll(Invoice::class.java).map { it.baseObjId })
        // The original keeps its two items and its photo.
        assertEquals(listOf(2, 1), listOf(LitePal.findAll(InvoiceItem::class.java).size, LitePal.findAll(Photo::class.java).size))
        assertEquals(listOf("Ann"), rows(main, InvoiceListFragment.ALL))
    }
}
