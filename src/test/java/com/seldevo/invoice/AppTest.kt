package com.seldevo.invoice

import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.seldevo.invoice.helper.AddEstimatesHelper
import com.seldevo.invoice.helper.AddInvoiceHelper
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.ClickUtil
import com.seldevo.invoice.utils.SubscribeUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the app's tests. Robolectric gives each test a new GlobalApp and database but keeps the
 * app's singletons, so each test waits for the caches GlobalApp starts loading and then drops them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun awaitCaches() {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && (InvoiceHelper.obtainAllInvoices() == null ||
                    EstimatesHelper.obtainAllEstimates() == null || field(ClientsHelper, "mClients") == null)) {
            Thread.sleep(10)
        }
        Thread.sleep(100)
    }

    @After
    fun dropSingletons() {
        InvoiceHelper.recycler()
        ClientsHelper.recycle()
        for ((owner, names) in listOf(
            EstimatesHelper to listOf("mEstimates"), ItemHelper to listOf("mAllItems", "mSidebarList"),
            AddInvoiceHelper to listOf("mPayments", "mPhotos"), AddEstimatesHelper to listOf("mPhotos"),
            BillingUtil to listOf("mBillingClient"))) {
            names.forEach { setField(owner, it, null) }
        }
        SubscribeUtil.mSubscribe = MutableLiveData()
        // The click debounce remembers the last click, while each test's clock starts anew.
        setField(ClickUtil, "mLastClick", -1000L)
        // FileProvider keeps the folders of the first test that used it; each test has new ones.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper's due work, and what is due within [seconds]. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The main screen on its More tab, as a person opens it. */
    fun openMore(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        tap(it.findViewById(R.id.rbMore))
        idle()
    }

    companion object {
        /** A tap after a pause, so ClickUtil's double-tap guard lets it through. */
        fun tap(view: View) {
            setField(ClickUtil, "mLastClick", -1000L)
            view.performClick()
        }

        fun field(owner: Any, name: String): Any? =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

        fun setField(owner: Any, name: String, value: Any?) =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
}
