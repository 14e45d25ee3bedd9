package com.seldevo.invoice.utils

import android.print.PdfPrinter
import android.print.PrintAttributes
import android.webkit.WebView
import com.seldevo.invoice.callback.H52PdfCallback
import java.io.File

/**
 * Prints the page loaded in a WebView (the H5 preview) to an A4 PDF file.
 */
class H52PdfTask {
    /**
     * callback.onWriteFinished runs once the file at pdfPath is written. A null webView writes
     * nothing and never calls back.
     */
    fun webViewToPdf(webView: WebView?, pdfPath: String, callback: H52PdfCallback) {
        if (webView == null) return
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        PdfPrinter.print(webView.createPrintDocumentAdapter(pdfPath), attributes, File(pdfPath)) {
            callback.onWriteFinished()
        }
    }
}
