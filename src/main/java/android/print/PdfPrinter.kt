package android.print

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Lives in android.print because the SDK hides the constructors of the layout and write result
 * callbacks outside this package. Lays out the document, then writes all its pages to a file.
 */
object PdfPrinter {
    fun print(adapter: PrintDocumentAdapter, attributes: PrintAttributes, file: File, finished: () -> Unit) {
        adapter.onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo?, changed: Boolean) {
                val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE or
                        ParcelFileDescriptor.MODE_TRUNCATE or ParcelFileDescriptor.MODE_READ_WRITE)
                adapter.onWrite(arrayOf(PageRange.ALL_PAGES), fd, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                    override fun onWriteFinished(pages: Array<out PageRange>?) {
                        fd.close()
                        finished()
                    }
                })
            }
        }, null)
    }
}
