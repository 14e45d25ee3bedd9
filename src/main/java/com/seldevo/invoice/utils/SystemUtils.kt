/*
 * Reads a contact picked through a content Uri, using the resolver of the app-wide context.
 */
package com.seldevo.invoice.utils

import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import com.seldevo.invoice.GlobalApp

object SystemUtils {
    /**
     * Reads a picked contact: element 0 is the display name, element 1 its first phone number;
     * a missing value is "".
     */
    fun getPhoneContacts(uri: Uri): List<String> {
        var name = ""
        var phone = ""
        val resolver = GlobalApp.mContext.contentResolver
        // Column 0 is _ID, used to find the phone rows, and column 1 is DISPLAY_NAME; a null
        // cursor or no row leaves both values empty.
        resolver.query(uri, arrayOf(Contacts._ID, Contacts.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                name = c.getString(1) ?: ""
                // Only the first matching phone row is read.
                resolver.query(Phone.CONTENT_URI, arrayOf(Phone.NUMBER), "${Phone.CONTACT_ID}=?",
                    arrayOf(c.getString(0)), null)?.use { p ->
                    if (p.moveToFirst()) phone = p.getString(0) ?: ""
                }
            }
        }
        return listOf(name, phone)
    }
}
