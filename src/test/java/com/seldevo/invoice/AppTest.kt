package com.seldevo.invoice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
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
import org.greenrobot.eventbus.EventBus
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
            // The loads set the caches on the main thread.
            idle()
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
        // Screens of this test are never destroyed: drop them from the app's event buses, and the
        // last events, so the next test's screens neither share nor receive them again.
        setField(EventBus::class.java, "defaultInstance", null)
        for (name in EVENTS) for (f in Class.forName("com.seldevo.invoice.event.$name").declaredFields) {
            if (!LiveData::class.java.isAssignableFrom(f.type)) continue
            val data = f.apply { isAccessible = true }.get(null) as LiveData<*>
            (field(data, "mObservers") as Iterable<Map.Entry<Observer<Any?>, *>>).map { it.key }.forEach { data.removeObserver(it) }
            setField(data, "mData", field(LiveData::class.java, "NOT_SET"))
            setField(data, "mVersion", -1)
        }
    }

    /** Runs the main looper's due work, and what is due within [seconds]. */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The main screen on its More tab, as a person opens it. */
    fun openMore(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        tap(it.findViewById(R.id.rbMore))
        idle()
    }

    companion object {
        private val EVENTS = listOf("CreateInvoicePDFEvent", "DesignEvent", "HideAddEstimateBtnEvent", "HideAddInvoiceBtnEvent",
            "PrintInvoicePDFEvent", "ReportsEvent", "SearchEstimateEvent", "SearchInvoiceEvent", "SendInvoicePDFEvent",
            "UpdateClientEvent", "UpdateEstimateEvent", "UpdateInvoiceEvent")

        /** A tap after a pause, so ClickUtil's double-tap guard lets it through. */
        fun tap(view: View) {
            setField(ClickUtil, "mLastClick", -1000L)
            view.performClick()
        }

        /** Starts the activity [intent] names, as Android does. */
        fun open(intent: Intent): Activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

        /** Opens what [from] started last, lets [use] work on it, then hands its result back to [from]. */
        fun answer(from: Activity, use: (Activity) -> Unit): Activity {
            val intent = shadowOf(from).nextStartedActivityForResult.intent
            val next = open(intent)
            use(next)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shadowOf(from).receiveResult(intent, shadowOf(next).resultCode, shadowOf(next).resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            return next
        }

        /** The rows [list] shows, laid out on a tall screen. */
        fun rows(list: RecyclerView): List<View> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 8000)
            return (0 until list.childCount).map { list.getChildAt(it) }
        }

        /** The button of a NormalTipDialog's [dialog] view that reads [label]. */
        fun button(dialog: View, label: String): View =
            listOf(R.id.mTvCancel, R.id.mTvConfirm).map { dialog.findViewById<TextView>(it) }.first { it.text == label }

        /** Lifts a finger over cell [cell] of a 27-cell SideBarView, laid out 270px tall. */
        fun liftOnSideBar(bar: View, cell: Int) {
            bar.layout(0, 0, 40, 270)
            val t = SystemClock.uptimeMillis()
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20f, cell * 10f + 5, 0))
        }

        /** The text of view [id] in each row that has one. */
        fun List<View>.texts(id: Int): List<String> = mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

        /** A declared field of [owner]'s class, or a static one of [owner] when it is a Class. */
        private fun declared(owner: Any, name: String) = (owner as? Class<*> ?: owner.javaClass).let { c ->
            generateSequence<Class<*>>(c) { it.superclass }.firstNotNullOf { k -> k.declaredFields.find { it.name == name } }
        }.apply { isAccessible = true }

        fun field(owner: Any, name: String): Any? = declared(owner, name).get(owner)

        fun setField(owner: Any, name: String, value: Any?) = declared(owner, name).set(owner, value)
    }
}
