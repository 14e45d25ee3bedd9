/*
 * Creates invoices by driving AddInvoiceActivity under Robolectric, then checks the stored Invoice
 * rows and the totals the edit screen shows for them. catalogue seeds two items before each test.
 * addInvoice fills in the items, the discount, an optional per-item tax rate, a payment and an
 * optional photo through clicks and faked activity results, saves, and returns the selected
 * invoice. readBack reopens that invoice in edit mode. The second test takes one invoice through
 * paid, unpaid, paid again and delete, counting the rows left in each table.
 */
package com.seldevo.invoice.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.model.Tax
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.utils.storage.TaxStorage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Invoices made on the add-invoice screen from two catalogue items: Apple 3 x 20 less 25% = 45
 * (taxed) and Bolt 2 x 10 less 5 = 15 (untaxed), so the subtotal is 60.
 */
class InvoiceDataTest : AppTest() {

    /**
     * The controller of the screen now open. addInvoice and readBack each replace it, and text and
     * result read through it, so those two are only usable between setup and destroy.
     */
    private lateinit var screen: ActivityController<AddInvoiceActivity>

    @Before
    fun catalogue() {
        ItemHelper.obtainAllItem()
        // Bolt is saved first, but the catalogue lists items sorted by description (see
        // ListsTest). So when addInvoice picks items, index 0 is Apple and index 1 is Bolt, and
        // Apple is the row that gets itemRate.
        ItemHelper.saveItem(Item().apply { description = "Bolt"; unitCost = 10.0; quantity = 2; discount = Item.AMOUNT; discountAmount = 5.0; applyTaxes = false })
        ItemHelper.saveItem(Item().apply { description = "Apple"; unitCost = 20.0; quantity = 3; discount = Item.PERCENTAGE; discountAmount = 25.0 })
    }

    /**
     * Reads the shown text of a TextView on the open screen; readBack uses it for the five total
     * fields.
     */
    private fun text(id: Int) = screen.get().findViewById<TextView>(id).text.toString()

