/*
 * Drives the subscription screens in Robolectric, where billing cannot reach a store. Purchases
 * end with a failure toast, prices stay empty, restore finds nothing, and SubscribeUtil stays
 * unsubscribed. Each screen is built from the intent its parent recorded, so it is reached as in
 * the app. The last test saves a purchase token and service times to show the unlocked More page,
 * then sets SubscribeUtil.mSubscribe to false and checks that the page follows the change.
 */
package com.seldevo.invoice.subscribe

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.ui.more.subscribe.subs3.Subscribe3Activity
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.ui.web.LoadWebContentActivity
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Subscription screens with Play Billing and no Play Store: they show "not subscribed" and keep the check in force. */
class SubscribeTest : AppTest() {

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun moreOffersTheUnlockScreenWhichStaysUnsubscribed() {
        val main = openMore()
        val more = main.window.decorView
        assertEquals("Subscribe to unlock all features", more.text(R.id.mTvSubscribeText))
        assertEquals(View.GONE, more.findViewById<View>(R.id.mTvSubscribeDate).visibility)
        tap(more.findViewById(R.id.mBtnUnlockAll))
        // The screen is built from the intent the unlock button recorded on main.
        val page = Robolectric.buildActivity(Subscribe2Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val view = page.window.decorView
        assertEquals("", view.text(R.id.mTvMonthlyPrice))                  // no prices without the store
        assertEquals("Subscribe annually", view.text(R.id.mTvSubscribe2Tip))

        // Clearing the toasts first makes the latest toast the one caused by this tap.
        ShadowToast.reset()
        tap(view.findViewById(R.id.mSubscribeMonthlyLayout))
        idle()
        assertEquals("Google mall connect failed", ShadowToast.getTextOfLatestToast())
        // A failed purchase leaves BillingUtil.mCancelSubscribe set to true.
        assertEquals(true, BillingUtil.mCancelSubscribe.value)
        tap(view.findViewById(R.id.mTvRestore))
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // The loop waits in real time, sleeping 20 ms and idling between checks, and gives up
        // after 10 seconds. If the dialog is still showing by then, the assert after the loop
        // fails.
        val end = System.currentTimeMillis() + 10_000
        while (loading.isShowing && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(1)
        }
        assertFalse(loading.isShowing)                                     // nothing to restore
        assertFalse(SubscribeUtil.isSubscribe())
        assertFalse(page.isFinishing)

        tap(view.findViewById(R.id.mTvPrivacyPolicy))
        val web = shadowOf(page).nextStartedActivity
        assertEquals(LoadWebContentActivity::class.java.name, web.component!!.className)
        // The privacy link hands its address to the web screen in the "WEB_URL" extra.
        assertEquals("https://app-site.example/privacy-policy", web.getStringExtra("WEB_URL"))
        tap(view.findViewById(R.id.mImageClose))
        assertTrue(page.isFinishing)
    }

    @Test
    fun offerFromTheSplashCountsDownAndCloses() {
        // These two calls make the splash lead to main, which then opens Subscribe3.
        ConfigStorage.isFirstOpen()                                         // opened before,
        ConfigStorage.saveNumOfDay()                                        // and again today
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // idle(2) covers the splash's delay, so it has already started main.
        idle(2)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val page = Robolectric.buildActivity(Subscribe3Activity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val view = page.window.decorView
        // After one second the countdown reads 59. After 60 more seconds it reads 00 and the page
        // closes itself.
        idle(1)
        assertEquals("59", view.text(R.id.mTvSec))
        assertEquals("", view.text(R.id.mTvPresentPrice))
        ShadowToast.reset()
        tap(view.findViewById(R.id.mTvTryNow))
        idle()
        assertEquals("Google mall connect failed", ShadowToast.getTextOfLatestToast())
        // The failed purchase leaves the offer open.
        assertFalse(page.isFinishing)
        idle(60)
        assertEquals("00", view.text(R.id.mTvSec))
        assertTrue(page.isFinishing)
        assertFalse(SubscribeUtil.isSubscribe())
    }

    @Test
    fun moreShowsTheUnlockedStateWithItsDates() {
        // A saved token and service times are enough for More to show the unlocked state checked
        // below.
        ConfigStorage.savePurchasesToken("token-set-by-the-test")
        ConfigStorage.saveSubscribeTime(1_700_000_000_000, 1_731_536_000_000)
        val more = openMore().window.decorView
        assertEquals("You have unlocked all features", more.text(R.id.mTvSubscribeText))
        assertEquals(View.GONE, more.findViewById<View>(R.id.mBtnUnlockAll).visibility)
        // Both dates are formatted by the same TimeUtils call, so the expected text follows
        // whatever locale and time zone the test runs in.
        assertEquals("Service date: " + TimeUtils.getFormatTimeStr3(1_700_000_000_000) + "-" + TimeUtils.getFormatTimeStr3(1_731_536_000_000),
            more.text(R.id.mTvSubscribeDate))
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("GOTO_SUBS", true)).setup().get()
        // Even with GOTO_SUBS set, main opens no offer while subscribed.
        assertNull(shadowOf(main).nextStartedActivity)                       // no offer to a subscriber

        SubscribeUtil.mSubscribe.value = false                              // the subscription ends
        // idle runs the pending updates, so More redraws with the locked text and the button
        // again.
        idle()
        assertEquals("Subscribe to unlock all features", more.text(R.id.mTvSubscribeText))
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.mBtnUnlockAll).visibility)
    }
}
