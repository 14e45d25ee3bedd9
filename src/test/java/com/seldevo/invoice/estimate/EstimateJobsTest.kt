/*
 * Drives the Estimates tab of MainActivity under Robolectric the way a user would, then checks
 * both what the screens show and what LitePal stored. seed() writes estimates through the same
 * helpers the add screen uses, and openTab() starts MainActivity on the Estimates tab. page(),
 * tab() and list() reach into the EstimatesFragment and its child pages, picked by their
 * ESTIMATE_TYPE argument, to read rows. Started screens are read from the shadow activity's queue
 * of started intents, so each expected start is taken once, in the order the taps cause it.
 */
package com.seldevo.invoice.estimate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.event.CreateInvoicePDFEvent
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.estimstes.EstimatesFragment
import com.seldevo.invoice.ui.estimstes.list.EstimateListFragment
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.defaults.view.PickerView
import java.io.File
import java.text.SimpleDateFormat

/** The estimate jobs a person runs from the Estimates tab. */
class EstimateJobsTest : AppTest() {

    /**
     * The view type is chosen by the caller, as in v<EditText>(id).
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Throws if no fragment has the tag or its view is not yet created, so a dialog must be shown
     * before it is read.
     */
    private fun FragmentManager.dialog(tag: String): View = findFragmentByTag(tag)!!.requireView()
    private val Activity.fm get() = (this as FragmentActivity).supportFragmentManager
    /**
     * Takes the next started intent off the shadow's queue, so calling it twice reads two
     * different starts.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * The simple class name of the started screen, e.g. SendInvoiceActivity.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')
    /**
     * Every stored row whose type column equals Invoice.ESTIMATES, whatever its status or date.
     */
    private fun estimates() = LitePal.where("type=?", "${Invoice.ESTIMATES}").find(Invoice::class.java)

