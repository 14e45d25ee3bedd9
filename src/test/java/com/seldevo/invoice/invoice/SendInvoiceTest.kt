/*
 * Drives SendInvoiceActivity and the free-invoice limit under Robolectric, from one or two unpaid
 * invoices seeded through AddInvoiceHelper. Each test builds MainActivity and uses operate to pick
 * an action in the first row's InvoiceOperateDialog. openSend builds SendInvoiceActivity from the
 * intent that picking Email started. Screens started afterwards are read through started, which
 * takes the next started intent off the queue, so each check consumes one start. PDF events on the
 * default EventBus are gathered by an Events subscriber, registered only around the taps that
 * should post them.
 */
package com.seldevo.invoice.invoice

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.event.SendInvoicePDFEvent
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.invoice.list.InvoiceListFragment
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.design.DesignInvoiceActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.SubscribeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** SendInvoiceActivity: paid state, payments, design, send and its more-operations dialog. */
class SendInvoiceTest : InvoiceScreens() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Class name of the next activity [a] started, or null if it started none; each call removes
     * that intent from the queue.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /** Saves an unpaid invoice of 100 for Ann through AddInvoiceHelper, as AddInvoicePresenter does. */
    private fun seed(): Invoice {
        val client = Client().apply { name = "Ann"; email = "ann@acme.test" }
        ClientsHelper.saveClient(client)
        val inv = Invoice().apply {
            setInvoiceDetails(AddInvoiceHelper.obtainInvoiceDetails())
            // Both amounts are 100, matching the single item below.
            clientId = client.baseObjId; clientName = client.name; amount = 100.0; calAmount = 100.0
        }
        AddInvoiceHelper.saveItems(inv, mutableListOf(InvoiceItem().apply { description = "Bolt"; unitCost = 100.0 }))
        AddInvoiceHelper.createInvoice(inv)
        AddInvoiceHelper.deleteTempData()
        return inv
    }

    /** Opens the send screen as a person does: the row's more-operations dialog, then Email. */
    private fun openSend(main: MainActivity = main()) =
        Robolectric.buildActivity(SendInvoiceActivity::class.java, operate(main, R.id.mTvEmail).let { shadowOf(main).nextStartedActivity }).setup()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Picks [id] in the first row's more-operations dialog (InvoiceOperateDialog). */
    private fun operate(main: MainActivity, id: Int) {
        // single() expects the Invoices tab as MainActivity's only fragment, and first picks its
        // ALL page.
        val page = main.supportFragmentManager.fragments.single().childFragmentManager.fragments
            .first { it.requireArguments().getInt("INVOICE_TYPE") == InvoiceListFragment.ALL }
        val rv = page.requireView().findViewById<RecyclerView>(R.id.mRvAllInvoices)
        // Measuring and laying out the list creates the view holder that
        // findViewHolderForAdapterPosition(0) needs.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        // The row's more button shows the "Operate" dialog, found in the page's child manager.
        click(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mTvMore))
        click(dialog(page.childFragmentManager, "Operate").findViewById<View>(id))
    }

    @Test
    fun sendScreen() {
        val inv = seed()
        val controller = openSend()
        val send = controller.get()
        // INV0001 is the number the seeded invoice got from obtainInvoiceDetails.
        assertEquals(listOf("INV0001", "$100.00", send.getString(R.string.MarkAsPaid)),
            listOf(R.id.mTvTitle, R.id.mTvTotal, R.id.mBtnMarkAsPaid).map { text(send, it) })
        // Each tap flips the stored status and the button's label.
        click(send, R.id.mBtnMarkAsPaid)
        assertEquals(Invoice.PAID, LitePal.find(Invoice::class.java, inv.baseObjId).status)
        assertEquals(send.getString(R.string.MarkAsUnpaid), text(send, R.id.mBtnMarkAsPaid))
        click(send, R.id.mBtnMarkAsPaid)
        assertEquals(Invoice.UNPAID, LitePal.find(Invoice::class.java, inv.baseObjId).status)
        // Record a payment of 40.
        click(send, R.id.mBtnRecordPayment)
        // The send screen is paused and stopped while the payment screen is built, then restarted
        // and resumed below.
        controller.pause().stop()
        // Built from the started class name alone, without the started intent.
        val record = Robolectric.buildActivity(Class.forName(started(send)!!).asSubclass(Activity::class.java)).setup().get()
        click(record, R.id.mBtnAddRecord)
        val pay = open(record)
        // Amount 40 is typed and saved, then back returns the result to the record screen.
        pay.findViewById<EditText>(R.id.mEtAmount).setText("40")
        click(pay, R.id.mTvRightText)
        back(record, pay)
        click(record, R.id.mImageBack)
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds of wall-clock time, running idle every 20 ms, until the
        // record screen is finishing.
        while (!record.isFinishing && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertTrue(record.isFinishing)
        // Resuming the send screen comes before the database is read.
        controller.restart().resume()
        idle()
        // The stored paymentAmount equals the one recorded payment of 40.
        assertEquals(40.0, LitePal.find(Invoice::class.java, inv.baseObjId).paymentAmount, 1e-9)
        assertEquals(listOf(40.0), LitePal.findAll(Payment::class.java).map { it.amount })
        // Design and Edit open their screens.
        click(send, R.id.mImageDesign)
        assertEquals(DesignInvoiceActivity::class.java.name, started(send))
        click(send, R.id.mTvRightText)
        val edit = shadowOf(send).nextStartedActivity
        // The right-hand text starts AddInvoiceActivity with EDIT_INVOICE set to true.
        assertEquals(AddInvoiceActivity::class.java.name to true, edit.component!!.className to edit.getBooleanExtra("EDIT_INVOICE", false))
        // More operations: share and print post the PDF event the presenter renders from; delete asks first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registered only for the three taps below, so only their events are gathered.
        val events = Events().also { EventBus.getDefault().register(it) }
        for (id in listOf(R.id.mTvShare, R.id.mTvExportPDF, R.id.mTvPrint)) {
            click(send, R.id.mImageMore)
            click(dialog((send as FragmentActivity).supportFragmentManager, "MoreOperate").findViewById<View>(id))
        }
        EventBus.getDefault().unregister(events)
        // Share, Export PDF and Print post next 1, 3 and 4, each for the seeded invoice's
        // invoiceId.
        assertEquals(listOf(1, 3, 4).map { it to inv.invoiceId }, events.got.map { it.next to it.mInvoice?.invoiceId })
        click(send, R.id.mImageMore)
        val more = (send as FragmentActivity).supportFragmentManager.findFragmentByTag("MoreOperate") as DialogFragment
        click(more.requireView().findViewById<View>(R.id.mTvDelete))
        // The DELETE tip belongs to the MoreOperate dialog's own child manager, so it is looked up
        // there.
        click(dialog(more.childFragmentManager, "DELETE").findViewById<View>(R.id.mTvCancel))
        // The invoice and its recorded payment are both gone.
        assertEquals(0, LitePal.findAll(Invoice::class.java).size + LitePal.findAll(Payment::class.java).size)
        // After the delete the send screen starts MainActivity.
        assertEquals(MainActivity::class.java.name, started(send))
    }

    /** Two invoices use up the free ones: creating and the invoice operations lead to the subscription screen. */
    @Test
    fun freeLimit() {
        // Two invoices, so the free ones are used up.
        seed(); seed()
        val main = main()
        val tab = main.supportFragmentManager.fragments.single().requireView()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.mSubscribeLayout).visibility)
        // The tip is formatted with 0.
        assertEquals(main.getString(R.string.SubscribeInvoicesTipText).format(0), tab.findViewById<TextView>(R.id.mTvSubsInvoicesTip).text.toString())
        click(tab.findViewById<View>(R.id.mImageAddInvoice))
        assertEquals(Subscribe2Activity::class.java.name, started(main))
        for (id in listOf(R.id.mTvShare, R.id.mTvPrint, R.id.mTvCopy)) {
            operate(main, id)
            assertEquals(Subscribe2Activity::class.java.name, started(main))
        }
        // Copy was blocked, so there are still two invoices.
        assertEquals(2, LitePal.findAll(Invoice::class.java).size)
        val send = openSend(main).get()
        click(send, R.id.mSendLayout)
        assertEquals(Subscribe2Activity::class.java.name, started(send))
        val events = Events().also { EventBus.getDefault().register(it) }
        for (id in listOf(R.id.mTvShare, R.id.mTvPrint)) {
            click(send, R.id.mImageMore)
            click(dialog((send as FragmentActivity).supportFragmentManager, "MoreOperate").findViewById<View>(id))
            assertEquals(Subscribe2Activity::class.java.name, started(send))
        }
        EventBus.getDefault().unregister(events)
        // Neither blocked operation posted an event.
        assertEquals(0, events.got.size)
        assertFalse(SubscribeUtil.isSubscribe())
    }

    /**
     * Every SendInvoicePDFEvent posted while an instance is registered is added to got, in posting
     * order. EventBus's default thread mode delivers on the posting thread, so got is filled by
     * the time the tap returns.
     */
    class Events {
        val got = mutableListOf<SendInvoicePDFEvent>()
        @Subscribe fun on(event: SendInvoicePDFEvent) { got += event }
    }
}
