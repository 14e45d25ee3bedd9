/*
 * Checks when the rating dialog appears and what its star choices lead to, reading state through
 * ConfigStorage and RateGuideUtil. The dialog is found by the tag Rate, either on the host
 * activity's fragment manager or, from the More tab, on the More fragment's child manager. star
 * waits out the intro animation and taps one of five star views by a 1-based number. texts reads
 * the two lines the dialog shows for that rating. tenMinutesPass moves the last prompt time back
 * instead of waiting.
 */
package com.seldevo.invoice.rate

import android.view.View
import android.widget.TextView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.dialog.RateGuideDialog
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.MoreFragment
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import com.seldevo.invoice.utils.RateGuideUtil
import com.seldevo.invoice.utils.SubscribeUtil
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.commit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rating prompt: when it shows, and what low and high ratings lead to. */
class RateTest : AppTest() {

    /** Lets the stars' intro animation end, then taps star [n]. */
    private fun View.star(n: Int) {
        idle(3)
        // n is 1-based: star(1) taps mImageStart1 and star(5) taps mImageStart5.
        tap(findViewById(listOf(R.id.mImageStart1, R.id.mImageStart2, R.id.mImageStart3, R.id.mImageStart4, R.id.mImageStart5)[n - 1]))
    }

    /** Moves the last prompt's time ten minutes back. */
    private fun tenMinutesPass() = ConfigStorage::class.commit { mLastShowRateTime -= 601_000 }

    private fun View.texts() = listOf(R.id.mTvRateText1, R.id.mTvRateText2).map { findViewById<TextView>(it).text.toString() }

    @Test
    fun afterSubscribingLowStarsThankAndAskForFeedback() {
        val page = Robolectric.buildActivity(Subscribe2Activity::class.java).setup().get()
        SubscribeUtil.mSubscribe.value = true                              // paid state set by the test
        idle()
        val dialog = (page.supportFragmentManager.findFragmentByTag("Rate") as RateGuideDialog).requireView()
        dialog.star(2)
        // Two stars give the low-rating texts.
        assertEquals(listOf("Sorry it was not good", "Please give us some feedback"), dialog.texts())
        tap(dialog.findViewById(R.id.mBtnRate))
        idle()
        // Rating stores a nonzero rate time.
        assertTrue(ConfigStorage.obtainRateTime() > 0)
        assertNull(shadowOf(page).nextStartedActivity)                      // no store page
        // With a low rating, the subscription screen finishes instead of opening the store.
        assertTrue(page.isFinishing)
    }

    @Test
    fun fiveStarsAfterTheUnlockScreenOpenTheStorePage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        tap(main.findViewById(R.id.rbMore))
        idle()
        tap(main.findViewById(R.id.mBtnUnlockAll))
        assertEquals(Subscribe2Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The unlock screen was started; the stop, restart and resume cycle acts as coming back
        // from it, and the dialog then shows on the More fragment.
        controller.pause().stop().restart().start().resume()               // back from the unlock screen
        idle()
        val more = main.supportFragmentManager.fragments.first { it is MoreFragment }
        val dialog = (more.childFragmentManager.findFragmentByTag("Rate") as RateGuideDialog).requireView()
        dialog.star(5)
        // Five stars give the high-rating texts.
        assertEquals(listOf("Glad you like it!", "Thanks for your feedback"), dialog.texts())
        tap(dialog.findViewById(R.id.mBtnRate))
        val store = shadowOf(main).nextStartedActivity
        // The rate button opens the app's details page, pinned to the store app's package.
        assertEquals("market://details?id=invoice.invoicemaker.invoicegenerator.receiptmaker", store.dataString)
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun promptShowsAtMostOnceInTenMinutesAndNeverAfterRating() {
        assertTrue(RateGuideUtil.isShowShareAndSendRate())                 // the first share or send
        assertFalse(RateGuideUtil.isShowInvoiceRate())                     // within ten minutes
        // Each call subtracts 601,000 ms, ten minutes and one second, so the gap is strictly over
        // ten minutes.
        tenMinutesPass()
        assertFalse(RateGuideUtil.isShowShareAndSendRate())                // only the first share asks
        tenMinutesPass()
        // With more than ten minutes since the last prompt, the invoice prompt shows.
        assertTrue(RateGuideUtil.isShowInvoiceRate())
        tenMinutesPass()
        assertFalse(RateGuideUtil.isShowInvoiceRate())                     // once a day for invoices
        // After rate(), even the estimate prompt stays hidden, though over ten minutes have
        // passed.
        RateGuideUtil.rate()
        tenMinutesPass()
        assertFalse(RateGuideUtil.isShowEstimateRate())
    }
}