    /**
     * setup() takes MainActivity through create, start and resume before the Estimates radio
     * button is tapped.
     */
    private fun openTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        tap(it.v(R.id.rbEstimates)); idle()
    }

    /**
     * single() fails unless exactly one EstimatesFragment is attached, and first() fails if no
     * child page carries the wanted type.
     */
    private fun MainActivity.page(type: Int): Fragment = fm.fragments.filterIsInstance<EstimatesFragment>().single()
        .childFragmentManager.fragments.first { it.requireArguments().getInt("ESTIMATE_TYPE") == type }
    private fun MainActivity.tab(): View = fm.fragments.filterIsInstance<EstimatesFragment>().single().requireView()
    private fun Fragment.list() = rows(requireView().findViewById<RecyclerView>(R.id.mRvAllEstimate))

    /** Saves an estimate the way AddEstimatesActivity does. */
    private fun seed(client: String, status: Int, date: Int = 0) = Invoice().apply {
        // The number is read before the row is saved; the first seed in a test gets EST0001, as
        // rowActions checks.
        type = Invoice.ESTIMATES; clientName = client; estStatus = status; invNo = AddEstimatesHelper.obtainEstimateNo()
        // The client row is saved first so that baseObjId holds its id.
        clientId = Client().apply { name = client }.also { ClientsHelper.saveClient(it) }.baseObjId
        invoiceDate = System.currentTimeMillis(); amount = 30.0; calAmount = 28.35
        discountType = Invoice.PERCENTAGE; discountNum = 10.0; taxType = Invoice.ON_THE_TOTAL; taxRate = 5.0
        AddEstimatesHelper.saveItems(this, listOf(InvoiceItem().apply { description = "Bolt"; unitCost = 10.0; quantity = 3 }))
        AddEstimatesHelper.createEstimate(this)
        // A non-zero date overwrites the one createEstimate wrote and saves again;
        // listPagesSearchAndDateFilter uses it to keep one estimate off the default list.
        if (date > 0) { this.date = date; save() }
    }

    @Test
    fun createEstimateWithEverything() {
        val main = openTab()
        tap(main.tab().findViewById(R.id.mBtnCreateEstimate))
        val add = open(main.started())
        tap(add.v(R.id.mAddClientLayout))
        answer(add) { it.v<EditText>(R.id.mEtClientName).setText("Acme"); tap(it.v(R.id.mTvRightText)) }
        tap(add.v(R.id.mAddItemsLayout))
        answer(add) {
            it.v<EditText>(R.id.mEtDescription).setText("Bolt")
            it.v<EditText>(R.id.mEtUnitCost).setText("10")
            it.v<EditText>(R.id.mEtQuantity).setText("3")
            tap(it.v(R.id.mTvRightText))
        }
        tap(add.v(R.id.mDiscountLayout))
        answer(add) {
            // Position 1 is expected to be the percentage type: the saved estimate must have
            // Invoice.PERCENTAGE and a -$3.00 discount on $30.00.
            it.v<PickerView>(R.id.mDiscountPickerView).setSelectedItemPosition(1)
            it.v<EditText>(R.id.mEtRate).setText("10")
            tap(it.v(R.id.mTvRightText))
        }
        tap(add.v(R.id.mTaxLayout))
        answer(add) {
            // The $1.35 tax asserted below is 5% of the discounted 27.00, not of the 30.00
            // subtotal.
            it.v<PickerView>(R.id.mTaxPickerView).setSelectedItemPosition(1)
            it.v<EditText>(R.id.mEtRate).setText("5")
            tap(it.v(R.id.mTvRightText))
        }
        tap(add.v(R.id.mEstimatesLayout))
        answer(add) {
            // The harmless mistake: leaving with the number cleared asks first; Edit stays on the page.
            it.v<EditText>(R.id.mEtEstNo).setText("")
            // Back with an empty number shows the ExitEdit tip instead of leaving.
            tap(it.v(R.id.mImageBack)); idle()
            tap(button(it.fm.dialog("ExitEdit"), it.getString(R.string.Edit))); idle()
            assertTrue(!it.isFinishing)
            it.v<EditText>(R.id.mEtEstNo).setText("Q-7")
            it.v<EditText>(R.id.mEtPONumber).setText("PO9")
            tap(it.v(R.id.mSelectDateLayout))
            it.v<PickerView>(R.id.mPickerView2).setSelectedItemPosition(0) // day 1
            tap(it.v(R.id.mSelectDueLayout))
            it.v<PickerView>(R.id.mPickerView6).setSelectedItemPosition(11) // next year
            tap(it.v(R.id.mImageBack))
        }
        tap(add.v(R.id.mStatusLayout))
        answer(add) {
            // Position 0 stores Invoice.ACCEPTED, shown as Accepted on the add screen.
            it.v<PickerView>(R.id.mStatusPickerView).setSelectedItemPosition(0)
            it.v<EditText>(R.id.mEtAcceptedBy).setText("Bob")
            tap(it.v(R.id.mTvRightText))
        }
        tap(add.v(R.id.mSignatureLayout))
        answer(add) {
            val pad = it.v<View>(R.id.mSignatureView)
            // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP, so the pad gets one
            // stroke: down at (10,10), move to (50,28), up at (30,19).
            for (a in listOf(0, 2, 1)) pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10f + a * 20, 10f + a * 9, 0))
            tap(it.v(R.id.mTvSignature))
        }
        shadowOf(add.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(add.v(R.id.mImageAddPhoto)); idle()
        tap(add.fm.dialog("SelectPhotoDialog").findViewById(R.id.mTvChooseFromLibrary)); idle()
        // The library pick is answered with a two-byte file in the app's files directory, sent
        // back through the shadow as the result of the intent the dialog started.
        val photo = File(add.filesDir, "p.png").apply { writeBytes(byteArrayOf(1, 2)) }
        shadowOf(add).receiveResult(add.started(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        add.v<EditText>(R.id.mEtNotes).setText("Thanks")
        // The figures seed() stores: 30.00 less 3.00 plus 1.35 makes 28.35.
        assertEquals(listOf("Acme", "$30.00", "-$3.00", "$1.35", "$28.35", "Q-7", "Accepted"),
            listOf(R.id.mTvClientName, R.id.mTvSubtotal, R.id.mTvDiscountNum, R.id.mTvTax, R.id.mTvTotal, R.id.mTvEstimatesNo,
                R.id.mTvStatus).map { add.v<TextView>(it).text.toString() })
        tap(add.v(R.id.mImageFinish)); idle()
        // The first save shows the Rate dialog; only after it is closed is SendInvoiceActivity
        // expected to start.
        tap(add.fm.dialog("Rate").findViewById(R.id.mImageClose)); idle()

        assertEquals("SendInvoiceActivity", add.started().screen())
        val est = estimates().single()
        assertEquals(listOf("Acme", "Q-7", "PO9", Invoice.ACCEPTED, "Bob", Invoice.PERCENTAGE, 10.0, 5.0, 28.35, "Thanks"),
            est.run { listOf(clientName, invNo, poNum, estStatus, estAcceptedBy, discountType, discountNum, taxRate, calAmount,
                notes) })
        // Pattern d gives the day of month without a leading zero, so day 1 from the picker reads
        // 1.
        assertEquals(listOf("1", "${TimeUtils.obtainCurrentYear() + 1}"),
            listOf(SimpleDateFormat("d").format(est.invoiceDate), SimpleDateFormat("yyyy").format(est.invoiceDueOn)))
        assertEquals("Bolt", InvoiceHelper.obtainInvoiceItems(est)!!.single().description)
        // Both the photo's file and the signature image must exist on disk.
        assertTrue(File(InvoiceHelper.obtainInvoicePhotos(est)!!.single().path!!).exists() && File(est.signPath!!).exists())
        // The new estimate also appears on the All page of the tab that started it.
        assertEquals(listOf("Acme"), main.page(EstimateListFragment.ALL).list().texts(R.id.mTvEstimateClient))
    }

    /** A photo deleted without saving the estimate is skipped when the estimate opens. */
    @Test
    fun editEstimateChangeStatusDropPhoto() {
        // Both photo rows point at the same file; gone's row is deleted after the estimate is
        // saved, so only the other one can show on the edit screen.
        val pic = File(RuntimeEnvironment.getApplication().filesDir, "p.png").apply { writeBytes(byteArrayOf(1)) }
        val gone = Photo().apply { path = pic.path }
        AddEstimatesHelper.saveInvoicePhoto(gone)
        AddEstimatesHelper.saveInvoicePhoto(Photo().apply { path = pic.path })
        seed("Acme", Invoice.PENDING)
        AddEstimatesHelper.deleteTempData()
        gone.delete()
        val main = openTab()
        tap(main.page(EstimateListFragment.ALL).list()[0].findViewById(R.id.mItemLayout))
        val edit = open(main.started())
        shadowOf(edit.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The one remaining photo is opened and deleted from its own screen; the list is then
        // empty.
        tap(rows(edit.v(R.id.mRvPhotos))[0])
        answer(edit) {
            tap(it.v(R.id.mImagePhoto)); idle()
            tap(it.fm.dialog("SelectPhotoDialog").findViewById(R.id.mTvDelete))
        }
        assertEquals(0, edit.v<RecyclerView>(R.id.mRvPhotos).adapter!!.itemCount)
        tap(edit.v(R.id.mStatusLayout))
        answer(edit) {
            // Position 1 is expected to store Invoice.REJECTED.
            it.v<PickerView>(R.id.mStatusPickerView).setSelectedItemPosition(1)
            tap(it.v(R.id.mTvRightText))
        }
        edit.v<EditText>(R.id.mEtNotes).setText("Too dear")
        // Back saves the changes here without a tip, so the activity finishes.
        tap(edit.v(R.id.mImageBack)); idle()

        assertTrue(edit.isFinishing)
        val est = estimates().single()
        // With its last photo removed, the estimate's photos field is the empty string, and no
        // Photo rows remain in the table.
        assertEquals(listOf(Invoice.REJECTED, "Too dear", 28.35, ""), est.run { listOf(estStatus, notes, calAmount, photos) })
        assertEquals(0, LitePal.findAll(Photo::class.java).size)
        assertEquals(listOf("Rejected"), main.page(EstimateListFragment.ALL).list().texts(R.id.mTvEstimateStatus))
        // A rejected estimate counts as done, so it moves to the DONE page.
        assertEquals(listOf("Acme"), main.page(EstimateListFragment.DONE).list().texts(R.id.mTvEstimateClient))
    }

    @Test
    fun listPagesSearchAndDateFilter() {
        // Old gets an explicit date value, so the default list leaves it out until the date filter
        // is set to All.
        seed("Acme", Invoice.PENDING); seed("Beta", Invoice.ACCEPTED); seed("Old", Invoice.PENDING, 20000101)
        val main = openTab()
        val all = main.page(EstimateListFragment.ALL)
        assertEquals(listOf("Acme", "Beta"), all.list().texts(R.id.mTvEstimateClient).sorted())
        tap(main.tab().findViewById(R.id.mTvPending)); idle()
        // Only pending estimates on the default list show on PENDING, so Old is absent there as
        // well.
        assertEquals(listOf("Acme"), main.page(EstimateListFragment.PENDING).list().texts(R.id.mTvEstimateClient))
        tap(main.tab().findViewById(R.id.mTvDone)); idle()
        assertEquals(listOf("Beta"), main.page(EstimateListFragment.DONE).list().texts(R.id.mTvEstimateClient))
        tap(main.tab().findViewById(R.id.mTvAll)); idle()

        tap(main.tab().findViewById(R.id.mImageSearch))
        // The lower-case query be matches Beta.
        main.tab().findViewById<EditText>(R.id.mEtSearch).setText("be"); idle()
        assertEquals(listOf("Beta"), all.list().texts(R.id.mTvEstimateClient))
        // Cancelling search restores the full list before the date filter is tried.
        tap(main.tab().findViewById(R.id.mTvCancelSearch)); idle()

        tap(all.requireView().findViewById(R.id.mImageSelectDate)); idle()
        tap(all.childFragmentManager.dialog("SelectInvoice").findViewById(R.id.mTvAll)); idle()
        assertEquals(listOf("Acme", "Beta", "Old"), all.list().texts(R.id.mTvEstimateClient).sorted())
        // Three estimates of 28.35 each: 3 x 28.35 = 85.05.
        assertEquals("$85.05", all.requireView().findViewById<TextView>(R.id.mTvTotalAmount).text.toString())
    }

    @Test
    fun rowActions() {
        val est = seed("Acme", Invoice.PENDING)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openTab()
        val all = main.page(EstimateListFragment.ALL)
        // Make Invoice copies the estimate's client, discount, tax and total into a new INVOICE
        // row and reports Success in a toast.
        tap(all.list()[0].findViewById(R.id.mTvMakeInvoice)); idle(2)
        val inv = LitePal.where("type=?", "${Invoice.INVOICE}").find(Invoice::class.java).single()
        assertEquals(listOf("Acme", Invoice.PERCENTAGE, 10.0, 5.0, 28.35),
            inv.run { listOf(clientName, discountType, discountNum, taxRate, calAmount) })
        assertEquals(main.getString(R.string.Success), ShadowToast.getTextOfLatestToast())

        // Opens the first row's More menu, then taps one entry of the Operate dialog.
        fun operate(id: Int) {
            tap(all.list()[0].findViewById(R.id.mTvMore)); idle()
            tap(all.childFragmentManager.dialog("Operate").findViewById(id)); idle()
        }
        operate(R.id.mTvPreview)
        assertEquals("PreviewActivity", main.started().screen())
        operate(R.id.mTvEmail)
        assertEquals("SendInvoiceActivity", main.started().screen())
        // Share, Export PDF and Print all post a CreateInvoicePDFEvent for this estimate; only its
        // next value tells them apart: 1, 3 and 4.
        for ((id, next) in listOf(R.id.mTvShare to 1, R.id.mTvExportPDF to 3, R.id.mTvPrint to 4)) {
            operate(id)
            val event = CreateInvoicePDFEvent.mCreatePDFEvent.value!!
            assertEquals(listOf(est.invNo, next), listOf(event.mInvoice!!.invNo, event.next))
        }
        operate(R.id.mTvCopy)
        // Copy saves a second estimate with the next number.
        assertEquals(listOf("EST0001", "EST0002"), estimates().mapNotNull { it.invNo }.sorted())

        // The row is found by its number, since the list order after the copy is not relied on.
        val original = all.list().first { it.findViewById<TextView>(R.id.mEstimateNum)?.text == "EST0001" }
        tap(original.findViewById(R.id.mTvDelete)); idle()
        tap(button(all.childFragmentManager.dialog("DELETE"), main.getString(R.string.Delete))); idle()
        assertEquals(listOf("EST0002"), estimates().map { it.invNo })
        // Deleting the estimate leaves the invoice made from it with its own item.
        assertEquals("Bolt", InvoiceHelper.obtainInvoiceItems(inv)!!.single().description)
    }

    /** Leaving the tab while a made invoice's success tip is due still shows it. */
    @Test
    fun makeInvoiceThenLeave() {
        seed("Acme", Invoice.PENDING)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(screen.get().v(R.id.rbEstimates)); idle()
        tap(screen.get().page(EstimateListFragment.ALL).list()[0].findViewById(R.id.mTvMakeInvoice))
        // Nothing is run between the tap and the teardown, so the toast can only come from work
        // queued before destroy.
        screen.pause().stop().destroy()
        idle(2)
        assertEquals(screen.get().getString(R.string.Success), ShadowToast.getTextOfLatestToast())
    }

    /** A selection that is not in the list reads as a new estimate, or no client. */
    @Test
    fun selectionNotInList() {
        seed("Acme", Invoice.PENDING)
        // An unsaved Invoice has baseObjId 0, so it matches no stored estimate; the helper is
        // expected to hand back a blank ESTIMATES-typed Invoice.
        EstimatesHelper.setSelectIndex(Invoice())
        assertEquals(listOf(Invoice.ESTIMATES, 0L), EstimatesHelper.obtainSelectEstimate().run { listOf(type, baseObjId) })
        ClientsHelper.setSelectIndex(Client())
        // The same case for clients yields null rather than a blank Client.
        assertEquals(null, ClientsHelper.obtainSelectClient())
    }

    @Test
    fun freeLimitsSendToSubscription() {
        seed("Acme", Invoice.PENDING); seed("Beta", Invoice.PENDING)
        // Two estimates stored and two conversions counted leave the count at 0, as the tip below
        // checks.
        ConfigStorage.saveEstToInvNum(); ConfigStorage.saveEstToInvNum()
        val main = openTab()
        val all = main.page(EstimateListFragment.ALL)
        // The tip counts the estimates left, not the invoices.
        assertEquals(main.getString(R.string.SubscribeEstimateTipText).format(0),
            main.tab().findViewById<TextView>(R.id.mTvSubsEstimateTip).text.toString())
        tap(main.tab().findViewById(R.id.mImageAddEstimate))
        // Adding, making an invoice and copying each send the user to Subscribe2Activity instead.
        assertEquals("Subscribe2Activity", main.started().screen())
        tap(all.list()[0].findViewById(R.id.mTvMakeInvoice)); idle(2)
        assertEquals("Subscribe2Activity", main.started().screen())
        tap(all.list()[0].findViewById(R.id.mTvMore)); idle()
        tap(all.childFragmentManager.dialog("Operate").findViewById(R.id.mTvCopy)); idle()
        assertEquals("Subscribe2Activity", main.started().screen())
        // None of the blocked actions wrote anything: still two estimates and no invoices.
        assertEquals(2, estimates().size)
        assertEquals(0, LitePal.where("type=?", "${Invoice.INVOICE}").find(Invoice::class.java).size)
    }
}
