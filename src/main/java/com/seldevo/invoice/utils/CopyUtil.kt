/*
 * Duplicates stored payments, invoice items and photos as new records, and copies a signature
 * image to a new file. Each list method builds a new object, copies the listed fields from the
 * source, calls save(), collects the new object's baseObjId and passes the ids to
 * StringUtils.formatIds. A null or empty list passes an empty id list. copySignature works on the
 * file system instead and returns the path of the copy.
 */
package com.seldevo.invoice.utils

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.db.Photo
import java.io.File

object CopyUtil {

    fun copyPayments(payments: List<Payment>?): String {
        val ids = arrayListOf<String>()

        payments?.forEach { payment ->
            Payment().apply {
                amount = payment.amount
                paymentMethod = payment.paymentMethod
                date = payment.date
                notes = payment.notes
                save()
                ids.add(baseObjId.toString())
            }
        }

        return StringUtils.formatIds(ids)
    }

    fun copyInvoiceItems(items: List<InvoiceItem>?): String {
        val ids = arrayListOf<String>()

        items?.forEach { item ->
            InvoiceItem().apply {
                description = item.description
                unitCost = item.unitCost
                quantity = item.quantity
                discount = item.discount
                discountAmount = item.discountAmount
                applyTaxes = item.applyTaxes
                taxRate = item.taxRate
                details = item.details
                save()
                ids.add(baseObjId.toString())
            }
        }

        return StringUtils.formatIds(ids)
    }

    fun copyPhotos(photos: List<Photo>?): String {
        val ids = arrayListOf<String>()

        photos?.forEach { photo ->
            Photo().apply {
                // Only the path string is copied, so the source record and the copy refer to the
                // same image file.
                path = photo.path
                description = photo.description
                details = photo.details
                save()
                ids.add(baseObjId.toString())
            }
        }

        return StringUtils.formatIds(ids)
    }

    fun copySignature(path: String?): String? {
        val fileExist = FileUtils.exist(path)

        // exist() is false for a null or empty path, so by the time path!! runs below, the path
        // cannot be null.
        if (!fileExist) {
            return null
        }

        val signPath =
            GlobalApp.mContext.getExternalFilesDir(null)?.absolutePath +
                File.separator + "Invoice" + File.separator + "Sign"

        FileUtils.makeRootDirectory(signPath)

        // The copy is named by the current time in milliseconds, for example Sign/<millis>.jpg, so
        // each call gets its own file.
        val filepath = signPath + File.separator + System.currentTimeMillis() + ".jpg"

        FileUtils.copyFile(path!!, filepath)

        return filepath
    }
}