    /** Clicks [id] and returns [data] as the started screen's result. */
    private fun result(id: Int, data: Intent? = null) {
        idle(1)
        screen.get().findViewById<View>(id).performClick()
        // Takes the screen the click started for a result. receiveResult then hands RESULT_OK and
        // data back to AddInvoiceActivity in place of the real item, discount or payment screen.
        // If the click started nothing, this is null and the next line fails the test.
        val started = shadowOf(screen.get()).nextStartedActivityForResult
        shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_OK, data)
    }

    /**
     * Adds both items with the default [tax] and a discount (page type 1 percent, 2 flat), gives the
     * first item [itemRate] in its edit dialog, records a payment of 20, saves and returns the invoice.
     */
    private fun addInvoice(tax: Tax, discountType: Int, discount: Double, itemRate: String? = null, photo: Photo? = null): Invoice {
        // The tax is stored before the screen is built, so the new invoice takes it as its default
        // mode and rate.
        TaxStorage.saveTax(tax)
        // Built with an intent without EDIT_INVOICE, so this is a new invoice, not the edit mode
        // readBack opens.
        screen = Robolectric.buildActivity(AddInvoiceActivity::class.java, Intent()).setup()
        // The add-item result carries no data. The item comes from the index set on ItemHelper
        // just before each click, so i = 0 then 1 adds Apple and then Bolt.
        for (i in 0..1) {
            ItemHelper.setEditItemIndex(i)
            result(R.id.mAddItemsLayout)
        }
        // With a subtotal of 60, type 1 with 25 gives a discount of 15, and type 2 with 5 gives 5.
        // These are the -$15.00 and -$5.00 the cases expect.
        result(R.id.mDiscountLayout, Intent().putExtra("DISCOUNT_TYPE", discountType).putExtra("DISCOUNT_NUM", discount))
        if (itemRate != null) {
            idle(1)
            // Clicking the first row of the item list opens the "EditItem" dialog. The rate typed
            // there applies to Apple only: "20" on its 45 gives the 9 of tax in the PER_ITEM case.
            screen.get().findViewById<RecyclerView>(R.id.mRvItems).getChildAt(0).findViewById<View>(R.id.mItemLayout).performClick()
            idle()
            val dialog = screen.get().supportFragmentManager.findFragmentByTag("EditItem") as DialogFragment
            dialog.requireView().findViewById<EditText>(R.id.mEtTaxRate).setText(itemRate)
            dialog.requireView().findViewById<View>(R.id.mTvSave).performClick()
        }
        // The payment is put on AddInvoiceHelper before the payments screen returns. Every saved
        // invoice therefore has paymentAmount 20, which is below each total, so all stay UNPAID.
        AddInvoiceHelper.addPayment(Payment().apply { amount = 20.0; date = 1L })
        // Only the second test passes a photo, so a Photo row exists only there.
        photo?.let { AddInvoiceHelper.saveInvoicePhoto(it) }
        // The payments result carries no data; the payment added above is what gets saved.
        result(R.id.mPaymentsLayout)
        idle(1)
        // The finish button saves the invoice. The screen is then torn down, and the invoice is
        // read from InvoiceHelper's selection rather than from the screen.
        screen.get().findViewById<View>(R.id.mImageFinish).performClick()
        screen.pause().stop().destroy()
        return InvoiceHelper.obtainSelectInvoice()
    }

    /** Opens the saved invoice for editing and reads subtotal, discount, tax, total and balance due. */
    private fun readBack(): List<String> {
        screen = Robolectric.buildActivity(AddInvoiceActivity::class.java, Intent().putExtra("EDIT_INVOICE", true)).setup()
        // The order here matches the expected lists: the subtotal first, then the four strings of
        // each case.
        val shown = listOf(R.id.mTvSubtotal, R.id.mTvDiscountNum, R.id.mTvTax, R.id.mTvTotal, R.id.mTvBalanceDue).map { text(it) }
        screen.pause().stop().destroy()
        return shown
    }

    @Test
    fun totalsForEachTaxMode() {
        fun tax(type: Int, rate: Double) = Tax().apply { this.type = type; this.rate = rate }
        // tax mode, discount -> discount, tax, total (balance due = total - 20 paid)
        val cases = listOf(
            Triple(addInvoice(tax(Invoice.NONE, 0.0), 1, 25.0), listOf("-$15.00", "None", "$45.00", "$25.00"), 45.0),
            // (45 taxed - 5) x 10%
            Triple(addInvoice(tax(Invoice.ON_THE_TOTAL, 10.0), 2, 5.0), listOf("-$5.00", "$4.00", "$59.00", "$39.00"), 59.0),
            // -(45 - 15) x 20%
            Triple(addInvoice(tax(Invoice.DEDUCTED, 20.0), 1, 25.0), listOf("-$15.00", "-$6.00", "$39.00", "$19.00"), 39.0),
            // Apple's own 20%, discount not taken off the taxed sum
            Triple(addInvoice(tax(Invoice.PER_ITEM, 0.0), 2, 5.0, "20"), listOf("-$5.00", "$9.00", "$64.00", "$44.00"), 64.0))
        // The same order as cases, so taxTypes[i] is the mode case i was built with.
        val taxTypes = listOf(Invoice.NONE, Invoice.ON_THE_TOTAL, Invoice.DEDUCTED, Invoice.PER_ITEM)
        // amount is the 60 subtotal and calAmount the total, for example 60 - 5 + 4 = 59 with
        // ON_THE_TOTAL or 60 - 15 - 6 = 39 with DEDUCTED. Balance due is that total less the 20
        // paid.
        cases.forEachIndexed { i, (invoice, shown, total) ->
            val saved = LitePal.find(Invoice::class.java, invoice.baseObjId)
            assertEquals(listOf(60.0, total, 20.0, Invoice.UNPAID.toDouble(), taxTypes[i].toDouble()),
                listOf(saved.amount, saved.calAmount, saved.paymentAmount, saved.status.toDouble(), saved.taxType.toDouble()))
            // readBack reopens whatever is selected, so each invoice is selected before it is read
            // back.
            InvoiceHelper.setSelectIndex(invoice)
            assertEquals(listOf("$60.00") + shown, readBack())
        }
        // 4 invoices x 2 items = 8: each invoice keeps its own InvoiceItem copies of the catalogue
        // items.
        assertEquals(8, LitePal.findAll(InvoiceItem::class.java).size)
    }

    @Test
    fun markPaidUnpaidThenDelete() {
        // ON_THE_TOTAL 10% with a flat 5 off gives a total of 59, with 20 already paid. The photo
        // lets delete be checked on the Photo table.
        val invoice = addInvoice(Tax().apply { type = Invoice.ON_THE_TOTAL; rate = 10.0 }, 2, 5.0, photo = Photo().apply { path = "/p.png" })
        // Counts the invoices the paid list returns over a date range wide enough to hold the one
        // invoice, with no search key.
        fun paidList() = InvoiceHelper.obtainPaidInvoice(0, 99991231, null)!!.size
        fun payments() = LitePal.findAll(Payment::class.java).map { it.amount }.sorted()

        // 20 paid of 59: marking paid records the other 39.
        InvoiceHelper.makePaid(invoice)
        // Sorted so that the check does not depend on the order the rows are stored in.
        assertEquals(listOf(20.0, 39.0), payments())
        val paid = LitePal.find(Invoice::class.java, invoice.baseObjId)
        assertEquals(listOf(59.0, Invoice.PAID.toDouble()), listOf(paid.paymentAmount, paid.status.toDouble()))
        assertEquals(1, paidList())

        // Unpaid removes every payment, including the 20 entered on the add screen, and resets
        // paymentAmount to 0.
        InvoiceHelper.makeUnpaid(invoice)
        assertEquals(emptyList<Double>(), payments())
        val unpaid = LitePal.find(Invoice::class.java, invoice.baseObjId)
        assertEquals(listOf(0.0, Invoice.UNPAID.toDouble()), listOf(unpaid.paymentAmount, unpaid.status.toDouble()))
        assertEquals(listOf(0, 1), listOf(paidList(), InvoiceHelper.obtainUnpaidInvoice(0, 99991231, null)!!.size))

        // Paying again with no payments left records a single payment, so there is one Payment row
        // beside the 2 items and 1 photo.
        InvoiceHelper.makePaid(invoice)
        assertEquals(listOf(2, 1, 1), listOf(InvoiceItem::class.java, Photo::class.java, Payment::class.java).map { LitePal.findAll(it).size })
        // Deleting the invoice also removes its items, photo and payment, leaving all four tables
        // empty.
        InvoiceHelper.deleteInvoice(invoice)
        assertEquals(listOf(0, 0, 0, 0), listOf(Invoice::class.java, InvoiceItem::class.java, Photo::class.java, Payment::class.java)
            .map { LitePal.findAll(it).size })
    }
}
