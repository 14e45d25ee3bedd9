/*
 * Runs the Clients tab under Robolectric. Clients are seeded through ClientsHelper and
 * MainActivity is opened on that tab. The test then taps views and answers the activities those
 * taps start, using AppTest's helpers. Results are checked both in the LitePal rows and in the
 * rendered list, details page and side bar. PhoneContacts is registered as the contacts provider,
 * so picking a contact yields one known person.
 */
package com.seldevo.invoice.clients

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.clients.ClientsFragment
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The client jobs a person runs from the Clients tab. */
class ClientJobsTest : AppTest() {

    /** The phone's contacts provider, holding one person. */
    class PhoneContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * A path whose first segment is data, the phone-number lookup, gets one number row; every
         * other query gets the single contact with id 7, the id the test picks.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            if (uri.pathSegments[0] == "data") MatrixCursor(arrayOf("data1")).apply { addRow(arrayOf("555-0100")) }
            else MatrixCursor(arrayOf("_id", "display_name")).apply { addRow(arrayOf("7", "Ann Lee")) }
        override fun getType(uri: Uri): String? = null
        /**
         * Writes are ignored: insert returns no Uri, and delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Root view of a shown dialog fragment; fails if no fragment has that tag or its view is not
     * yet created.
     */
    private fun Activity.dialog(tag: String): View =
        (this as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    /**
     * Each call consumes one queued intent; when none is queued, the null does not fit the
     * non-null return type and the call fails.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Simple class name of the target, for example Subscribe2Activity.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')
    /**
     * Reads all clients from the database on each call, so it reflects every save and delete so
     * far.
     */
    private fun saved() = LitePal.findAll(Client::class.java)
    /**
     * Saves go through ClientsHelper rather than LitePal directly; the tests rely on an open tab
     * showing them after idle().
     */
    private fun seed(vararg names: String) = names.forEach { n -> ClientsHelper.saveClient(Client().apply { name = n }) }

    /**
     * Switches to Clients by tapping its radio button, the way a user does, rather than selecting
     * the fragment directly.
     */
    private fun openTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        tap(it.v(R.id.rbClients)); idle()
    }
    /**
     * single() fails if the tab's fragment is missing or was added twice.
     */
    private fun MainActivity.clients() = supportFragmentManager.fragments.filterIsInstance<ClientsFragment>().single()
    private fun MainActivity.tab(): View = clients().requireView()
    /**
     * Uses AppTest.rows, which lays the list out 8000px tall so every seeded row is bound.
     */
    private fun View.list() = rows(findViewById(R.id.mRvClients))

