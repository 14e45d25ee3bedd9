/*
 * Stores one client as a LitePal row: contact and address text, notes, and three running figures
 * for its invoices. Both setValue overloads copy only the thirteen text fields, so invoiceIds,
 * invoices and billed survive an edit. isEmpty checks those same thirteen fields.
 */
package com.seldevo.invoice.db

import org.litepal.crud.LitePalSupport

class Client : LitePalSupport() {
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var mobile: String? = null
    var fax: String? = null
    var address1: String? = null
    var address2: String? = null
    var address3: String? = null
    var city: String? = null
    var region: String? = null
    var postalCode: String? = null
    var country: String? = null
    var notes: String? = null

    var invoiceIds: String? = null      //"|"-joined invoice ids
    var invoices: Int = 0               //invoice count
    var billed: Double = 0.0            //billed total

    /**
     * Widens LitePal's protected row id to public so other classes can look the client up.
     */
    public override fun getBaseObjId(): Long = super.getBaseObjId()

    /** Copies the editable text fields of client into this one. */
    fun setValue(client: Client) = with(client) {
        // The this@Client qualifier is needed: inside with(client), a bare setValue call would
        // resolve to client itself.
        this@Client.setValue(name, email, phone, mobile, fax, address1, address2, address3, city, region, postalCode, country, notes)
    }

    fun setValue(name: String?, email: String?, phone: String?, mobile: String?, fax: String?,
                 address1: String?, address2: String?, address3: String?, city: String?, region: String?,
                 postalCode: String?, country: String?, notes: String?) {
        this.name = name
        this.email = email
        this.phone = phone
        this.mobile = mobile
        this.fax = fax
        this.address1 = address1
        this.address2 = address2
        this.address3 = address3
        this.city = city
        this.region = region
        this.postalCode = postalCode
        this.country = country
        this.notes = notes
    }

    /** True when all the text fields are empty. */
    fun isEmpty(): Boolean = listOf(name, email, phone, mobile, fax, address1, address2, address3,
        city, region, postalCode, country, notes).all { it.isNullOrEmpty() }

    /**
     * Shows only the name, email, phone and invoice figures; mobile, fax, address and notes are
     * left out.
     */
    override fun toString(): String =
        "Client(name=$name, email=$email, phone=$phone, invoiceIds=$invoiceIds, invoices=$invoices, billed=$billed)"
}
