/*
 * Exports invoices to an .xls sheet with the jxl library and opens the result in another app.
 * writeObjListToExcel first calls initExcel, which builds the shared cell formats through format()
 * and, only when the file does not exist yet, creates it with a header row. It then reopens the
 * file, copies it into a writable workbook and adds one row per invoice below the header. The
 * formats are object-level state, so rows can only be styled after format() has run.
 */
package com.seldevo.invoice.utils

import android.content.Intent
import android.os.Build
import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.model.Tax
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import jxl.Workbook
import jxl.WorkbookSettings
import jxl.format.Alignment
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.Colour
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableSheet
import jxl.write.WritableWorkbook
import jxl.write.WriteException

object ExcelUtil {

    private const val UTF8_ENCODING = "UTF-8"

    /**
     * These are set by format() and shared by every export: arial14format for the first cell,
     * arial10format for the header row and arial12format for the data cells.
     */
    private var arial14format: WritableCellFormat? = null
    private var arial10format: WritableCellFormat? = null
    private var arial12format: WritableCellFormat? = null
    private var arial14font: WritableFont? = null
    private var arial10font: WritableFont? = null
    private var arial12font: WritableFont? = null

    private fun format() {
        try {
            arial14font = WritableFont(WritableFont.ARIAL, 14, WritableFont.BOLD)
            arial14font?.setColour(Colour.LIGHT_BLUE)
            arial14format = WritableCellFormat(arial14font)
            arial14format?.alignment = Alignment.CENTRE
            arial14format?.setBorder(Border.ALL, BorderLineStyle.THIN)
            arial14format?.setBackground(Colour.VERY_LIGHT_YELLOW)
            arial10font = WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD)
            arial10format = WritableCellFormat(arial10font)
            arial10format?.alignment = Alignment.CENTRE
            arial10format?.setBorder(Border.ALL, BorderLineStyle.THIN)
            arial10format?.setBackground(Colour.GRAY_25)
            // This is the body font: 10 point, not bold, and with no background colour, unlike the
            // header.
            arial12font = WritableFont(WritableFont.ARIAL, 10)
            arial12format = WritableCellFormat(arial12font)
            arial12format?.alignment = Alignment.CENTRE
            arial12format?.setBorder(Border.ALL, BorderLineStyle.THIN)
        } catch (e: WriteException) {
            e.printStackTrace()
        }
    }

    private fun initExcel(filePath: String, sheetName: String) {
        format()
        var writableWorkbook: WritableWorkbook? = null
        try {
            val file = File(filePath)
            // An existing file is kept as it is, with no new header, and the export then writes
            // into its first sheet.
            if (file.exists()) {
                return
            }

            file.createNewFile()

            writableWorkbook = Workbook.createWorkbook(file)

            val sheet: WritableSheet = writableWorkbook.createSheet(sheetName, 0)

            sheet.addCell(Label(0, 0, filePath, arial14format))

            // Header row 0 gets one cell per column name, and the data rows must follow the same
            // order.
            val names = obtainColNames()
            for (i in names.indices) {
                sheet.addCell(Label(i, 0, names[i], arial10format))
            }
            sheet.setRowView(0, 340)

            writableWorkbook.write()

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                writableWorkbook?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun obtainColNames(): Array<String> {
        return arrayOf("Invoice", "Date", "Due", "Client", "Client email", "Tax", "Subtotal",
            "Total", "Taxable", "Paid", "Paid date", "Balance due", "PO #")
    }

    fun writeObjListToExcel(objList: List<Invoice>?, filePaths: String, sheetName: String) {
        initExcel(filePaths, sheetName)
        // initExcel runs before this check, so a null or empty list still leaves a header-only
        // file.
        if (objList == null || objList.isEmpty()) {
            return
        }
        var writableWorkbook: WritableWorkbook? = null
        var fileInputStream: FileInputStream? = null
        try {
            val workbookSettings = WorkbookSettings()
            workbookSettings.encoding = UTF8_ENCODING
            val file = File(filePaths)
            fileInputStream = FileInputStream(file)
            // A jxl Workbook is read-only; createWorkbook(file, workbook) makes a writable copy,
            // and write() saves it back over the same file.
            val workbook: Workbook = Workbook.getWorkbook(fileInputStream, workbookSettings)
            writableWorkbook = Workbook.createWorkbook(file, workbook)
            val sheet: WritableSheet = writableWorkbook.getSheet(0)
            for (j in objList.indices) {
                // Data starts at row 1 because row 0 holds the header: invoice j goes to row j +
                // 1.
                val i = j + 1
                val invoice = objList[j]
                val valueList = arrayListOf<String>()
                valueList.add(invoice.invNo ?: "")
                valueList.add(TimeUtils.getFormatTimeStr3(invoice.invoiceDate))
                valueList.add(TimeUtils.getFormatTimeStr3(invoice.invoiceDueOn))
                val clientId = invoice.clientId
                // Both client columns always get a value, which is empty when there is no client
                // id or no client, so the later values stay under their headers.
                if (clientId != null) {
                    val client = ClientsHelper.obtainClientById(clientId)

                    if (client != null) {
                        valueList.add(client.name ?: "") // 客户名
                        valueList.add(client.email ?: "") // 客户邮箱
                    } else {
                        valueList.add("")
                        valueList.add("")
                    }
                } else {
                    // keep the client columns aligned with the header
                    valueList.add("")
                    valueList.add("")
                }
                valueList.add(StringUtils.formatPercentage(invoice.taxRate) + "%")
                valueList.add(StringUtils.double2String4(invoice.amount))
                valueList.add(StringUtils.double2String4(invoice.calAmount))
                // Rebuilds a Tax from the invoice fields, with the discount turned into an amount,
                // to compute the tax total over the invoice's items.
                val tax = Tax().apply {
                    rate = invoice.taxRate
                    label = invoice.taxLabel
                    type = invoice.taxType
                    inclusive = invoice.taxInclusive
                    discountNum = obtainDiscountNum(invoice)
                }
                val itemList = InvoiceHelper.obtainInvoiceItems(invoice)
                valueList.add(StringUtils.double2String4(tax.obtainTaxTotal(itemList)))
                valueList.add(StringUtils.double2String4(invoice.paymentAmount))
                valueList.add(TimeUtils.getFormatTimeStr3(invoice.paymentStamp))
                // Balance due is calAmount minus paymentAmount; for example, 150.0 - 50.0 gives
                // 100.0 before formatting.
                valueList.add(StringUtils.double2String4(invoice.calAmount - invoice.paymentAmount))
                valueList.add(invoice.poNum ?: "")
                for (k in valueList.indices) {
                    sheet.addCell(Label(k, i, valueList[k], arial12format))
                    // Column width follows the text length: text of 4 characters or fewer gets
                    // length + 8 ("10%" gives 11), and longer text gets length + 5 ("1234.56"
                    // gives 12). Widths are set again on every row, so the last row's lengths
                    // decide them.
                    if (valueList[k].length <= 4) {
                        sheet.setColumnView(k, valueList[k].length + 8) //根据长短设置列宽
                    } else {
                        sheet.setColumnView(k, valueList[k].length + 5) //根据长短设置列宽
                    }
                }
                sheet.setRowView(i, 350)
            }
            writableWorkbook.write()

            // Releases the read-only workbook once its writable copy has been written.
            workbook.close()

            L.i("XXX", "导出Excel成功")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                writableWorkbook?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Converts the stored discount to an amount. For PERCENTAGE, discountNum is a percentage of amount
     * (amount 200, discountNum 10 gives 20.0). For FLAT_AMOUNT it is used as is, and any other type
     * gives 0.
     */
    private fun obtainDiscountNum(invoice: Invoice): Double {
        when (invoice.discountType) {
            Invoice.PERCENTAGE -> {
                return invoice.amount * invoice.discountNum / 100
            }
            Invoice.FLAT_AMOUNT -> {
                return invoice.discountNum
            }
            else -> {
                return 0.0
            }
        }
    }

    fun openExcel(path: String?) {
        try {
            // A null or empty path, or a missing file, ends the call with no message.
            if (!FileUtils.exist(path)) {
                return
            }

            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Grants the viewer read access to the content Uri that obtainUriByPath returns on
                // API 24 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // This flag is needed because the activity is started from the application
                // context, not from an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setDataAndType(
                    FileUtils.obtainUriByPath(GlobalApp.mContext, path),
                    "application/vnd.ms-excel"
                )

            }
            GlobalApp.mContext.startActivity(intent)
        } catch (e: Exception) {
            L.w("XXX", "openExcel fail")
        }
    }
}
