/*
 * Builds the send-invoice screen for one saved invoice and drives it through pause, resume and
 * destroy, checking that its presenter follows the activity lifecycle. The status text is the
 * probe: it stays empty until a reload picks up the paid state. EventBus's subscriber check shows
 * whether anything is registered for SendInvoicePDFEvent at each stage.
 */
package com.seldevo.invoice.mvp

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.event.SendInvoicePDFEvent
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.invoice.send.payrecord.RecordPaymentActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MvpLifecycleTest : AppTest() {

    /** SendInvoicePresenter registers on EventBus at create, reloads on resume when asked to, unregisters at destroy. */
    @Test
    fun presenterGetsActivityLifecycle() {
        val invoice = Invoice().apply { invNo = "INV0001"; calAmount = 50.0 }
        invoice.save()
        // The invoice is saved through both LitePal and InvoiceHelper before the screen is built,
        // so it is there at create.
        InvoiceHelper.saveInvoice(invoice, true)
        val controller = Robolectric.buildActivity(SendInvoiceActivity::class.java,
            Intent().putExtra("IS_INVOICE", true)).setup()
        val activity = controller.get()
        val status = activity.findViewById<TextView>(R.id.mTvStatus)
        // The unpaid invoice starts with no status text.
        assertEquals("", status.text.toString())
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(SendInvoicePDFEvent::class.java))

        // Paid elsewhere: a plain pause and resume does not reload.
        InvoiceHelper.makePaid(invoice)
        controller.pause().stop().start().resume()
        assertEquals("", status.text.toString())

        // Recording a payment leaves the screen; the return reloads it.
        activity.findViewById<View>(R.id.mBtnRecordPayment).performClick()
        // The record payment button starts RecordPaymentActivity, and the return from it is what
        // the next resume reloads on.
        assertEquals(RecordPaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        controller.pause().stop().start().resume()
        // The shown text is passed as the message, so a failure reports what was displayed.
        assertTrue(status.text.toString(), status.text.startsWith("Paid on "))

        controller.pause().stop().destroy()
        // After destroy, no subscriber for the event remains.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(SendInvoicePDFEvent::class.java))
    }
}
