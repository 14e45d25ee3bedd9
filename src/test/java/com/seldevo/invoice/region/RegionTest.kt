/*
 * Drives the region page: it reads the current locale, currency and date format, picks new values
 * through the list dialog, and checks the previews, what is saved, and how a restart applies them.
 * pick taps a row, lays out the dialog's RecyclerView so its rows exist as child views, and clicks
 * the row whose text matches. Values are saved only when the page is left, and a change brings up
 * a restart dialog instead of finishing. The splash built from the restart intent must come up in
 * French, and later screens must show the chosen currency.
 */
package com.seldevo.invoice.region

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.invoice.addinvoice.AddInvoiceActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.region.RegionActivity
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** More → Region: language, currency and date format are picked, saved, and applied after a restart. */
class RegionTest : AppTest() {

    private fun RegionActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps a region row and picks [value] in the list the dialog shows. */
    private fun RegionActivity.pick(row: Int, value: String) {
        tap(findViewById(row))
        idle()
        // All three rows open a dialog found under the same tag, CURRENCY.
        val list = supportFragmentManager.findFragmentByTag("CURRENCY")!!.requireView().findViewById<RecyclerView>(R.id.mRvRegion)
        // The list is measured and laid out by hand, with a tall 5000-pixel bound, so its rows are
        // created as child views that can be searched.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        // first() fails the test if no shown row has exactly that text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == value }
        row.performClick()
        idle()
    }

    @Test
    fun changesAreSavedAndTheAppRestartsInTheNewLanguage() {
        ConfigStorage.isFirstOpen()                                // the app was opened before
        val main = openMore()
        tap(main.findViewById(R.id.mRegionLayout))
        val region = Robolectric.buildActivity(RegionActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // These are the defaults before any change.
        assertEquals(listOf("English", "USD", "MM/dd/yyyy"), listOf(region.text(R.id.mTvLocale), region.text(R.id.mTvCurrency), region.text(R.id.mTvDateFormat)))
        assertEquals(SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Date()), region.text(R.id.mPreviewDate))

        region.pick(R.id.mLocaleLayout, "Français")
        region.pick(R.id.mCurrencyLayout, "EUR")
        region.pick(R.id.mDateLayout, "yyyy-MM-dd")
        // The previews follow the picks at once: a French title, the euro sign before 12345.67,
        // and today's date in the new pattern.
        assertEquals(listOf("Facture", "€12345.67", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())),
            listOf(region.text(R.id.mPreviewText), region.text(R.id.mPreviewCurrency), region.text(R.id.mPreviewDate)))
        assertEquals("English", ConfigUtils.obtainLocale())        // nothing is saved before leaving

        // Leaving by back saves all three values and keeps the page open for the restart dialog.
        region.onBackPressed()
        idle()
        assertEquals(listOf("Français", "EUR", "yyyy-MM-dd"), listOf(ConfigUtils.obtainLocale(), ConfigUtils.obtainCurrencySymbol(), ConfigUtils.obtainDateFormat()))
        assertFalse(region.isFinishing)
        val dialog = region.supportFragmentManager.findFragmentByTag("restart")!!.requireView() as ViewGroup
        // The first child of the dialog's root view holds the message.
        assertEquals("Restart the app to apply the changes.", (dialog.getChildAt(0) as TextView).text.toString())
        tap(dialog.findViewById(R.id.mTvRestart))
        val restart = shadowOf(region).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // Tapping restart starts the splash screen and kills the process, as Robolectric records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))

        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        // The splash's resources already use French.
        assertEquals("fr", splash.resources.configuration.locales[0].language)
        idle(2)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The default of true makes a missing GOTO_SUBS extra fail; it must be present and false.
        assertFalse(next.getBooleanExtra("GOTO_SUBS", true))
        val invoice = Robolectric.buildActivity(AddInvoiceActivity::class.java).setup().get()
        // A new invoice screen shows the euro total and the French title.
        assertEquals("€0.00", invoice.findViewById<TextView>(R.id.mTvTotal).text.toString())
        assertEquals("Ajouter une facture", invoice.findViewById<TextView>(R.id.mTvTitle).text.toString())
    }

    @Test
    fun leavingWithoutAChangeFinishesWithoutRestart() {
        val region = Robolectric.buildActivity(RegionActivity::class.java).setup().get()
        // USD is already the currency, so picking it is no change; leaving then finishes the page
        // at once with no restart dialog.
        region.pick(R.id.mCurrencyLayout, "USD")
        tap(region.findViewById(R.id.mImageBack))
        idle()
        assertNull(region.supportFragmentManager.findFragmentByTag("restart"))
        assertEquals(true, region.isFinishing)
    }
}
