/*
 * Tests the invoice document screens: preview, design, PDF making with share, open and print, the
 * print adapter's failure path, and send. Two shadows stand in for missing platform parts.
 * PdfWebView records every loaded URL and supplies a print adapter that writes PDF, and
 * PrintRecorder keeps the adapter given to PrintManager in printed. invoice() saves a client, an
 * item and an invoice and selects it. finishPage fires onPageFinished and returns the javascript:
 * URLs loaded after it, which calls and previewJson then parse. printed and the two sticky events
 * are reset around each test so no state carries over.
 */
package com.seldevo.invoice.document

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PdfPrinter
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.adapter.PrintPDFAdapter
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.dialog.InvoiceOperateDialog
import com.seldevo.invoice.event.CreateInvoicePDFEvent
import com.seldevo.invoice.event.DesignEvent
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.ui.invoice.preview.PreviewActivity
import com.seldevo.invoice.ui.invoice.send.SendInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.design.DesignInvoiceActivity
import com.seldevo.invoice.ui.more.design.tab.ColorFragment
import com.seldevo.invoice.ui.more.design.tab.LogoFragment
import com.seldevo.invoice.ui.more.design.tab.TemplateFragment
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.storage.BusinessStorage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.io.FileOutputStream

/**
 * The invoice document: preview, design, the PDF with share, open and print, and send. No web engine
 * runs under Robolectric, so the tests finish the page load themselves, and the WebView's print
 * adapter writes a small PDF the test makes.
 */
@Config(shadows = [DocumentTest.PdfWebView::class, DocumentTest.PrintRecorder::class])
class DocumentTest : AppTest() {
    /**
     * Used to read started activities and to build file paths and content URIs.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Records every URL loaded; printing the page writes [PDF]. */
    @Implements(WebView::class)
    class PdfWebView : ShadowWebView() {
        // Each WebView's shadow keeps its own list. finishPage notes the size first, so it returns
        // only the URLs loaded after the page finished.
        val urls = mutableListOf<String>()

        @Implementation
        override fun loadUrl(url: String) {
            urls += url
            // Calling super keeps ShadowWebView's lastLoadedUrl current, which the design test
            // asserts on.
            super.loadUrl(url)
        }

        @Implementation
        fun createPrintDocumentAdapter(name: String) = object : PrintDocumentAdapter() {
            override fun onLayout(o: PrintAttributes?, n: PrintAttributes?, c: CancellationSignal?, cb: LayoutResultCallback, e: Bundle?) =
                cb.onLayoutFinished(PrintDocumentInfo.Builder(name).build(), true)

            override fun onWrite(p: Array<out PageRange>?, fd: ParcelFileDescriptor, c: CancellationSignal?, cb: WriteResultCallback) {
                // Writes PDF whatever page ranges are asked for, then reports all pages written.
                FileOutputStream(fd.fileDescriptor).write(PDF)
                cb.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        }
    }

    /** Keeps the adapter handed to the print service, which Robolectric lacks. */
    @Implements(PrintManager::class)
    class PrintRecorder {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            // Kept in the companion because Robolectric creates shadow instances itself and the
            // test cannot reach them. Returning null gives the caller no PrintJob.
            printed = adapter
            return null
        }
    }

    @Before
    fun reset() {
        // printed is static, so a value left by an earlier test could otherwise pass the print
        // check.
        printed = null
    }

    @After
    fun dropEvents() {
        // Both are sticky: a later screen would get the last value again.
        CreateInvoicePDFEvent.mCreatePDFEvent.value = CreateInvoicePDFEvent()
        DesignEvent.post("")
    }

    /**
     * Totals as stored: subtotal 200, 10% off gives a discount of 20 and a total of 180, and 50
     * paid leaves 130 due. The client is saved first so its baseObjId can be set as clientId.
     */
    private fun invoice(): Invoice {
        val client = Client().apply { name = "Acme"; email = "acme@mail.example"; address1 = "1 Road"; address2 = "0154 Oslo" }
        ClientsHelper.saveClient(client)
        val item = InvoiceItem().apply { description = "Desk"; unitCost = 200.0 }.also { it.save() }
        return Invoice().apply {
            invoiceId = "77"; invNo = "INV7"; businessName = "Shop"; clientId = client.baseObjId; clientName = "Acme"
            itemIds = "${item.baseObjId}"; amount = 200.0; discountType = Invoice.PERCENTAGE; discountNum = 10.0
            calAmount = 180.0; paymentAmount = 50.0
            save()
            InvoiceHelper.saveInvoice(this, true)
            // The operations dialog, preview, send and PDF screens act on the selected invoice, so
            // it is selected here.
            InvoiceHelper.setSelectIndex(this)
        }
    }

