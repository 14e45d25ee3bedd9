package com.seldevo.invoice.callback

/**
 * Told when H52PdfTask has written the PDF file; the call may come off the main thread.
 */
abstract class H52PdfCallback {
    abstract fun onWriteFinished()
}
