/*
 * Runs HttpUtil's invoice upload and SubscribeUtil's purchase query against a local PurchaseServer
 * started before and stopped after each test. Answers arrive on the main looper, so each test
 * records the callback's value in a local var and await() idles the looper until it is set. The
 * uploads the server kept are then checked.
 */
package com.seldevo.invoice.http

import com.seldevo.invoice.AppTest
import com.seldevo.invoice.callback.HttpCallback
import com.seldevo.invoice.callback.QuerySubscribeCallback
import com.seldevo.invoice.model.InvoiceUpload
import com.seldevo.invoice.model.PreviewModel
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.ConscryptMode

/**
 * HttpUtil's calls, over HTTPS, against the stand-in purchase server on this machine. The JDK's own
 * TLS serves and calls here: with Conscrypt first among the providers, the JDK's server-side TLS fails.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
class PurchaseServerTest : AppTest() {

    /**
     * A new server per test, since JUnit makes a new instance of the class for each test method.
     */
    private val server = PurchaseServer()

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() = server.stop()

    /** Idles the main looper, where HttpUtil hands its answers, until [answer] gives one. */
    private fun <T> await(answer: () -> T?): T {
        // 20 seconds in nanoseconds; the literal is a Long because it exceeds Int.
        val end = System.nanoTime() + 20_000_000_000
        while (answer() == null && System.nanoTime() < end) {
            Thread.sleep(20)
            idle()
        }
        // If the deadline passes with no answer, !! throws a NullPointerException and the test
        // fails.
        return answer()!!
    }

    @Test
    fun anInvoiceUploadIsKeptAndAnswered() {
        val upload = InvoiceUpload().apply { invoiceId = "inv-7"; lang = "en"; invoiceInfo = PreviewModel().apply { invoiceNo = "INV-0007" } }
        var answer: Any? = null
        HttpUtil.invoiceUpload(upload, object : HttpCallback {
            override fun onSuccess(result: Any?) { answer = result }
            override fun onFail(errorMsg: String?) { answer = "failed: $errorMsg" }
        })
        // A successful upload answers with the invoiceId that was sent.
        assertEquals("inv-7", await { answer })
        assertTrue(server.uploads("invoice").single().contains("\"invoiceNo\":\"INV-0007\""))
    }

    @Test
    fun aRefusedUploadIsReportedAsFailed() {
        var answer: Any? = null
        // Without an invoiceId the server replies 400, onFail gets its status line, and nothing is
        // kept.
        HttpUtil.invoiceUpload(InvoiceUpload().apply { lang = "en" }, object : HttpCallback {
            override fun onSuccess(result: Any?) { answer = "succeeded: $result" }
            override fun onFail(errorMsg: String?) { answer = "failed: $errorMsg" }
        })
        assertEquals("failed: 400 Bad Request", await { answer })
        assertTrue(server.uploads("invoice").isEmpty())
    }

    @Test
    fun aRefusedPurchaseQueryClearsTheToken() {
        ConfigStorage.savePurchasesToken("token-set-by-the-test")
        // A stored token alone makes isSubscribe() true before any query.
        assertTrue(SubscribeUtil.isSubscribe())
        var subscribed: Boolean? = null
        SubscribeUtil.queryPurchases(object : QuerySubscribeCallback {
            override fun queryCallback(isSubscribe: Boolean) { subscribed = isSubscribe }
        })
        assertFalse(await { subscribed })
        // The refused query clears the token to the empty string, which turns isSubscribe() false.
        assertEquals("", ConfigStorage.obtainPurchasesToken())
        assertFalse(SubscribeUtil.isSubscribe())
    }
}
