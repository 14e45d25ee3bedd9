/*
 * Prints an existing PDF file by streaming its bytes to the Android print framework. The framework
 * calls onLayout first, which reports one document named "Invoice" with no page count. It then
 * calls onWrite, which copies the whole file at mPath into the destination descriptor. The file is
 * never laid out or split, so the requested page ranges go unused and each write reports all
 * pages.
 */
package com.seldevo.invoice.adapter

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class PrintPDFAdapter(
    val mPath: String
) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?,
        newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal,
        callback: LayoutResultCallback?,
        extras: Bundle?
    ) {
        if (cancellationSignal.isCanceled) {
            if (callback != null) {
                callback.onLayoutCancelled()
            }
            return
        }
        val info = PrintDocumentInfo.Builder("Invoice")
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build()

        if (callback != null) {
            // Passing true tells the framework the layout changed, so it asks for a fresh write
            // each time.
            callback.onLayoutFinished(info, true)
        }
    }

    override fun onWrite(
        pages: Array<PageRange>?,
        destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback?
    ) {
        var inputStream: FileInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = FileInputStream(File(mPath))
            outputStream = FileOutputStream(destination?.fileDescriptor)
            val buf = ByteArray(1024)
            var bytesRead: Int
            // read returns -1 at end of file, which ends the loop. Each pass writes only the
            // bytesRead bytes actually filled, not the whole 1024-byte buffer.
            while (inputStream.read(buf).also { bytesRead = it } > 0) {
                outputStream.write(buf, 0, bytesRead)
            }
            callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onWriteFailed(e.message)
        } finally {
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
