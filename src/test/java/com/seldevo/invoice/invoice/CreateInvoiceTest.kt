/*
 * Walks AddInvoiceActivity through each screen it opens under Robolectric, typing into fields,
 * confirming and returning, then checks the totals it shows and the Invoice row LitePal saved. The
 * helpers click, open, back, row, rate and idle come from InvoiceScreens. The local ones read
 * text, type into EditTexts, move PickerViews and find a shown DialogFragment by tag. Each
 * sub-screen is opened from the screen before it and handed back with back(parent, child), so
 * steps must run in the order written.
 */
package com.seldevo.invoice.invoice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.invoice.invoicedetails.InvoiceDetailsActivity
import com.seldevo.invoice.ui.invoice.list.InvoiceListFragment
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import top.defaults.view.PickerView
import java.io.File
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Creating an invoice from the Invoices tab, through each of AddInvoiceActivity's screens. */
class CreateInvoiceTest : InvoiceScreens() {

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun pick(a: Activity, id: Int, pos: Int) = a.findViewById<PickerView>(id).setSelectedItemPosition(pos)
    /**
     * Throws if no fragment has the tag, or if it is not a DialogFragment.
     */
    private fun dialog(a: Activity, tag: String) =
        ((a as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()



    /**
     * Starts MainActivity, taps Create Invoice and returns MainActivity with the screen it
     * started.
     */
    private fun openAdd(): Pair<MainActivity, Activity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.mBtnCreateInvoice)
        return main to open(main)
    }

