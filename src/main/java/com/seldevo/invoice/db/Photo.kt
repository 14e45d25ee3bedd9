package com.seldevo.invoice.db

import org.litepal.crud.LitePalSupport

/** A photo attached to an invoice or estimate. */
class Photo : LitePalSupport() {
    var path: String = ""
    var description: String? = null
    var details: String? = null

    public override fun getBaseObjId(): Long = super.getBaseObjId()
}
