/*
 * A mutable, serializable record of a business's logo and contact details. create() returns an
 * instance with every field empty, and toString prints only five of the fields.
 */
package com.seldevo.invoice.model

import java.io.Serializable

data class Business(
    var logo: String,
    var name: String,
    var ownerName: String,
    var number: String,
    var email: String,
    var phone: String,
    var mobile: String,
    var website: String,
    var address1: String,
    var address2: String,
    var address3: String
) : Serializable {
    companion object {
        fun create() = Business("", "", "", "", "", "", "", "", "", "", "")
    }

    /**
     * Leaves out ownerName, the phone numbers, website and address2–3.
     */
    override fun toString(): String {
        return "Business(logo='$logo', name='$name', number='$number', email='$email', address1='$address1')"
    }

}
