/*
 * Opens a system chooser to send the PDF at a path, using a content URI from FileUtils. NEW_TASK
 * lets a non-activity context start it.
 */
package com.seldevo.invoice.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object ShareUtil {

    fun shareInvoice(context: Context, invoicePDFPath: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/pdf"
        val uri: Uri? = FileUtils.obtainUriByPath(context, invoicePDFPath)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        context.startActivity(Intent.createChooser(intent, "").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
