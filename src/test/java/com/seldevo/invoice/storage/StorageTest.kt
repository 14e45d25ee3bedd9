/*
 * Checks that ConfigStorage and BusinessStorage store values in SharedPreferences files named
 * after each storage class's full name, with keys named after properties. prefs opens those files
 * directly, so the storage API's results can be compared with the raw stored values. Both tests
 * begin from the state the app's start-up leaves behind.
 */
package com.seldevo.invoice.storage

import android.content.Context
import com.seldevo.invoice.AppTest
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class StorageTest : AppTest() {

    private fun prefs(name: String) =
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun configSettingsReadBackFromStore() {
        // GlobalApp's start-up counted this first day of use.
        assertEquals(1, ConfigStorage.obtainNumOfDay())
        assertEquals(1, ConfigStorage.obtainUseAppNum())

        // Payment fields that were never set read back as "" below.
        ConfigStorage.savePaymentInstructions(PaymentInstructions().apply { mPaypalEmail = "pay@x.org"; mBankTransfer = "IBAN 1" })
        ConfigStorage.saveInvTitle("Bill")
        ConfigStorage.saveSubscribeTime(100, 200)
        ConfigStorage.saveCreateInvNum()
        // Two calls read back as 2, so each call counts one more document.
        ConfigStorage.saveCreateInvNum()

        val pi = ConfigStorage.obtainPaymentInstructions()
        assertEquals(listOf("pay@x.org", "", "IBAN 1", ""), listOf(pi.mPaypalEmail, pi.mChecksPayable, pi.mBankTransfer, pi.mPaymentOther))
        assertEquals("Bill", ConfigStorage.obtainInvTitle())
        // The subscription times come back as a list holding the two Longs in the order they were
        // saved.
        assertEquals(listOf(100L, 200L), ConfigStorage.obtainSubscribeTime())
        assertEquals(2, ConfigStorage.obtainCreateInvNum())
        // The file is named after the interface and the keys after the properties.
        val sp = prefs(ConfigStorage::class.java.name)
        assertEquals("Bill", sp.getString("mInvoiceTitle", null))
        assertEquals(2, sp.getInt("mCreateInvNum", 0))

        ConfigStorage.saveInvTitle("")
        // An empty saved title reads back as "Invoice".
        assertEquals("Invoice", ConfigStorage.obtainInvTitle())
    }

    @Test
    fun businessSavedAndFirstOpenApplied() {
        // isDefault starts false. The first isFirstOpen call returns true and sets isDefault, and
        // later calls return false.
        assertFalse(BusinessStorage.isDefault)
        // isFirstOpen writes with apply: the next read already sees it.
        assertTrue(ConfigStorage.isFirstOpen())
        assertFalse(ConfigStorage.isFirstOpen())
        assertTrue(BusinessStorage.isDefault)
        assertTrue(prefs(BusinessStorage::class.java.name).getBoolean("isDefault", false))

        val b = Business("logo.png", "Acme", "Ann", "N1", "a@acme.org", "111", "222", "acme.org", "St 1", "Town", "Land")
        // Saving with false also clears isDefault, which the first open had set.
        BusinessStorage.saveBusiness(b, false)
        assertEquals(b, BusinessStorage.obtainBusiness())
        assertFalse(BusinessStorage.isDefault)

        // Overwrites the name, email, phone and address fields and leaves the rest alone. The null
        // email reads back as "".
        BusinessStorage.saveBusinessInfo("Beta", null, "333", "Rd 2", "City", "")
        assertEquals(b.copy(name = "Beta", email = "", phone = "333", address1 = "Rd 2", address2 = "City", address3 = ""),
            BusinessStorage.obtainBusiness())
        // The stored logo key keeps its earlier value.
        assertEquals("logo.png", prefs(BusinessStorage::class.java.name).getString("logo", null))
    }
}
