/*
 * Opens the settings page from More and follows each row to the intent it starts. Terms and
 * privacy each open a web activity whose WebView must load the expected address. Cancelling the
 * subscription opens the store's subscriptions page. Contact us opens a chooser around a mail
 * intent whose body carries device details. Each intent is read with nextStartedActivity and,
 * where its screen must be checked, built into a real activity.
 */
package com.seldevo.invoice.more

import android.content.Intent
import android.os.Build
import android.webkit.WebView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.ui.more.more.MoreSettingActivity
import com.seldevo.invoice.ui.web.LoadWebContentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** More → the settings page: terms, privacy, cancelling the subscription and contacting us. */
class MoreSettingTest : AppTest() {

    @Test
    fun pagesOpenTheirLinksAndContactUsMailsTheDeviceDetails() {
        val main = openMore()
        tap(main.findViewById(R.id.mImageMoreSetting))
        val page = Robolectric.buildActivity(MoreSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Each row starts its own web activity, which is built from the started intent so its last
        // loaded URL can be read.
        for ((row, url) in listOf(R.id.mTermsOfUseLayout to "https://site.example/terms", R.id.mPrivacyPolicyLayout to "https://site.example/privacy-policy")) {
            tap(page.findViewById(row))
            val web = Robolectric.buildActivity(LoadWebContentActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
            assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        }

        tap(page.findViewById(R.id.mCancelSubscriptionLayout))
        val store = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/account/subscriptions", store.dataString)

        tap(page.findViewById(R.id.mContactUsLayout))
        idle()
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must hold the brand and model, and the Android release followed by the two
        // fixed values the test expects; the body is passed as the failure message.
        assertTrue(body, body.contains("${Build.BRAND} - ${Build.MODEL}") && body.contains("Android ${Build.VERSION.RELEASE} - 1.0.7 - 15"))
    }
}
