/*
 * Checks that phone screens, laid out at 360x640dp xhdpi, give their views the room intended. Each
 * test starts real activities through show and measures the views afterwards. One test saves a
 * client and an item so the lists have rows, then compares search-field, mask and list heights on
 * three screens. The other measures the pixel gap between two link texts.
 */
package com.seldevo.invoice.screens

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.ui.clients.ClientsFragment
import com.seldevo.invoice.ui.invoice.selectclient.SelectClientActivity
import com.seldevo.invoice.ui.main.MainActivity
import com.seldevo.invoice.ui.more.items.ItemsActivity
import com.seldevo.invoice.ui.more.subscribe.subs2.Subscribe2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.junit.Test
import org.robolectric.annotation.Config

/** Screens laid out as a 360x640dp phone shows them (720x1280 px). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PhoneLayoutTest : AppTest() {

    /**
     * visible() attaches the window so views are measured and laid out; without it every height
     * reads 0. idle() then lets posted work settle before any view is read.
     */
    private fun <T : Activity> show(type: Class<T>): T = Robolectric.buildActivity(type).setup().visible().get().also { idle() }

    @Test
    fun searchRowsLeaveTheListsTheirRoom() {
        ClientsHelper.saveClient(Client().apply { name = "Ann" })
        ItemHelper.saveItem(Item().apply { description = "Apple" })
        val main = show(MainActivity::class.java)
        // The clients tab must be selected before ClientsFragment is attached; single() throws if
        // none or more than one is present.
        tap(main.findViewById(R.id.rbClients)); idle()
        val clients = main.supportFragmentManager.fragments.filterIsInstance<ClientsFragment>().single().requireView()
        for ((screen, list) in listOf(clients to R.id.mRvClients, show(ItemsActivity::class.java).window.decorView to R.id.mRvItems,
                show(SelectClientActivity::class.java).window.decorView to R.id.mRvClients)) {
            // The mask covers the search field alone; the list takes most of the screen under it.
            assertEquals(screen.findViewById<View>(R.id.mEtSearch).height, screen.findViewById<View>(R.id.mInputMaskView).height)
            // 640 px is half of the 1280 px screen height at xhdpi (2 px per dp), so the list must
            // be taller than half the screen.
            assertTrue("list ${screen.findViewById<View>(list).height}px", screen.findViewById<View>(list).height > 640)
        }
    }

    @Test
    fun subscriptionLinksReadApart() {
        val page = show(Subscribe2Activity::class.java)
        val terms = page.findViewById<TextView>(R.id.mTvTermsOfUse)
        val privacy = page.findViewById<TextView>(R.id.mTvPrivacyPolicy)
        // The gap runs from where the terms text ends (its left edge, plus its padding, plus the
        // drawn width of its first line) to where the privacy text starts. At xhdpi, 16 px is 8dp.
        val gap = privacy.left + privacy.totalPaddingLeft - (terms.left + terms.totalPaddingLeft + terms.layout.getLineWidth(0))
        assertTrue("gap ${gap}px", gap >= 16)
    }
}