    @Test
    fun listGroupedWithSideBarSearchAndEmptyView() {
        val tab = openTab().tab()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.mEmptyLayout).visibility)
        // Fifteen names across A to L plus two under Z, with mixed case so the sort order is
        // checked.
        seed("Bob", "amy", "Al", "Cat", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jo", "Kim", "Lu", "Zed", "Zoe")
        idle()
        assertEquals(View.GONE, tab.findViewById<View>(R.id.mEmptyLayout).visibility)
        val rows = tab.list()
        // Sorting ignores case: al comes before amy because l precedes m.
        assertEquals(listOf("Al", "amy", "Bob"), rows.texts(R.id.mTvClientName).take(3))
        // Only the first row of a letter group shows its header: shown for Al, hidden for amy,
        // shown again for Bob.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            rows.take(3).map { it.findViewById<View>(R.id.mTvTitle).visibility })
        assertEquals("A", rows[0].findViewById<TextView>(R.id.mTvTitle).text.toString())

        // 13 letters padded to 27 cells: Z, the last, is in cell 7 + 12.
        val clients = tab.findViewById<RecyclerView>(R.id.mRvClients).apply { layout(0, 0, 1080, 300) }
        // AppTest lays the bar out 270px tall and lifts at y = 19 * 10 + 5 = 195, which
        // SideBarView maps to (195 / 270 * 27).toInt() = 19.
        liftOnSideBar(tab.findViewById(R.id.mSideBarView), 19)
        idle(2)
        // Rows 0 to 12 are Al through Lu, so Zed is index 13; with the list cut to 300px, seeing
        // it means the bar scrolled to the Z group.
        assertTrue((clients.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 13)
        // Swiping away both Z clients takes Z off the bar: lifting on that cell then does nothing.
        repeat(2) { tap(tab.list()[13].findViewById(R.id.mTvDelete)); idle() }
        // No assertion follows; the call must only complete without error.
        liftOnSideBar(tab.findViewById(R.id.mSideBarView), 19)
        idle(2)

        tap(tab.findViewById(R.id.mInputMaskView)); idle()
        // Matching ignores case and looks inside names: AL finds Al and Hal but not amy.
        tab.findViewById<EditText>(R.id.mEtSearch).setText("AL"); idle()
        assertEquals(listOf("Al", "Hal"), tab.list().texts(R.id.mTvClientName))
        tab.findViewById<EditText>(R.id.mEtSearch).setText("xyz"); idle()
        // With no match, the not-found view shows and no rows are bound.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.mTvNoFound).visibility)
        assertEquals(emptyList<String>(), tab.list().texts(R.id.mTvClientName))
        tap(tab.findViewById(R.id.mTvCancelSearch)); idle()
        // Cancelling search restores the full list: 15 seeded minus the two Z clients leaves 13.
        assertEquals(13, tab.list().texts(R.id.mTvClientName).size)
    }

    @Test
    fun addFromContactsEditAndDelete() {
        // Registered under the contacts authority, so the picked contact URI resolves through
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        seed("Bob")
        val main = openTab()
        tap(main.tab().findViewById(R.id.mImageCreate))
        answer(main) {
            // Saving with an empty name shows the name hint toast and leaves the editor open.
            tap(it.v(R.id.mTvRightText)); idle()
            assertEquals(it.getString(R.string.ClientNameHint), ShadowToast.getTextOfLatestToast())
            assertTrue(!it.isFinishing)
            // The permission is granted before tapping, so the contact picker is started rather
            // than a permission request.
            shadowOf(it.application).grantPermissions(Manifest.permission.READ_CONTACTS)
            tap(it.v(R.id.mImageContracts)); idle()
            val pick = it.started()
            assertEquals(Intent.ACTION_PICK, pick.action)
            val person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)
            // Answers the picker with contact 7, whose name and number PhoneContacts supplies.
            shadowOf(it).receiveResult(pick, Activity.RESULT_OK, Intent().setData(person))
            assertEquals(listOf("Ann Lee", "555-0100"),
                listOf(R.id.mEtClientName, R.id.mEtPhone).map { id -> it.v<EditText>(id).text.toString() })
            it.v<EditText>(R.id.mEtEmail).setText("ann@lee.test")
            it.v<EditText>(R.id.mEtAddressLine1).setText("1 Main St")
            tap(it.v(R.id.mTvRightText))
        }
        val ann = saved().first { it.name == "Ann Lee" }
        assertEquals(listOf("Ann Lee", "555-0100", "ann@lee.test", "1 Main St"),
            listOf(ann.name, ann.phone, ann.email, ann.address1))
        // The new client is sorted into the list: Ann Lee comes before Bob.
        assertEquals(listOf("Ann Lee", "Bob"), main.tab().list().texts(R.id.mTvClientName))

        tap(main.tab().list()[0].findViewById(R.id.mItemLayout))
        // Tapping a row starts the details page; open builds it from that intent.
        val details = open(main.started())
        tap(details.v(R.id.mTvEdit))
        answer(details) {
            it.v<EditText>(R.id.mEtClientName).setText("Zoe Lee")
            it.v<EditText>(R.id.mEtMobile).setText("555-0199")
            tap(it.v(R.id.mTvRightText))
        }
        assertEquals("555-0199", saved().first { it.name == "Zoe Lee" }.mobile)
        assertTrue(!details.isFinishing)                           // a save keeps the details page
        assertEquals(listOf("Zoe Lee", "555-0199"), listOf(R.id.mTvClientName, R.id.mTvMobile).map { details.v<TextView>(it).text.toString() })
        // The list and its side bar follow the new name: B and Z now fill cells 12 and 13.
        assertEquals(listOf("Bob", "Zoe Lee"), main.tab().list().texts(R.id.mTvClientName))
        // Lifts at y = 125, which maps to (125 / 270 * 27).toInt() = 12, the B cell.
        liftOnSideBar(main.tab().findViewById(R.id.mSideBarView), 12)
        idle(1)

        tap(details.v(R.id.mTvEdit))
        answer(details) {
            tap(it.v(R.id.mTvDelete)); idle()
            // Deletion goes through the confirm dialog tagged DeleteClient; only its Delete button
            // removes the client.
            tap(button(it.dialog("DeleteClient"), it.getString(R.string.Delete)))
        }
        assertEquals(listOf("Bob"), saved().map { it.name })
        assertTrue(details.isFinishing)                            // the deleted client's page closes
        assertEquals(listOf("Bob"), main.tab().list().texts(R.id.mTvClientName))
    }

    @Test
    fun detailsActivityPageAndContactIntents() {
        val amy = Client().apply { name = "Amy"; email = "amy@x.test"; mobile = "555-0111" }
        ClientsHelper.saveClient(amy)
        // The invoice is saved to the database and then passed to InvoiceHelper, so the details
        // page can list it.
        Invoice().apply {
            type = Invoice.INVOICE; status = Invoice.UNPAID; clientId = amy.baseObjId; clientName = "Amy"
            invNo = "INV0001"; calAmount = 50.0; date = TimeUtils.obtainCurrentDate(); invoiceDate = System.currentTimeMillis()
            // Due now, so zero days remain.
            invoiceDueOn = System.currentTimeMillis()
        }.also { it.save(); InvoiceHelper.saveInvoice(it, true) }
        AddEstimatesHelper.createEstimate(Invoice().apply {
            type = Invoice.ESTIMATES; estStatus = Invoice.ACCEPTED; clientId = amy.baseObjId; clientName = "Amy"
            invNo = "EST0001"; calAmount = 20.0
        })
        val main = openTab()
        tap(main.tab().list()[0].findViewById(R.id.mItemLayout))
        val details = open(main.started())
        assertEquals(listOf("Amy", "amy@x.test", "555-0111"),
            listOf(R.id.mTvClientName, R.id.mTvEmail, R.id.mTvMobile).map { details.v<TextView>(it).text.toString() })
        assertEquals(View.VISIBLE, details.v<View>(R.id.mDetailsLayout).visibility)

        tap(details.v(R.id.mTvActivity)); idle()
        assertEquals(View.VISIBLE, details.v<View>(R.id.mActivityLayout).visibility)
        val rows = rows(details.v(R.id.mRvActivity))
        // The invoice is listed before the estimate.
        assertEquals(listOf("INV0001", "EST0001"), rows.texts(R.id.mInvoiceNum))
        assertEquals(listOf("$50.00", "$20.00"), rows.texts(R.id.mTvInvoiceAmount))
        assertEquals(listOf(details.getString(R.string.DueInDays).format(0), details.getString(R.string.Accepted)),
            rows.texts(R.id.mTvStatus))                            // due today is not overdue
        // The balance is only the unpaid invoice's 50.00; the accepted estimate's 20.00 is not
        // added.
        assertEquals("$50.00", details.v<TextView>(R.id.mTvBalance).text.toString())

        // Only the call intent needs a permission; the email and SMS intents use SENDTO.
        shadowOf(details.application).grantPermissions(Manifest.permission.CALL_PHONE)
        val sent = listOf(R.id.mSendEmailLayout, R.id.mMessageLayout, R.id.mCallLayout).map {
            tap(details.v(it)); idle()
            // Each tap's started intent is consumed in turn, so the list follows the tap order.
            details.started().let { i -> "${i.action} ${i.dataString}" }
        }
        assertEquals(listOf("${Intent.ACTION_SENDTO} mailto:amy@x.test", "${Intent.ACTION_SENDTO} smsto:555-0111",
            "${Intent.ACTION_CALL} tel:555-0111"), sent)
    }

    @Test
    fun createForClientAndFreeLimits() {
        seed("Amy", "Bob")
        val main = openTab()
        // Taps the row's create button, picks invoice or estimate in the CreateForClient dialog,
        // and returns the intent that choice started.
        fun create(row: Int, choice: Int): Intent {
            tap(main.tab().list()[row].findViewById(R.id.mTvCreate)); idle()
            val dialog = main.clients().childFragmentManager.findFragmentByTag("CreateForClient")!!.requireView()
            tap(dialog.findViewById(choice)); idle()
            return main.started()
        }
        // Row 1 is Bob, so the new invoice is filled in with him as the client.
        val inv = open(create(1, R.id.mTvInvoice))
        assertEquals("Bob", inv.v<TextView>(R.id.mTvClientName).text.toString())
        val est = open(create(0, R.id.mTvEstimate))
        assertEquals("Amy", est.v<TextView>(R.id.mTvClientName).text.toString())

        // Swiping a row and tapping delete removes that client at once.
        tap(main.tab().list()[1].findViewById(R.id.mTvDelete)); idle()
        // The delete button removes Bob from the database with no confirm dialog.
        assertEquals(listOf("Amy"), saved().map { it.name })

        seed("Cy", "Di")
        tap(main.tab().findViewById(R.id.mImageCreate))
        // With Amy, Cy and Di saved, the create button starts Subscribe2Activity instead of the
        // client editor.
        assertEquals("Subscribe2Activity", main.started().screen())
        // Raises both stored creation counters twice; after that, creating either document for a
        // client starts Subscribe3Activity.
        repeat(2) { ConfigStorage.saveCreateInvNum(); ConfigStorage.saveCreateEstNum() }
        assertEquals("Subscribe3Activity", create(0, R.id.mTvInvoice).screen())
        assertEquals("Subscribe3Activity", create(0, R.id.mTvEstimate).screen())
    }
}