    /** Ends the page load as a web engine would; returns the javascript: URLs then loaded. */
    private fun finishPage(web: WebView): List<String> {
        val shadow = Shadow.extract<PdfWebView>(web)
        val from = shadow.urls.size
        // Calls the screen's own WebViewClient with the page URL. Screens push their javascript:
        // calls from that callback, and idle lets them run.
        shadow.webViewClient.onPageFinished(web, "file:///android_asset/dist/index.html")
        idle()
        return shadow.urls.drop(from)
    }

    /** The positions of the template tab's rows shown as selected. */
    private fun selectedTemplates(design: DesignInvoiceActivity): List<Int> {
        val list = design.supportFragmentManager.fragments.filterIsInstance<TemplateFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.mRvTemplate)
        // A row counts as selected when its template image has a background. Child views are
        // mapped back to adapter positions.
        return rows(list).filter { it.findViewById<ImageView>(R.id.mImageTemplate).background != null }.map(list::getChildAdapterPosition)
    }

    /**
     * For example, "javascript:app.setType(\"1\")" becomes "app.setType".
     */
    private fun calls(urls: List<String>) = urls.map { it.substringAfter("javascript:").substringBefore("(") }

    /**
     * The preView argument is a JSON object. dropLast(1) removes the closing parenthesis. This
     * fails unless exactly one preView call was loaded.
     */
    private fun previewJson(urls: List<String>) =
        JSONObject(urls.single { it.startsWith("javascript:app.preView(") }.substringAfter("(").dropLast(1))

    /**
     * The calls the preview screen and the PDF maker send, in this order. The design screen sends
     * the same calls without app.setType.
     */
    private val pageCalls = listOf("app.setType", "app.preView", "app.setEyebrow", "app.setTemplate", "app.setWatermark",
        "app.setFontColor", "app.setLang")

    @Test
    fun previewFromOperationsDialogSendsTheInvoiceToThePage() {
        invoice()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        InvoiceOperateDialog.newInstance(true).show(main.supportFragmentManager, "operate")
        idle()
        (main.supportFragmentManager.findFragmentByTag("operate") as DialogFragment).requireView()
            .findViewById<View>(R.id.mTvPreview).performClick()
        // The preview click starts PreviewActivity with a PreviewModel built from the selected
        // invoice.
        val intent = shadowOf(app).nextStartedActivity
        val model = intent.getSerializableExtra("INVOICE_PREVIEW") as PreviewModel
        // The type is "1" for an invoice, and the two address lines are joined with ", ". No logo
        // has been saved, so logo is null.
        assertEquals(listOf("1", "INV7", "Shop", "Acme", "1 Road, 0154 Oslo", "acme@mail.example", null),
            listOf(model.type, model.invoiceNo, model.businessName, model.clientName, model.clientAddress, model.clientEmail, model.logo))
        // Discount and paid are shown negative, 20 and 50. The balance due of 130 goes through a
        // different formatter, double2String5.
        assertEquals(listOf(200.0, 180.0).map { StringUtils.double2String2(it) } + listOf(20.0, 50.0).map { "-" + StringUtils.double2String2(it) },
            listOf(model.subTotal, model.total, model.discount, model.paid))
        assertEquals(StringUtils.double2String5(130.0), model.balanceDue)
        assertEquals("Desk", model.items!!.single().description)

        // The preview is opened with the same intent, so the page gets the same model.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        val urls = finishPage(preview.findViewById(R.id.mWebView))
        assertEquals(pageCalls, calls(urls))
        // Index 1 is the preView call, whose JSON is checked below. The rest show the defaults:
        // template "b", colour #FF4B00, watermark "0", language "en".
        assertEquals(listOf("javascript:app.setType(\"1\")", "javascript:app.setEyebrow(\"b\")", "javascript:app.setTemplate(\"b\")",
            "javascript:app.setWatermark(\"0\")", "javascript:app.setFontColor(\"#FF4B00\")", "javascript:app.setLang(\"en\")"),
            urls.filterIndexed { i, _ -> i != 1 })
        assertEquals("INV7", previewJson(urls).getString("invoiceNo"))
        assertEquals("Desk", previewJson(urls).getJSONArray("items").getJSONObject(0).getString("description"))
    }

    @Test
    fun designChoicesAreSavedForSubscribersOnly() {
        fun open() = Robolectric.buildActivity(DesignInvoiceActivity::class.java).setup().get()
        fun web(a: Activity) = a.findViewById<WebView>(R.id.mWebView)
        fun <T : Fragment> frag(a: DesignInvoiceActivity, c: Class<T>) = a.supportFragmentManager.fragments.filterIsInstance(c).single()
        fun tapItem(f: Fragment, list: Int, position: Int) {
            f.requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }
        fun tab(a: Activity, id: Int) { a.findViewById<RadioButton>(id).performClick(); idle() }

        // Not subscribed: a changed choice sends back to the subscription screen and nothing is saved.
        var design = open()
        assertEquals(listOf("app.preView", "app.setEyebrow", "app.setTemplate", "app.setWatermark", "app.setFontColor", "app.setLang"),
            calls(finishPage(web(design))))
        // Row 2 of the template list is template "d". It is pushed to the page at once, before
        // anything is saved.
        tapItem(frag(design, TemplateFragment::class.java), R.id.mRvTemplate, 2)
        assertEquals("javascript:app.setTemplate(\"d\")", shadowOf(web(design)).lastLoadedUrl)
        // Going back with an unsaved change while not subscribed starts Subscribe2Activity for a
        // result. Even an OK result only finishes the screen, so the template stays "b".
        design.onBackPressed()
        val subscribe = shadowOf(design).nextStartedActivityForResult
        assertEquals(Subscribe2Activity::class.java.name, subscribe.intent.component!!.className)
        shadowOf(design).receiveResult(subscribe.intent, Activity.RESULT_OK, null)
        assertTrue(design.isFinishing)
        assertEquals("b", ConfigUtils.obtainTemplate())

        // Subscribed (set by the test): template, colour and a logo from the picker are saved.
        SubscribeUtil.mSubscribe.value = true
        design = open()
        finishPage(web(design))
        tapItem(frag(design, TemplateFragment::class.java), R.id.mRvTemplate, 2)
        tab(design, R.id.rbColor)
        // Row 1 of the colour list is #5B5B5B. The page gets it at once.
        tapItem(frag(design, ColorFragment::class.java), R.id.mRvColors, 1)
        assertEquals("javascript:app.setFontColor(\"#5B5B5B\")", shadowOf(web(design)).lastLoadedUrl)
        tab(design, R.id.rbLogo)
        val logoTab = frag(design, LogoFragment::class.java)
        // The photo picker dialog lives in the logo tab's child fragment manager, under the tag
        // "SelectPhoto".
        logoTab.requireView().findViewById<View>(R.id.mImageBusinessPhoto).performClick()
        idle()
        (logoTab.childFragmentManager.findFragmentByTag("SelectPhoto") as DialogFragment).requireView()
            .findViewById<View>(R.id.mTvChooseFromLibrary).performClick()
        idle()
        // The file is written before the picker result is delivered, so the screen can read a real
        // file at that path.
        val logo = File(app.getExternalFilesDir(null), "logo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pick = shadowOf(design).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(design).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(logo)))
        idle()
        // The page is given the content URI made from the logo's path, while storage keeps the
        // plain path, as the check below shows.
        assertEquals(FileUtils.obtainUriByPath(app, logo.path).toString(), previewJson(listOf(shadowOf(web(design)).lastLoadedUrl)).getString("logo"))
        design.onBackPressed()
        assertTrue(design.isFinishing)
        assertEquals(listOf("d", "#5B5B5B", logo.path), listOf(ConfigUtils.obtainTemplate(), ConfigUtils.obtainFontColor(), BusinessStorage.obtainLogo()))

        // Reopened: the saved choices are selected and sent to the page.
        design = open()
        val urls = finishPage(web(design))
        assertTrue(urls.containsAll(listOf("javascript:app.setTemplate(\"d\")", "javascript:app.setFontColor(\"#5B5B5B\")")))
        // The saved template "d" is row 2, so only that row is shown as selected.
        assertEquals(listOf(2), selectedTemplates(design))
    }

    /** Recreated by the system, as after a rotation, the design screen's tabs come back with their choices. */
    @Test
    fun designScreenRecreated() {
        // A saved style with template "d" and colour #5B5B5B. Template "d" is row 2, as the
        // previous test shows.
        ConfigUtils.saveInvoiceStyle("", "b", "d", "0", "#5B5B5B")
        val controller = Robolectric.buildActivity(DesignInvoiceActivity::class.java).setup()
        finishPage(controller.get().findViewById(R.id.mWebView))
        // Every tab is visited so that each tab's fragment exists before recreation, ending back
        // on the template tab.
        for (id in listOf(R.id.rbColor, R.id.rbBanner, R.id.rbWatermark, R.id.rbLogo, R.id.rbTemplate)) {
            controller.get().findViewById<RadioButton>(id).performClick()
            idle()
        }
        // Recreation restores the fragments from saved state. The template tab must still mark row
        // 2.
        controller.recreate()
        idle()
        assertEquals(listOf(2), selectedTemplates(controller.get()))
    }

    @Test
    fun pdfIsSharedOpenedAndPrinted() {
        val invoice = invoice()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The PDF path is derived from the invoiceId "77", not from invNo.
        val pdf = File(FileUtils.obtainInvoicePDFPath("77"))
        fun make(next: Int): Intent? {
            // The main screen handles the sticky event: it loads the page, then writes the PDF and
            // acts on next. make returns the activity started after that, or null if none was.
            CreateInvoicePDFEvent.post(invoice, next)
            idle()
            val urls = finishPage(main.findViewById(R.id.mWebView))
            assertEquals(pageCalls, calls(urls))
            assertEquals("INV7", previewJson(urls).getString("invoiceNo"))
            idle(1)
            return shadowOf(app).nextStartedActivity
        }

        val chooser = make(CreateInvoicePDFEvent.SHARE)!!
        // The file holds exactly the shadow adapter's bytes, so the PDF is written through the
        // WebView's print adapter.
        assertArrayEquals(PDF, pdf.readBytes())
        val uri = FileUtils.obtainUriByPath(app, pdf.path)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf", uri), listOf(share.action, share.type, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
        // The read grant lets the receiving app open the content URI.
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val open = make(CreateInvoicePDFEvent.EXPORT)!!
        assertEquals(listOf(Intent.ACTION_VIEW, "application/pdf", uri), listOf(open.action, open.type, open.data))
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // Print starts no activity. The adapter goes to PrintManager, where PrintRecorder keeps
        // it.
        assertNull(make(CreateInvoicePDFEvent.PRINT))
        val out = File(app.cacheDir, "printed.pdf")
        // Runs the kept adapter into a file. Matching bytes show print uses the same WebView
        // adapter as share and open.
        PdfPrinter.print(printed!!, PrintAttributes.Builder().build(), out) {}
        assertArrayEquals(PDF, out.readBytes())
    }

    /** Printing a PDF that is not there reports the failure, so the print job ends. */
    @Test
    fun printOfAMissingFileFails() {
        var failed = false
        val out = ParcelFileDescriptor.open(File(app.cacheDir, "out.pdf"), ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE)
        // The source file does not exist, so onWrite must report onWriteFailed rather than finish
        // the write.
        PrintPDFAdapter(File(app.cacheDir, "gone.pdf").path).onWrite(arrayOf(PageRange.ALL_PAGES), out, CancellationSignal(),
            object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFailed(error: CharSequence?) { failed = true }
            })
        assertTrue(failed)
    }

    @Test
    fun sendAttachesThePdfAndMarksTheInvoiceSent() {
        invoice()
        // IS_INVOICE true makes the send screen load the selected invoice.
        val controller = Robolectric.buildActivity(SendInvoiceActivity::class.java, Intent().putExtra("IS_INVOICE", true)).setup()
        val send = controller.get()
        finishPage(send.findViewById(R.id.mWebView))
        // The bottom bar with the send button shows once the page has finished loading.
        assertEquals(View.VISIBLE, send.findViewById<View>(R.id.mBomLayout).visibility)
        send.findViewById<View>(R.id.mSendLayout).performClick()
        idle()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A mail intent to the client's saved email address, with the invoice PDF attached by the
        // content URI built from its path.
        assertEquals(listOf(Intent.ACTION_SEND, "message/rfc822"), listOf(mail.action, mail.type))
        assertEquals("acme@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals(FileUtils.obtainUriByPath(app, FileUtils.obtainInvoicePDFPath("77")), mail.getParcelableExtra(Intent.EXTRA_STREAM))
        assertTrue(mail.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // Coming back to the screen after the chooser, with pause then resume, brings up the
        // "ExitEdit" dialog. Confirming it stores isSend on the invoice.
        controller.pause().resume()
        idle()
        (send.supportFragmentManager.findFragmentByTag("ExitEdit") as DialogFragment).requireView()
            .findViewById<View>(R.id.mTvConfirm).performClick()
        idle()
        assertTrue(LitePal.findAll(Invoice::class.java).single().isSend)
    }

    companion object {
        /**
         * A minimal PDF that the shadow print adapter writes. The tests compare output files to it
         * byte for byte.
         */
        val PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
            "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()
        /**
         * The adapter PrintRecorder last received. It is cleared before each test.
         */
        var printed: PrintDocumentAdapter? = null
    }
}
