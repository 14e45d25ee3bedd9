/*
 * Saves values on each Settings screen, then checks them three ways: in the storage objects, by
 * reopening the screen, and in AddInvoiceActivity and AddEstimatesActivity started afresh. open
 * starts SettingActivity, taps a row, and builds whichever activity the recorded intent names from
 * that same intent, so the screen gets the extras the app would give it. Screens save from their
 * right-text or back button. The later reads only pass if those saves were made earlier in the
 * same test.
 */
package com.seldevo.invoice.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.estimstes.addestimates.AddEstimatesActivity
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.more.setting.SettingActivity
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.invoice.utils.storage.TaxStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.defaults.view.PickerView
import java.io.File

/** More → Settings: each settings screen saves, shows its values again, and new documents use them. */
class SettingsTest : AppTest() {

    /**
     * A null intent makes Robolectric build the activity with its default intent.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Taps a row of the Settings screen and starts the screen it asks for. */
    private fun open(row: Int): FragmentActivity {
        val settings = start(SettingActivity::class.java)
        settings.tap(row)
        // nextStartedActivity removes the recorded intent, so each open sees only the start its
        // own tap caused. If the tap started nothing, it is null and the !! below throws.
        val intent = shadowOf(settings).nextStartedActivity
        // The class comes from the intent, so one helper serves every row. The cast is unchecked,
        // so a target that is not a FragmentActivity only fails when it is used as one.
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent)
    }

    /**
     * Each pair is a view id and the text for it; setText on an EditText runs its text watchers as
     * typing would.
     */
    private fun Activity.type(vararg pairs: Pair<Int, String>) = pairs.forEach { findViewById<EditText>(it.first).setText(it.second) }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.tap(id: Int) = tap(findViewById(id))

    @Test
    fun businessDetailsAreSavedShownAndUsedByNewDocuments() {
        val main = openMore()
        main.tap(R.id.mSettingLayout)
        // Confirms that the More row starts SettingActivity before the test reaches the screens
        // through open.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Both permissions are held before the logo tap, so the photo flow runs with them already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val fields = listOf(R.id.mEtBusinessName, R.id.mEtBusinessOwnerName, R.id.mEtBusinessNumber, R.id.mEtEmail,
            R.id.mEtPhone, R.id.mEtMobile, R.id.mEtWebsite, R.id.mEtAddressLine1, R.id.mEtAddressLine2, R.id.mEtAddressLine3)
        val values = listOf("Acme", "Ann Lee", "BN-42", "ann@acme.test", "555-1", "555-2", "acme.test", "1 Road", "Town", "Land")
        val biz = open(R.id.mBusinessLayout)
        // zip pairs each id with the value at the same index and stops at the shorter list, so the
        // two lists must stay equal in length and order.
        biz.type(*fields.zip(values).toTypedArray())
        biz.tap(R.id.mSwitchBtn)                                   // use as default

        // The logo through the picker: the library choice asks the system for an image.
        biz.tap(R.id.mImageBusinessPhoto)
        idle()
        // The idle above lets the dialog's fragment transaction commit; the cast throws if no
        // fragment has this tag.
        val dialog = biz.supportFragmentManager.findFragmentByTag("SelectPhotoDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.mTvChooseFromLibrary).performClick()
        idle()
        // nextStartedActivityForResult keeps the request code with the intent, so receiveResult
        // can deliver the result to the activity's result handler.
        val pick = shadowOf(biz).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A one-byte file is enough here: the checks use only its path and the logo view's
        // visibility.
        val png = File(biz.cacheDir, "logo.png").apply { writeBytes(byteArrayOf(1)) }
        shadowOf(biz).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        assertEquals(View.VISIBLE, biz.findViewById<View>(R.id.mImageLogo).visibility)

        // The right-text button saves and finishes the screen; the checks below read what it
        // stored.
        biz.tap(R.id.mTvRightText)
        assertTrue(biz.isFinishing)
        assertTrue(BusinessStorage.isDefault)
        assertEquals(png.path, BusinessStorage.obtainLogo())

        val again = open(R.id.mBusinessLayout)
        // Reopening must fill every field from storage, in the same order as the fields list.
        assertEquals(values, fields.map { again.text(it) })
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.mImageLogo).visibility)
        // New documents take the business name from the saved default business.
        assertEquals("Acme", start(AddInvoiceActivity::class.java).text(R.id.mTvBusiness))
        assertEquals("Acme", start(AddEstimatesActivity::class.java).text(R.id.mTvBusiness))
    }

    @Test
    fun paymentTaxAndNotesAreSavedShownAndUsedByNewDocuments() {
        val pi = open(R.id.mPaymentLayout)
        pi.type(R.id.mEtPaypalEmail to "pay@acme.test", R.id.mEtBankTransfer to "IBAN 1")
        // The payment screen saves from the back button; storage is checked straight after.
        pi.tap(R.id.mImageBack)
        assertEquals("pay@acme.test", ConfigStorage.obtainPaymentInstructions().mPaypalEmail)
        assertEquals("IBAN 1", open(R.id.mPaymentLayout).text(R.id.mEtBankTransfer))

        val tax = open(R.id.mTaxLayout)
        // When opened from Settings, the tax screen hides the save-as-default row.
        assertEquals(View.GONE, tax.findViewById<View>(R.id.mSaveAsDefaultLayout).visibility)
        // Position 1 reads back as "On the total" when the screen is reopened below.
        tax.findViewById<PickerView>(R.id.mTaxPickerView).setSelectedItemPosition(1)   // on the total
        tax.type(R.id.mEtLabel to "VAT", R.id.mEtRate to "20")
        tax.tap(R.id.mSwitchInclusiveBtn)
        tax.tap(R.id.mTvRightText)
        // listOf<Any> lets the Int, String, Double and Boolean compare in one list. The rate must
        // be 20.0, because Int 20 does not equal a Double.
        TaxStorage.obtainTax().run { assertEquals(listOf<Any>(1793, "VAT", 20.0, true), listOf(type, label, rate, inclusive)) }
        open(R.id.mTaxLayout).run {
            // The rate is shown with a percent sign although it was typed as "20".
            assertEquals(listOf("On the total", "VAT", "20%"), listOf(text(R.id.mTvTax), text(R.id.mEtLabel), text(R.id.mEtRate)))
        }

        val notes = open(R.id.mDefaultNotesLayout)
        notes.type(R.id.mEtNotesInvoice to "Thanks", R.id.mEtNotesEstimates to "Valid 30 days")
        notes.tap(R.id.mImageBack)
        // Only the estimate note is read back here; the invoice note is checked in the new invoice
        // below.
        open(R.id.mDefaultNotesLayout).run { assertEquals("Valid 30 days", text(R.id.mEtNotesEstimates)) }

        start(AddInvoiceActivity::class.java).run {
            // The payment text names each filled method, joined by a comma in this order. Invoices
            // take the invoice note, and estimates take the estimate note.
            assertEquals(listOf("Payment", "PayPal email,Bank transfer", "Tax(20%)", "Thanks"),
                listOf(text(R.id.mTvPaymentInstructions), text(R.id.mTvPaymentInstructionsText), text(R.id.mTvTaxText), text(R.id.mEtNotes)))
        }
        start(AddEstimatesActivity::class.java).run {
            assertEquals(listOf("Tax(20%)", "Valid 30 days"), listOf(text(R.id.mTvTaxText), text(R.id.mEtNotes)))
        }
    }

    @Test
    fun defaultNumbersAskForAValueAndNumberNewDocuments() {
        val num = open(R.id.mDefaultNumberLayout)
        val inv = num.findViewById<EditText>(R.id.mEtInvoiceNumber)
        val est = num.findViewById<EditText>(R.id.mEtEstimateNumber)
        // Focus moves onto each emptied field and then away, so both fields have been emptied and
        // left before their hints are checked.
        inv.setText("")
        inv.requestFocus()
        est.setText("")
        est.requestFocus()
        est.clearFocus()
        assertEquals(listOf("Inv. No. (required)", "Est. No. (required)"), listOf(inv.hint.toString(), est.hint.toString()))
        // With a number empty, back opens the "ExitEdit" dialog and the screen stays open.
        num.tap(R.id.mImageBack)                                   // an empty number is not saved
        idle()
        assertTrue(num.supportFragmentManager.findFragmentByTag("ExitEdit") != null)
        assertFalse(num.isFinishing)

        inv.setText("INV-100")
        est.setText("EST-7")
        num.tap(R.id.mImageBack)
        assertTrue(num.isFinishing)
        // New documents take both numbers; only the estimate number is checked on reopening.
        assertEquals("EST-7", open(R.id.mDefaultNumberLayout).text(R.id.mEtEstimateNumber))
        assertEquals("INV-100", start(AddInvoiceActivity::class.java).text(R.id.mTvInvoiceNo))
        assertEquals("EST-7", start(AddEstimatesActivity::class.java).text(R.id.mTvEstimatesNo))
    }

    @Test
    fun customizeAndEmailMessageAreSavedShownAndUsed() {
        val custom = open(R.id.mCustomizeLayout)
        // With nothing saved, the invoice title shows "Invoice".
        assertEquals("Invoice", custom.text(R.id.mEtInvoiceTitle))
        custom.type(R.id.mEtInvoiceTitle to "Bill", R.id.mEtEstimateTitle to "Quote", R.id.mEtBusinessNumber to "VAT No.")
        custom.tap(R.id.mImageBack)
        open(R.id.mCustomizeLayout).run {
            assertEquals(listOf("Bill", "Quote", "VAT No."), listOf(text(R.id.mEtInvoiceTitle), text(R.id.mEtEstimateTitle), text(R.id.mEtBusinessNumber)))
        }

        val mail = open(R.id.mDefaultEmailMessageLayout)
        mail.type(R.id.mEtEmailMessage to "Please find attached")
        mail.tap(R.id.mImageBack)
        assertEquals("Please find attached", open(R.id.mDefaultEmailMessageLayout).text(R.id.mEtEmailMessage))

        // Each document type's preview carries its customised title inside the PreviewModel passed
        // as the "INVOICE_PREVIEW" extra.
        for ((cls, title) in listOf(AddInvoiceActivity::class.java to "Bill", AddEstimatesActivity::class.java to "Quote")) {
            val add = start(cls)
            add.tap(R.id.mTvRightText)                            // preview
            val preview = shadowOf(add).nextStartedActivity
            assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
            // The cast throws if the extra is missing or is not a PreviewModel.
            assertEquals(title, (preview.getSerializableExtra("INVOICE_PREVIEW") as PreviewModel).invoiceName)
        }
    }
}