    @Test
    fun createInvoice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val (main, add) = openAdd()
        assertTrue(add is AddInvoiceActivity)
        // No client saved yet: a new one is made in EditClientsActivity.
        click(add, R.id.mAddClientLayout)
        val client = open(add)
        type(client, R.id.mEtClientName, "Acme")
        click(client, R.id.mTvRightText)
        back(add, client)
        assertEquals("Acme", text(add, R.id.mTvClientName))
        // A new item (no catalogue yet), then the same item again from the catalogue.
        click(add, R.id.mAddItemsLayout)
        val item = open(add)
        type(item, R.id.mEtDescription, "Bolt")
        type(item, R.id.mEtUnitCost, "20")
        type(item, R.id.mEtQuantity, "3")
        click(item, R.id.mTvRightText)
        back(add, item)
        click(add, R.id.mAddItemsLayout)
        val items = open(add)
        // Row 0 is the Bolt just saved, so a second 3 x 20 line is added: subtotal 60 + 60 = 120.
        click(row(items.findViewById(R.id.mRvItems), 0))
        back(add, items)
        assertEquals("$120.00", text(add, R.id.mTvSubtotal))
        // The second line edited in EditItemDialog: 2 x 20.
        click(row(add.findViewById(R.id.mRvItems), 1).findViewById<View>(R.id.mItemLayout))
        val edit = dialog(add, "EditItem")
        // Quantity 3 becomes 2 on the second line: 60 + 40 = 100.
        edit.findViewById<EditText>(R.id.mEtQuantity).setText("2")
        click(edit.findViewById<View>(R.id.mTvSave))
        assertEquals("$100.00", text(add, R.id.mTvSubtotal))
        // 10% discount, then 5% tax on the total.
        rate(add, R.id.mDiscountLayout, R.id.mDiscountPickerView, 1, "10")
        assertEquals("-$10.00", text(add, R.id.mTvDiscountNum))
        // The 10% discount of 100 is 10; tax is 5% of the discounted 90, which is 4.50; the total
        // is 90 + 4.50 = 94.50.
        rate(add, R.id.mTaxLayout, R.id.mTaxPickerView, 1, "5")
        assertEquals("$4.50", text(add, R.id.mTvTax))
        assertEquals("$94.50", text(add, R.id.mTvTotal))
        // Details: terms next 30 days and a PO number.
        click(add, R.id.mDueOnReceiptLayout)
        val details = open(add)
        // Position 4 is expected to be InvoiceTerms.NEXT_30, as the row text and the saved terms
        // show.
        pick(details, R.id.mTermsPickerView, 4)
        type(details, R.id.mEtPONumber, "PO-7")
        click(details, R.id.mImageBack)
        back(add, details)
        assertEquals(InvoiceTerms.NEXT_30.desc, text(add, R.id.mTvDueOnReceipt))
        click(add, R.id.mPaymentInstructionsLayout)
        val pi = open(add)
        type(pi, R.id.mEtPaypalEmail, "pay@acme.test")
        click(pi, R.id.mImageBack)
        back(add, pi)
        // Filling the PayPal email makes the row name that method.
        assertEquals("PayPal email", text(add, R.id.mTvPaymentInstructionsText))
        // The invoice's own instructions: the stored defaults stay as they were.
        assertEquals("", ConfigStorage.obtainPaymentInstructions().mPaypalEmail)
        // A stroke on the signature pad, then Save.
        click(add, R.id.mSignatureLayout)
        val sign = open(add)
        val pad = sign.findViewById<View>(R.id.mSignatureView)
        val t = SystemClock.uptimeMillis()
        // One stroke along the diagonal: down at 10, move to 80, up at 90, all with the same time
        // stamp.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_UP to 90f))
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        click(sign, R.id.mTvSignature)
        back(add, sign)
        assertTrue(text(add, R.id.mTvSignature).startsWith("Signed on"))
        // A photo from the library: the picker's system intent answered with a file.
        click(add, R.id.mImageAddPhoto)
        click(dialog(add, "SelectPhotoDialog").findViewById<View>(R.id.mTvChooseFromLibrary))
        // The next intent started for a result is the library picker, answered below with a
        // three-byte file.
        val picked = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picked.action)
        val img = File(add.filesDir, "p.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(add).receiveResult(picked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        idle()
        assertEquals(1, add.findViewById<RecyclerView>(R.id.mRvPhotos).adapter!!.itemCount)
        // A payment of 30 in PaymentsActivity / EditPaymentsActivity.
        click(add, R.id.mPaymentsLayout)
        val payments = open(add)
        click(payments, R.id.mAddPaymentLayout)
        val pay = open(payments)
        type(pay, R.id.mEtAmount, "30")
        click(pay, R.id.mTvRightText)
        back(payments, pay)
        // Balance due is the 94.50 total less the 30.00 paid.
        assertEquals("$64.50", text(payments, R.id.mTvBalanceDue))
        click(payments, R.id.mImageBack)
        back(add, payments)
        // The add screen shows the 30.00 paid and the same 64.50 balance.
        assertEquals("$30.00", text(add, R.id.mTvPaidAmount))
        assertEquals("$64.50", text(add, R.id.mTvBalanceDue))
        type(add, R.id.mEtNotes, "Thanks")
        // Save; the first save shows the rate guide, whose close leads on to the send screen.
        click(add, R.id.mImageFinish)
        click(dialog(add, "Rate").findViewById<View>(R.id.mImageClose))
        assertEquals(SendInvoiceActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
        // Saving finishes the add screen after starting SendInvoiceActivity.
        assertTrue(add.isFinishing)
        val inv = LitePal.findAll(Invoice::class.java).single()
        assertEquals("Acme", inv.clientName)
        // calAmount is a Double, so it is compared within 1e-9.
        assertEquals(94.5, inv.calAmount, 1e-9)
        assertEquals(30.0, inv.paymentAmount, 1e-9)
        assertEquals(listOf("PO-7", "pay@acme.test", "Thanks", InvoiceTerms.NEXT_30.desc),
            listOf(inv.poNum, inv.paypalEmail, inv.notes, inv.terms))
        // itemIds holds the saved item ids joined by |, one per line.
        assertEquals(2, inv.itemIds!!.split("|").size)
        // photos holds the single Photo row's id as text, and that row's path is the picked file.
        assertEquals(img.path, LitePal.find(Photo::class.java, inv.photos!!.toLong()).path)
        // The signature image was written with content.
        assertTrue(File(inv.signPath!!).length() > 0)
        // The All page of the Invoices tab lists it.
        val all = main.supportFragmentManager.fragments.single().childFragmentManager.fragments
            .filterIsInstance<InvoiceListFragment>().first { it.requireArguments().getInt("INVOICE_TYPE") == InvoiceListFragment.ALL }
        val first = row(all.requireView().findViewById(R.id.mRvAllInvoices), 0)
        assertEquals("Acme", first.findViewById<TextView>(R.id.mTvInvoiceClient).text.toString())
        assertEquals("$94.50", first.findViewById<TextView>(R.id.mTvInvoiceAmount).text.toString())
    }

    /** A half cent rounds up as written, so the lines add up: 1.05 with 10% tax is $0.11, total $1.16. */
    @Test
    fun halfCentTax() {
        val (_, add) = openAdd()
        click(add, R.id.mAddItemsLayout)
        val item = open(add)
        type(item, R.id.mEtDescription, "Sample pack")
        // No quantity is typed; the $1.05 subtotal shows it counts as 1.
        type(item, R.id.mEtUnitCost, "1.05")
        click(item, R.id.mTvRightText)
        back(add, item)
        rate(add, R.id.mTaxLayout, R.id.mTaxPickerView, 1, "10")
        // 10% of 1.05 is 0.105, shown as 0.11; with no payment, balance due equals the 1.16 total.
        assertEquals(listOf("$1.05", "$0.11", "$1.16", "$1.16"),
            listOf(R.id.mTvSubtotal, R.id.mTvTax, R.id.mTvTotal, R.id.mTvBalanceDue).map { text(add, it) })
    }

    /** With a decimal comma, as in Germany, the tax label reads Tax(12,5%). */
    @Test
    fun taxRateWithDecimalComma() {
        // The default locale is restored in finally so the German setting cannot leak into later
        // tests.
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val (_, add) = openAdd()
            // The rate is typed with a dot; only the label is formatted for the locale.
            rate(add, R.id.mTaxLayout, R.id.mTaxPickerView, 1, "12.5")
            assertEquals("Tax(12,5%)", text(add, R.id.mTvTaxText))
        } finally {
            Locale.setDefault(before)
        }
    }

    /** The other ways: an existing client picked, edited in EditClientDialog and removed; a photo from the camera; preview. */
    @Test
    fun otherChoices() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Bob is saved before Ann, yet row 1 holds Bob, so the list is not in save order.
        for (n in listOf("Bob", "Ann")) ClientsHelper.saveClient(Client().apply { name = n })
        val (_, add) = openAdd()
        click(add, R.id.mAddClientLayout)
        val select = open(add)
        click(row(select.findViewById(R.id.mRvClients), 1))
        back(add, select)
        assertEquals("Bob", text(add, R.id.mTvClientName))
        click(add, R.id.mSelectClientLayout)
        val edit = dialog(add, "EditClient")
        edit.findViewById<EditText>(R.id.mEtClientName).setText("Bobby")
        // Saving in EditClientDialog renames the stored client instead of adding a third.
        click(edit.findViewById<View>(R.id.mTvSave))
        assertEquals("Bobby", text(add, R.id.mTvClientName))
        assertEquals(listOf("Ann", "Bobby"), LitePal.findAll(Client::class.java).mapNotNull { it.name }.sorted())
        click(add, R.id.mImageDelete)
        // Removing the client shows the add-client row again.
        click(add, R.id.mTvDelete)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.mAddClientLayout).visibility)
        // The camera's system intent, answered after it wrote the picture.
        click(add, R.id.mImageAddPhoto)
        click(dialog(add, "SelectPhotoDialog").findViewById<View>(R.id.mTvTakePhoto))
        val camera = shadowOf(add).nextStartedActivityForResult.intent
        // The file is written to the EXTRA_OUTPUT uri before the result comes back with no data
        // intent, as a camera app would.
        add.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null)
        idle()
        assertEquals(1, add.findViewById<RecyclerView>(R.id.mRvPhotos).adapter!!.itemCount)
        // With the photo added, the right-hand text opens PreviewActivity.
        click(add, R.id.mTvRightText)
        assertEquals(PreviewActivity::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)
    }

    /** In InvoiceDetailsActivity, terms of 30 days count from the invoice date, also when it changes after them. */
    @Test
    fun dueDateFollowsInvoiceDate() {
        val (_, add) = openAdd()
        click(add, R.id.mDueOnReceiptLayout)
        val details = open(add)
        // Terms are set before the date, so the due date must be recomputed when the date changes.
        pick(details, R.id.mTermsPickerView, 4)
        pick(details, R.id.mPickerView2, 0)
        // Position 0 on both pickers sets the invoice date to 01/01; 30 days on gives 01/31, shown
        // as MM/dd/yyyy.
        pick(details, R.id.mPickerView1, 0)
        // Only the current year is read, since the pickers set month and day.
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertEquals(listOf("01/01/$year", "01/31/$year"), listOf(text(details, R.id.mTvDate), text(details, R.id.mTvDueOn)))
    }

    /** The discount rate keeps two decimals, with the cursor after the last. */
    @Test
    fun discountRateInput() {
        val (_, add) = openAdd()
        click(add, R.id.mDiscountLayout)
        val rate = open(add).findViewById<EditText>(R.id.mEtRate)
        rate.setText("12.345")
        // The third decimal is dropped, leaving 12.34 with the cursor at its end, position 5.
        assertEquals("12.34" to 5, rate.text.toString() to rate.selectionStart)
    }

    /** A tip open when the system recreates its screen, as after a rotation, closes instead of crashing. */
    @Test
    fun tipClosesWhenRecreated() {
        // Built with an empty Intent and kept as a controller so it can be recreated.
        val details = Robolectric.buildActivity(InvoiceDetailsActivity::class.java, Intent()).setup()
        // An empty number makes Back show the ExitEdit tip instead of leaving.
        details.get().findViewById<EditText>(R.id.mEtInvNo).setText("")
        click(details.get(), R.id.mImageBack)
        assertTrue(details.get().supportFragmentManager.findFragmentByTag("ExitEdit") != null)
        details.recreate()
        idle()
        // After recreation the tip is gone rather than restored.
        assertEquals(null, details.get().supportFragmentManager.findFragmentByTag("ExitEdit"))
    }

    /** Clearing the number in InvoiceDetailsActivity: the field asks for it and leaving asks first. */
    @Test
    fun emptyInvoiceNumber() {
        val (_, add) = openAdd()
        click(add, R.id.mDueOnReceiptLayout)
        val details = open(add)
        val no = details.findViewById<EditText>(R.id.mEtInvNo)
        no.requestFocus()
        no.setText("")
        // Moving focus away from the empty field swaps its hint for the required message.
        details.findViewById<View>(R.id.mEtPONumber).requestFocus()
        assertEquals(details.getString(R.string.InvNoRequired), no.hint.toString())
        click(details, R.id.mImageBack)
        // Back does not leave while the number is empty.
        assertFalse(details.isFinishing)
        // The tip's Discard leaves without a result, so the number stays.
        val tip = dialog(details, "ExitEdit")
        assertEquals(details.getString(R.string.ExitEditingTipText), tip.findViewById<TextView>(R.id.mTvContent).text.toString())
        click(tip.findViewById<View>(R.id.mTvCancel))
        back(add, details)
        // The number from before the edit, INV0001, is kept on the add screen.
        assertEquals("INV0001", text(add, R.id.mTvInvoiceNo))
    }
}
