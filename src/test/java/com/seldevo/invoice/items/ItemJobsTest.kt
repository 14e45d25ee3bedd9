/*
 * Drives the item catalogue screen by taps and typed text, then checks what the screen shows and
 * what LitePal has stored. Each test reaches the list through openItems, which opens the More tab
 * and builds whatever activity it started. The main activity stays in hand for later steps such as
 * creating an invoice. seed writes items straight through ItemHelper, each with a unit cost of
 * 2.0, so list order, letter headers and prices come from stored data rather than from the editor.
 * Editor and dialog results are read back from the database with saved.
 */
package com.seldevo.invoice.items

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Item
import com.seldevo.invoice.helper.ItemHelper
import com.seldevo.invoice.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.litepal.LitePal
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The item catalogue jobs a person runs from More -> Items, and picking an item into an invoice. */
class ItemJobsTest : AppTest() {

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Finds a fragment by its tag and returns its view; the !! fails the test at once if no dialog
     * was shown under that tag.
     */
    private fun Activity.dialog(tag: String): View =
        (this as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    /**
     * Reads the next intent the activity started, as Robolectric recorded it; each call takes it
     * off the queue, so read each launch once.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Re-reads the item RecyclerView rows, which is needed after every search or edit because the
     * shown rows are rebuilt.
     */
    private fun Activity.list() = rows(v(R.id.mRvItems))
    /**
     * Reads every stored Item, so assertions check what was persisted and not only what the list
     * shows.
     */
    private fun saved() = LitePal.findAll(Item::class.java)
    private fun seed(vararg names: String) =
        names.forEach { n -> ItemHelper.saveItem(Item().apply { description = n; unitCost = 2.0 }) }

    /** More -> Items, as a person opens it; the main screen stays behind it. */
    private fun openItems(): Pair<MainActivity, Activity> {
        val main = openMore()
        tap(main.v(R.id.mItemsLayout))
        // Returning the pair keeps the main activity, so a test can go back to its tabs once the
        // items screen is open.
        return main to open(main.started())
    }

    @Test
    fun listWithSideBarAndSearch() {
        // Fourteen names in no particular order; Apple and Avocado share a first letter, which
        // tests the letter headers.
        seed("Bread", "Apple", "Avocado", "Cake", "Dill", "Egg", "Fig", "Gum", "Ham", "Ice", "Jam", "Kale", "Lime", "Zest")
        val items = openItems().second
        val rows = items.list()
        // Sorted by name, Apple and Avocado come before Bread even though Bread was seeded first.
        assertEquals(listOf("Apple", "Avocado", "Bread"), rows.texts(R.id.mTvName).take(3))
        // The letter header shows only on the first row of each letter: Apple shows it, Avocado
        // hides it, Bread shows it again.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            rows.take(3).map { it.findViewById<View>(R.id.mTvTitle).visibility })
        // The seeded unit cost of 2.0 is shown in currency format as $2.00.
        assertEquals("$2.00", rows.texts(R.id.mTvPrice)[0])

        // A 300-pixel-high viewport holds only a few rows, so any scrolling the side bar causes
        // shows up in the last visible position.
        val list = items.v<RecyclerView>(R.id.mRvItems).apply { layout(0, 0, 1080, 300) }
        liftOnSideBar(items.v(R.id.mSideBarView), 19)
        idle(2)
        // Position 13 is the last of the 14 rows, so the side bar has scrolled the list to its
        // end.
        assertTrue((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 13)

        // The search box is opened by tapping the input mask before any text is typed.
        tap(items.v(R.id.mInputMaskView)); idle()
        items.v<EditText>(R.id.mEtSearch).setText("am"); idle()
        // "am" matches inside the names, not only at their start, and Ham and Jam stay in name
        // order.
        assertEquals(listOf("Ham", "Jam"), items.list().texts(R.id.mTvName))
        // A search filters the shown rows only: the next one still searches the whole catalogue.
        items.v<EditText>(R.id.mEtSearch).setText("Bre"); idle()
        assertEquals(listOf("Bread"), items.list().texts(R.id.mTvName))
        items.v<EditText>(R.id.mEtSearch).setText("xyz"); idle()
        // A search with no match shows the not-found view.
        assertEquals(View.VISIBLE, items.v<View>(R.id.mTvNoFound).visibility)
        tap(items.v(R.id.mTvCancelSearch)); idle()
        // Cancelling the search brings back all 14 seeded rows.
        assertEquals(14, items.list().texts(R.id.mTvName).size)
    }

    @Test
    fun addEditDeleteItem() {
        val items = openItems().second
        // With nothing saved, the empty layout is visible.
        assertEquals(View.VISIBLE, items.v<View>(R.id.mEmptyLayout).visibility)
        tap(items.v(R.id.mAddItemsBtn))
        answer(items) {
            // Saving with no description is refused, and the description hint is shown as a toast.
            tap(it.v(R.id.mTvRightText)); idle()
            assertEquals(it.getString(R.string.DescHint), ShadowToast.getTextOfLatestToast())
            it.v<EditText>(R.id.mEtDescription).setText("Bolt")
            it.v<EditText>(R.id.mEtUnitCost).setText("0.70")
            it.v<EditText>(R.id.mEtQuantity).setText("3")
            assertEquals("$2.10", it.text(R.id.mTvTotal))          // 2.0999… rounds to the cent
            // A cost of 10 and a quantity of 3 give the $30.00 base for the discount checks below.
            it.v<EditText>(R.id.mEtUnitCost).setText("10")
            it.v<EditText>(R.id.mEtQuantity).setText("3")
            assertEquals("$30.00", it.text(R.id.mTvTotal))
            // Opens the discount dialog, picks one choice, optionally types an amount, and returns
            // the total, so each choice's effect is read right after it.
            fun discount(choice: Int, amount: String): String {
                tap(it.v(R.id.mDiscountLayout)); idle()
                tap(it.dialog("SelectDiscountDialog").findViewById(choice)); idle()
                if (amount.isNotEmpty()) it.v<EditText>(R.id.mEtDiscountAmount).setText(amount)
                return it.text(R.id.mTvTotal)
            }
            // From $30.00, 10 percent gives $27.00 and a flat 5 gives $25.00. None gives back
            // $30.00. Flat again with no new amount gives $25.00, so the flat amount of 5 survives
            // the switch to none.
            assertEquals(listOf("$27.00", "$25.00", "$30.00", "$25.00"), listOf(discount(R.id.mTvPercentage, "10"),
                discount(R.id.mTvFlatAmount, "5"), discount(R.id.mTvNone, ""), discount(R.id.mTvFlatAmount, "")))
            // One tap of the taxes switch leaves applyTaxes false in the saved item.
            tap(it.v(R.id.mSwitchBtn))
            it.v<EditText>(R.id.mEtDetails).setText("M8 steel")
            tap(it.v(R.id.mTvRightText))
        }
        // single() also proves that the refused first save stored nothing.
        val bolt = saved().single()
        // The last choice, a flat amount, is stored as discount 2 with its amount of 5.0, and the
        // list then shows the discounted $25.00.
        assertEquals(listOf("Bolt", 10.0, 3, 2, 5.0, false, "M8 steel"),
            bolt.run { listOf(description, unitCost, quantity, discount, discountAmount, applyTaxes, details) })
        assertEquals(listOf("$25.00"), items.list().texts(R.id.mTvPrice))

        // Editing only the discount, then going back, saves it and keeps the taxes switch as it was.
        tap(items.list()[0])
        answer(items) {
            tap(it.v(R.id.mDiscountLayout)); idle()
            // Picking none drops the total back to $30.00 before the editor is left by the back
            // button.
            tap(it.dialog("SelectDiscountDialog").findViewById(R.id.mTvNone)); idle()
            assertEquals("$30.00", it.text(R.id.mTvTotal))
            tap(it.v(R.id.mImageBack))
        }
        // None is stored as discount 0, and applyTaxes keeps the false value from the earlier
        // edit.
        assertEquals(listOf(0, false), saved().single().let { listOf(it.discount, it.applyTaxes) })
        assertEquals(listOf("$30.00"), items.list().texts(R.id.mTvPrice))

        tap(items.list()[0])
        answer(items) {
            // On an existing item, the right-hand action brings up the DeleteItem dialog rather
            // than saving.
            tap(it.v(R.id.mTvRightText)); idle()
            tap(button(it.dialog("DeleteItem"), it.getString(R.string.Delete)))
        }
        // Deleting the only item empties the store and brings back the empty layout.
        assertEquals(0, saved().size)
        assertEquals(View.VISIBLE, items.v<View>(R.id.mEmptyLayout).visibility)
    }

    @Test
    fun freeLimitAndPickingIntoAnInvoice() {
        // With five items saved, the add button starts the subscription screen instead of the
        // editor, and the stored count stays at 5.
        seed("Apple", "Bread", "Cake", "Dill", "Egg")
        val (main, items) = openItems()
        tap(items.v(R.id.mAddItemsBtn))
        assertEquals("Subscribe2Activity", items.started().component!!.className.substringAfterLast('.'))
        assertEquals(5, saved().size)

        // Back on the main screen, a new invoice opens the same item list as a picker, titled
        // SelectItem.
        tap(main.v(R.id.rbInvoice)); idle()
        tap(main.v(R.id.mBtnCreateInvoice))
        val invoice = open(main.started())
        tap(invoice.v(R.id.mAddItemsLayout))
        answer(invoice) {
            assertEquals(it.getString(R.string.SelectItem), it.text(R.id.mTvTopTitle))
            tap(it.v(R.id.mInputMaskView)); idle()
            // Of the five seeded names, only Cake contains "Ca", so it is the first row.
            it.v<EditText>(R.id.mEtSearch).setText("Ca"); idle()
            tap(it.list()[0])
        }
        // The picked item becomes the invoice's only line.
        assertEquals(listOf("Cake"), rows(invoice.v(R.id.mRvItems)).texts(R.id.mTvDescription))
    }
}
