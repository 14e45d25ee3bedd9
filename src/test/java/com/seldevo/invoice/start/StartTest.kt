/*
 * Follows the app from launch: the timed splash, the three-step first-run guide, later opens that
 * land on MainActivity and sometimes a subscription screen, and main's tabs. start checks that
 * each intent names the expected class and resolves to a manifest activity before building it, so
 * screens are reached as Android would route them. splash returns the intent the splash started.
 * laterOpen chains splash, main and any screen main opens. Guide input stays in place across steps
 * and reaches BusinessStorage only when the guide is finished.
 */
package com.seldevo.invoice.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.clients.ClientsFragment
import com.seldevo.invoice.ui.estimstes.EstimatesFragment
import com.seldevo.invoice.ui.invoice.InvoiceFragment
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.MoreFragment
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.ui.more.subscribe.subs3.Subscribe3Activity
import com.seldevo.invoice.ui.reports.ReportsFragment
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.ui.splash.guide.GuideActivity
import com.seldevo.invoice.ui.splash.guide.step.Step1Fragment
import com.seldevo.invoice.ui.splash.guide.step.Step2Fragment
import com.seldevo.invoice.ui.splash.guide.step.Step3Fragment
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.io.File

class StartTest : AppTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Starts [intent] as Android would: it names [cls] and resolves to an activity of the manifest. */
    private fun <T : Activity> start(intent: Intent?, cls: Class<T>): T {
        assertEquals(cls.name, intent!!.component!!.className)
        // resolveActivity returns null for an activity missing from the manifest, so an undeclared
        // target fails here.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** The launcher's intent to the splash; after its 2 seconds it has started the next screen and ended. */
    private fun splash(gotoSubs: Boolean? = null): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // The extra is added only when given; with null, the intent matches a plain launcher
        // start.
        gotoSubs?.let { intent!!.putExtra("GOTO_SUBS", it) }
        val splash = start(intent, SplashActivity::class.java)
        // After one idle(1) nothing has started, and after a second the splash has started its
        // next screen and is finishing. This pins the delay to more than one step and no more than
        // two.
        idle(1)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(1)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    /**
     * Exactly one fragment must be visible; single throws if there are none or several.
     */
    private fun shown(activity: FragmentActivity) = activity.supportFragmentManager.fragments.single { it.isVisible }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The guide's page: its fragment, title, button and whether back and skip show. */
    private fun assertPage(guide: GuideActivity, step: Class<*>, title: String, next: String, back: Boolean, skip: Boolean) {
        assertEquals(step, shown(guide).javaClass)
        assertEquals(title, text(guide, R.id.mTvGuideTitle))
        assertEquals(next, text(guide, R.id.mTvNext))
        // isShown is false when the view or any of its ancestors is not visible.
        assertEquals(back, guide.findViewById<View>(R.id.mImageBack).isShown)
        assertEquals(skip, guide.findViewById<View>(R.id.mTvSkip).isShown)
    }

    @Test
    fun firstOpenGoesThroughTheGuideToMainWithTheBusinessSaved() {
        val guide = start(splash(), GuideActivity::class.java)
        assertPage(guide, Step1Fragment::class.java, "Step 1 of 3", "Next", back = false, skip = true)
        val typed = mapOf(R.id.mEditBusinessName to "Acme Ltd", R.id.mEditEmail to "bill@acme.test",
            R.id.mEditPhone to "555 0100", R.id.mEditAddress1 to "1 High St", R.id.mEditAddress2 to "Leeds",
            R.id.mEditAddress3 to "LS1")
        typed.forEach { (id, s) -> guide.findViewById<TextView>(id).text = s }

        click(guide, R.id.mTvNext)
        assertPage(guide, Step2Fragment::class.java, "Step 2 of 3", "Next", back = true, skip = true)
        // Going back from step 2 must keep the text typed on step 1.
        click(guide, R.id.mImageBack)
        assertPage(guide, Step1Fragment::class.java, "Step 1 of 3", "Next", back = false, skip = true)
        assertEquals("Acme Ltd", text(guide, R.id.mEditBusinessName))
        click(guide, R.id.mTvNext)
        // Two Next taps move from step 1 through step 2 to step 3.
        click(guide, R.id.mTvNext)
        assertPage(guide, Step3Fragment::class.java, "Step 3 of 3", "Finish", back = true, skip = false)
        // Reaching step 3 starts nothing, and no logo has been saved yet.
        assertNull(shadowOf(guide).peekNextStartedActivity())
        assertEquals("", BusinessStorage.obtainLogo())

        // Back to step 2 to choose a logo from the library
        click(guide, R.id.mImageBack)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(guide, R.id.mImagePhoto)
        // The photo dialog sits on the visible step fragment's child manager, not the activity's;
        // the cast throws if it is absent.
        val dialog = shown(guide).childFragmentManager.findFragmentByTag("SelectPhotoDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.mTvChooseFromLibrary).performClick()
        idle()
        // Here the picker's intent is read as a plain started activity, and its action is compared
        // directly.
        val pick = shadowOf(guide).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val logo = File(app.filesDir, "logo.png").apply { writeBytes(byteArrayOf(1)) }
        shadowOf(guide).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(logo)))
        idle()
        assertTrue(guide.findViewById<View>(R.id.mImageLogo).isShown)
        click(guide, R.id.mTvNext)
        assertPage(guide, Step3Fragment::class.java, "Step 3 of 3", "Finish", back = true, skip = false)

        // Finish ends the guide and starts MainActivity, which on this run opens no further
        // screen.
        click(guide, R.id.mTvNext)
        assertTrue(guide.isFinishing)
        val main = start(shadowOf(guide).nextStartedActivity, MainActivity::class.java)
        assertTrue(shown(main) is InvoiceFragment)
        assertNull(shadowOf(main).nextStartedActivity)
        val business = BusinessStorage.obtainBusiness()
        assertEquals(listOf("Acme Ltd", "bill@acme.test", "555 0100", "1 High St", "Leeds", "LS1"),
            listOf(business.name, business.email, business.phone, business.address1, business.address2, business.address3))
        // The logo is saved as the path of the file the picker returned.
        assertEquals(logo.path, business.logo)
        assertTrue(BusinessStorage.isDefault)
        // After the guide, ConfigStorage no longer reports a first open.
        assertFalse(ConfigStorage.isFirstOpen())
    }

    @Test
    fun guideSkipGoesToMainAndBackOnStepOneEndsTheApp() {
        val guide = start(splash(), GuideActivity::class.java)
        guide.findViewById<TextView>(R.id.mEditBusinessName).text = "Acme Ltd"
        // Skip leaves without saving, so the business name typed above stays unsaved.
        click(guide, R.id.mTvSkip)
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        assertTrue(guide.isFinishing)
        assertEquals("", BusinessStorage.obtainBusiness().name)

        // The guide is started directly here, not from the splash.
        val again = start(Intent(app, GuideActivity::class.java), GuideActivity::class.java)
        // Back on step one finishes the guide, and ShadowProcess records that the process was
        // killed.
        again.onBackPressed()
        assertTrue(again.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /** A later open's MainActivity, and the subscription screen it opens. */
    private fun laterOpen(gotoSubs: Boolean? = null): String? {
        // Returns the class name of the screen main started, or null. That screen is built too, so
        // its setup runs.
        val main = start(splash(gotoSubs), MainActivity::class.java)
        assertTrue(shown(main) is InvoiceFragment)
        // asSubclass throws if the named class is not an Activity.
        return shadowOf(main).nextStartedActivity?.also { start(it, Class.forName(it.component!!.className).asSubclass(Activity::class.java)) }
            ?.component?.className
    }

    @Test
    fun laterOpensGoToMainWhichOpensTheSubscriptionScreenTheSplashChose() {
        // Uses up the first-open flag (it reads true once, then false), so the splash goes to
        // MainActivity instead of the guide.
        ConfigStorage.isFirstOpen()
        // GlobalApp counted this open: first day of use, first open that day
        assertEquals(Subscribe2Activity::class.java.name, laterOpen())
        ConfigStorage.saveNumOfDay()  // a second open the same day
        assertEquals(Subscribe3Activity::class.java.name, laterOpen())
        ConfigStorage.saveNumOfDay()
        assertEquals(Subscribe2Activity::class.java.name, laterOpen())
        // A restart from More or Region asks for no subscription screen
        assertNull(laterOpen(gotoSubs = false))
    }

    /**
     * Collects the texts of visible views depth-first. A hidden view drops its whole subtree, and
     * views that are neither TextView nor ViewGroup add nothing.
     */
    private fun shownTexts(v: View): List<String> = if (!v.isShown) emptyList()
    else (v as? TextView)?.let { listOf(it.text.toString()) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shownTexts(g.getChildAt(it)) } }.orEmpty()

    @Test
    fun mainTabsEachShowTheirFragment() {
        val main = start(Intent(app, MainActivity::class.java), MainActivity::class.java)
        // The list ends on the Invoice tab, so every tab is both entered and left.
        for ((tab, fragment, label) in listOf(
            Triple(R.id.rbEstimates, EstimatesFragment::class.java, "No estimates yet"),
            Triple(R.id.rbClients, ClientsFragment::class.java, "No clients yet"),
            Triple(R.id.rbReports, ReportsFragment::class.java, "No data"),
            Triple(R.id.rbMore, MoreFragment::class.java, "Subscribe to unlock all features"),
            Triple(R.id.rbInvoice, InvoiceFragment::class.java, "No invoices yet"))) {
            click(main, tab)
            val shown = shown(main)
            assertEquals(fragment, shown.javaClass)
            // The label doubles as the failure message.
            assertTrue(label, label in shownTexts(shown.requireView()))
        }
        // Five fragments remain after visiting all tabs: each tab's fragment stays attached once
        // created, and single visibility is what picks the shown one.
        assertEquals(5, main.supportFragmentManager.fragments.size)
    }
}
