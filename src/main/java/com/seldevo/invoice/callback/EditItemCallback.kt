/*
 * Passes an edited InvoiceItem back so the receiver can apply it.
 */
package com.seldevo.invoice.callback

import com.seldevo.invoice.db.InvoiceItem

interface EditItemCallback {
    fun updateItem(nItem: InvoiceItem)
}
