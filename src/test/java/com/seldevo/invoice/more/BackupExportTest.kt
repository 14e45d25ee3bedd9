/*
 * Runs backup, restore and export from the More tab's rows, then checks the files, database rows
 * and settings that result. Setup grants storage permissions and keeps the MoreFragment, because
 * its child fragment manager holds the progress and restart dialogs. Every job goes through
 * tapAndWait, which requires the progress dialog to appear and then to close within 20 seconds.
 * The restore test then reinitialises LitePal and builds the splash screen from the restart
 * intent, acting as a fresh process.
 */
package com.seldevo.invoice.more

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.MoreFragment
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import jxl.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** More tab: back up, restore and export, each run from its row as a person taps it. */
class BackupExportTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var more: MoreFragment

    @Before
    fun openMoreWithStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        main = openMore()
        // single() fails setup if the More tab holds no MoreFragment, or more than one.
        more = main.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single()
    }

    /**
     * Saves the row through LitePal and also passes it to InvoiceHelper.saveInvoice, because the
     * tests read invoices back both ways; the fixed date keeps every row the same apart from
     * number, amount and client.
     */
    private fun saveInvoice(no: String, amount: Double, client: Client? = null) = Invoice().apply {
        invNo = no; this.amount = amount; calAmount = amount; invoiceDate = 1_700_000_000_000L
        clientId = client?.baseObjId; clientName = client?.name
        save()
        InvoiceHelper.saveInvoice(this, true)
    }

    /** Taps a More row and runs the clock until the progress dialog it opens has closed. */
    private fun tapAndWait(id: Int) {
        tap(main.findViewById(id))
        idle()
        // The dialog must be open right after the tap, so a job that never shows progress fails
        // here.
        assertNotNull(more.childFragmentManager.findFragmentByTag("ProgressDialog"))
        // The 20-second wall-clock deadline bounds the loop, so a job that never ends fails the
        // assertion below instead of hanging.
        val end = System.currentTimeMillis() + 20_000
        while (more.childFragmentManager.findFragmentByTag("ProgressDialog") != null && System.currentTimeMillis() < end) {
            // A real sleep plus one idle step per pass lets the job move on; the loop stops as
            // soon as the dialog's tag is gone.
            Thread.sleep(20)
            idle(1)
        }
        assertNull(more.childFragmentManager.findFragmentByTag("ProgressDialog"))
    }

    private fun invoiceNos() = LitePal.findAll(Invoice::class.java).map { it.invNo }

    @Test
    fun backupThenRestoreBringsBackDataAndSettings() {
        saveInvoice("A-1", 10.0)
        ConfigStorage.saveInvTitle("Bill A")
        ConfigUtils.saveDateFormat("dd/MM/yyyy")
        // The backup captures state A: invoice A-1, title Bill A and date format dd/MM/yyyy.
        tapAndWait(R.id.mBackupDataLayout)
        assertEquals(app.getString(R.string.DataBackupSuccessful), ShadowToast.getTextOfLatestToast())
        // The backup is written as InvoiceBackup/invoice.db under external storage and must not be
        // empty.
        assertTrue(File(Environment.getExternalStorageDirectory(), "InvoiceBackup/invoice.db").length() > 0)

        // State B is written after the backup, so a correct restore has to drop it.
        saveInvoice("B-2", 20.0)
        ConfigStorage.saveInvTitle("Bill B")
        ConfigUtils.saveDateFormat("yyyy-MM-dd")
        tapAndWait(R.id.mRecoveryDataLayout)
        assertEquals(app.getString(R.string.DataRestoredSuccessfully), ShadowToast.getTextOfLatestToast())
        val dialog = more.childFragmentManager.findFragmentByTag("restart")!!
        // Tapping restart in the dialog starts the splash screen with RECOVERY set to true.
        dialog.requireView().findViewById<TextView>(R.id.mTvRestart).performClick()
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.getBooleanExtra("RECOVERY", false))

        // A new process opens the restored database, then the splash restores the settings.
        LitePal.initialize(app)
        // With the restored database open, the splash built from the restart intent brings back
        // A's invoice, title and date format, and B's are gone.
        Robolectric.buildActivity(SplashActivity::class.java, restart).setup()
        assertEquals(listOf("A-1"), invoiceNos())
        assertEquals("Bill A", ConfigStorage.obtainInvTitle())
        assertEquals("dd/MM/yyyy", ConfigUtils.obtainDateFormat())
    }

    /** Near the end, while the work still runs, the bar takes one step each wait. */
    @Test
    fun progressSlowsNearTheEnd() {
        // Reaches the presenter's private fields to start the progress runnable at 92 without
        // running a real job.
        val presenter = field(more, "mPresenter")!!
        setField(presenter, "mProgress", 92)
        (field(presenter, "mProgressRunnable") as Runnable).run()
        idle(9)
        // From 92, nine idle steps move the bar only to 93.
        assertEquals(93, field(presenter, "mProgress"))
    }

    @Test
    fun restoreWithoutBackupEndsProgressAndKeepsData() {
        saveInvoice("A-1", 10.0)
        // With no backup file, the restore still closes its progress dialog, and the invoice
        // remains in both the database and the helper's list.
        tapAndWait(R.id.mRecoveryDataLayout)
        assertEquals(listOf("A-1"), invoiceNos())
        assertEquals(listOf("A-1"), InvoiceHelper.obtainAllInvoices()!!.map { it.invNo })
    }

    @Test
    fun exportWritesEveryInvoiceAndOpensTheSheet() {
        val client = Client().apply { name = "Acme"; email = "acme@mail.example" }
        ClientsHelper.saveClient(client)
        saveInvoice("A-1", 10.0)
        saveInvoice("B-2", 120.5, client)
        tapAndWait(R.id.mExportLayout)

        val open = shadowOf(app).nextStartedActivity
        // The sheet is opened with a view intent of the Excel type, through a content URI that
        // grants read permission.
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/vnd.ms-excel", open.type)
        assertEquals("content", open.data!!.scheme)
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Exactly one file is written under Spreadsheet in the app's external files dir, and the
        // URI's last segment is its name.
        val file = File(app.getExternalFilesDir(null), "Spreadsheet").listFiles()!!.single()
        assertEquals(file.name, open.data!!.lastPathSegment)
        val sheet = Workbook.getWorkbook(file).getSheet(0)
        // One header row plus one row per invoice gives 3 rows.
        assertEquals(3, sheet.rows)
        assertEquals(listOf("Invoice", "Date", "Due", "Client", "Client email"), (0..4).map { sheet.getCell(it, 0).contents })
        // B-2 is in row 1: its client name and email fill columns 3 and 4, and 120.5 shows as
        // 120.50 in columns 7 and 11.
        assertEquals(listOf("B-2", "Acme", "acme@mail.example", "120.50", "120.50"),
            listOf(0, 3, 4, 7, 11).map { sheet.getCell(it, 1).contents })
        // A-1 has no client, so column 3 is empty, and 10.0 shows as 10.00.
        assertEquals(listOf("A-1", "", "10.00"), listOf(0, 3, 7).map { sheet.getCell(it, 2).contents })
    }
}
