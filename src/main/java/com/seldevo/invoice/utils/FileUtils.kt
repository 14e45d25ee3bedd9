/*
 * Wraps java.io.File for the app's storage work: checking that files exist, creating and deleting
 * files and folders, copying bytes, building Uris for other apps, and building PDF paths under the
 * app's external files folder or shared storage. Most methods take nullable paths and return
 * early, or catch exceptions, instead of throwing.
 */
package com.seldevo.invoice.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.seldevo.invoice.GlobalApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {

    fun exist(path: String? = null): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }

        return File(path).exists()
    }

    fun makeRootDirectory(filePath: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders, so the whole Invoice/... chain
                // is made in one call.
                file.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun makeNewFile(filePath: String) {
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun deleteFile(filePath: String? = null) {
        if (filePath.isNullOrEmpty()) {
            return
        }

        val file = File(filePath)
        // Only plain files are removed here; a directory path is ignored and left to deleteDir.
        if (file.isFile && file.exists()) {
            file.delete()
        }
    }

    fun deleteDir(filePath: String? = null) {
        if (filePath.isNullOrEmpty()) {
            return
        }

        val file = File(filePath)
        if (file.exists()) {
            if (file.isDirectory) {
                val fileList = file.listFiles()
                // Children are removed first, depth first, because File.delete fails on a folder
                // that is not empty.
                if (fileList != null && fileList.isNotEmpty()) {
                    for (fileItem in fileList) {
                        if (fileItem.isDirectory) {
                            deleteDir(fileItem.absolutePath)
                        } else {
                            deleteFile(fileItem.absolutePath)
                        }
                    }
                    file.delete()
                } else {
                    file.delete()
                }
            }
        }
    }

    fun obtainUriByPath(context: Context, path: String? = null): Uri? {
        if (path.isNullOrEmpty()) {
            return null
        }

        val file = File(path)
        if (!file.exists()) {
            return null
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return try {
                // From API 24 on, a content Uri from FileProvider is used; the authority must
                // match a provider declared for the app, or getUriForFile throws and null is
                // returned.
                FileProvider.getUriForFile(
                    context,
                    "invoice.invoicemaker.invoicegenerator.receiptmaker.fileprovider",
                    file
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        return Uri.fromFile(file)
    }

    fun copyFile(src: String, dest: String) {
        val sourceFile = File(src)
        // A source that is missing, is not a regular file or cannot be read makes the method
        // return without touching dest.
        if (!sourceFile.exists()) {
            return
        }
        if (!sourceFile.isFile) {
            return
        }
        if (!sourceFile.canRead()) {
            return
        }

        // FileOutputStream truncates an existing dest; use closes both streams even when a read or
        // write throws, and those exceptions reach the caller.
        FileInputStream(src).use { fis ->
            FileOutputStream(dest).use { fos ->
                val cache = ByteArray(1024)
                while (true) {
                    val count = fis.read(cache)
                    // read returns -1 at end of file; otherwise only the first count bytes of the
                    // 1024-byte buffer are valid.
                    if (count == -1) {
                        break
                    }
                    fos.write(cache, 0, count)
                }
                fos.flush()
            }
        }
    }

    fun obtainInvoicePDFPath(invoiceId: String?): String {
        val pdfParentPath =
            GlobalApp.mContext.getExternalFilesDir(null)?.absolutePath +
                File.separator + "Invoice" + File.separator + "InvoicePDF"
        makeRootDirectory(pdfParentPath)
        // Invoice id 42 gives .../Invoice/InvoicePDF/42.pdf, and a null or empty id falls back to
        // the current time in milliseconds.
        return pdfParentPath + File.separator +
                (if (invoiceId.isNullOrEmpty()) System.currentTimeMillis() else invoiceId) + ".pdf"
    }

    fun obtainExportPDFPath(invNo: String, invoiceId: String?): String {
        val pdfParentPath =
            Environment.getExternalStorageDirectory().path +
                File.separator + "InvoiceExPortPDF"
        makeRootDirectory(pdfParentPath)
        // invNo INV-1 with id 7 gives .../InvoiceExPortPDF/INV-1_7.pdf; without an id, the
        // timestamp takes the id's place.
        return pdfParentPath + File.separator +
                (if (invoiceId.isNullOrEmpty()) invNo + "_" + System.currentTimeMillis() else invNo + "_" + invoiceId) + ".pdf"
    }

    fun obtainNameByPath(path: String): String {
        val file = File(path)
        // Returns an empty string when the file does not exist.
        if (file.exists()) {
            return file.name
        }
        return ""
    }
}
