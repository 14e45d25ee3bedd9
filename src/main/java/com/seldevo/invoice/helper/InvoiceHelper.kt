/*
 * Keeps an in-memory list of invoice records loaded from LitePal and serves the invoice screens
 * from it. obtainAllInvoice() fills the list in the background, and the date, status and
 * client-name queries filter it. makeInvoice, copyInvoice, makePaid, makeUnpaid and deleteInvoice
 * write rows, update the list through saveInvoice or direct removal, tell ClientsHelper where
 * needed, and post UpdateInvoiceEvent so screens refresh. mInvoices and mSelectIndex are the
 * shared state: queries return null until the load has finished, and recycler() drops the list so
 * the next load queries again.
 */
package com.seldevo.invoice.helper

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.ui.invoice.list.InvoiceListFragment
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.utils.CopyUtil
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.GenerateId
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import com.seldevo.invoice.utils.storage.ConfigStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

object InvoiceHelper {

    private const val TAG = "InvoiceHelper"

    /**
     * Null before the first load and after recycler(); an empty list means a load ran and found no
     * rows. Entries are in reverse query order, and saveInvoice inserts new ones at index 0, so
     * the front holds the latest entries.
     */
    private var mInvoices: MutableList<Invoice>? = null

    /**
     * Position in mInvoices of the invoice being opened, set by saveInvoice and setSelectIndex; it
     * can be -1, which obtainSelectInvoice treats as no selection.
     */
    private var mSelectIndex: Int = 0

    fun obtainAllInvoice() {
        CoroutineScope(Dispatchers.IO).launch {
            // The list is queried on an IO coroutine and this returns at once, so
            // obtainAllInvoices() and the query methods can still see null until it is set. It is
            // set on the main thread, where the screens read and change it. The query runs only
            // while the cache is null or empty, so an empty result is queried again on the next
            // call.
            // 2730: invoice type
            val invoices = if (mInvoices.isNullOrEmpty()) LitePal.where("type=?", "2730").find(Invoice::class.java) else null
            withContext(Dispatchers.Main) {
                // Checked again on the main thread because another call may have filled the list
                // between the IO query and this block; the first result that lands is kept and
                // later ones are dropped.
                if (invoices != null && mInvoices.isNullOrEmpty()) {
                    mInvoices = invoices
                    // Reverses in place, so the last row of the query ends up at index 0.
                    mInvoices?.reverse()

                    if (GlobalApp.DEBUG) {
                        L.d(
                            TAG,
                            "=========================== invoice info start ==========================="
                        )
                        mInvoices?.forEach {
                            L.i(TAG, "id: ${it.baseObjId}; $it")
                        }
                        L.d(
                            TAG,
                            "=========================== invoice info end ==========================="
                        )

                    }
                }

                // 最后兜底一下
                if (mInvoices == null) {
                    mInvoices = ArrayList()
                }
            }
        }
    }

    /**
     * Returns the cached list itself, so changes a caller makes to it change the cache; null while
     * the load is still running.
     */
    fun obtainAllInvoices(): MutableList<Invoice>? {
        return mInvoices
    }

    /**
     * start and end are inclusive bounds on Invoice.date, and key is a client-name prefix; the
     * UNPAID and PAID variants add a status check.
     */
    fun obtainAllInvoice(start: Int, end: Int, key: String?): MutableList<Invoice>? {
        return queryInvoice(start, end, InvoiceListFragment.ALL, key)
    }

    fun obtainUnpaidInvoice(start: Int, end: Int, key: String?): MutableList<Invoice>? {
        return queryInvoice(start, end, InvoiceListFragment.UNPAID, key)
    }

    fun obtainPaidInvoice(start: Int, end: Int, key: String?): MutableList<Invoice>? {
        return queryInvoice(start, end, InvoiceListFragment.PAID, key)
    }

    // type ALL, UNPAID (status UNPAID) or PAID (status PAID)
    private fun queryInvoice(start: Int, end: Int, type: Int, key: String?): MutableList<Invoice>? {
        // Returns null rather than an empty list when nothing is loaded, so callers must handle
        // both null and empty.
        if (mInvoices.isNullOrEmpty()) return null

        val result = ArrayList<Invoice>()
        mInvoices?.forEach {
            // Both bounds are inclusive: with start = end = 20, an invoice dated 20 is kept.
            if (start <= it.date && it.date <= end) {
                when (type) {
                    InvoiceListFragment.ALL -> {
                        // contains() compares with Invoice's equals, so an entry equal to one
                        // already added is skipped.
                        if (!result.contains(it) && checkCanAdd(it, key)) {
                            result.add(it)
                        }
                    }
                    InvoiceListFragment.UNPAID -> {
                        if (it.status == Invoice.UNPAID && !result.contains(it) && checkCanAdd(it, key)) {
                            result.add(it)
                        }
                    }
                    InvoiceListFragment.PAID -> {
                        if (it.status == Invoice.PAID && !result.contains(it) && checkCanAdd(it, key)) {
                            result.add(it)
                        }
                    }
                    else -> {
                        // Any other type code filters like PAID and keeps paid invoices only.
                        if (it.status == Invoice.PAID  && !result.contains(it) && checkCanAdd(it, key)) {
                            result.add(it)
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Case-insensitive prefix match on clientName; a null or empty key accepts every invoice. A
     * null clientName counts as "", so only an empty key matches it. Example: key "ac" matches
     * "Acme" but not "Big Acme".
     */
    private fun checkCanAdd(item: Invoice, key: String?): Boolean {
        if (key.isNullOrEmpty()) return true
        val name = item.clientName?: ""
        return name.lowercase().startsWith(key.lowercase())
    }

    /**
     * With add = true the invoice is put at the front and becomes the selection; if the list is
     * still null the insert does nothing, but mSelectIndex still becomes 0 and the client is still
     * updated.
     */
    fun saveInvoice(invoice: Invoice, add: Boolean) {
        val index: Int = if (add) {
            mInvoices?.add(0, invoice)
            0
        } else {
            // For an update, the stored entry is found with equals and replaced in place; if it is
            // not found, the method returns before touching the selection or the client.
            val index = mInvoices?.indexOf(invoice)
            if (mInvoices.isNullOrEmpty() || index == null || index < 0) return
            if (index >= mInvoices!!.size) return

            mInvoices!![index] = invoice
            index
        }
        // The saved invoice becomes the current selection, so obtainSelectInvoice returns it next.
        mSelectIndex = index

        // 添加到 client 中
        ClientsHelper.addInvoiceToClient(invoice, add)
    }

    /**
     * Builds a new saved INVOICE record from the given one, with terms reset to CUSTOM, today's
     * date, a new invoiceId and a new number. Items, signature and photos go through CopyUtil, and
     * the id strings and path it returns are stored. Status and payment fields are not copied, so
     * they keep the values of a fresh Invoice().
     */
    fun makeInvoice(estimate: Invoice) {
        val invoice = Invoice()
        invoice.type = Invoice.INVOICE
        invoice.terms = InvoiceTerms.CUSTOM.desc

        // inv no
        invoice.invNo = AddInvoiceHelper.obtainInvoiceNo()
        // Called right after obtainInvoiceNo, as copyInvoice also does, so reading a number and
        // storing it happen together.
        AddInvoiceHelper.saveInvoiceNo()


        invoice.invoiceId = GenerateId.generateInvoiceId()

        // date
        invoice.date = TimeUtils.obtainCurrentDate()

        // amount
        invoice.amount = estimate.amount
        invoice.calAmount = estimate.calAmount
        // discount
        invoice.discountType = estimate.discountType
        invoice.discountNum = estimate.discountNum

        // tax
        invoice.taxType = estimate.taxType
        invoice.taxLabel = estimate.taxLabel
        invoice.taxRate = estimate.taxRate
        invoice.taxInclusive = estimate.taxInclusive
        // business basic info
        invoice.businessLogo = estimate.businessLogo
        invoice.businessName = estimate.businessName
        invoice.businessOwnerName = estimate.businessOwnerName
        invoice.businessNumber = estimate.businessNumber
        invoice.businessEmail = estimate.businessEmail
        invoice.businessPhone = estimate.businessPhone
        invoice.businessMobile = estimate.businessMobile
        invoice.businessWebsite = estimate.businessWebsite
        invoice.businessAddress1 = estimate.businessAddress1
        invoice.businessAddress2 = estimate.businessAddress2
        invoice.businessAddress3 = estimate.businessAddress3

        // 客户信息
        invoice.clientId = estimate.clientId
        invoice.clientName = estimate.clientName

        // items
        invoice.itemIds = CopyUtil.copyInvoiceItems(obtainInvoiceItems(estimate))

        // sign info
        invoice.signTime = estimate.signTime
        invoice.signPath = CopyUtil.copySignature(estimate.signPath)

        invoice.invoiceDate = estimate.invoiceDate
        invoice.invoiceDueOn = estimate.invoiceDueOn
        invoice.poNum = estimate.poNum
        invoice.photos = CopyUtil.copyPhotos(obtainInvoicePhotos(estimate))
        invoice.paypalEmail = estimate.paypalEmail
        invoice.checksPayable = estimate.checksPayable
        invoice.bankTransfer = estimate.bankTransfer
        invoice.paymentOther = estimate.paymentOther
        invoice.notes = estimate.notes

        // 保存
        invoice.save()

        // save() runs first so the record has its baseObjId before the cache and the client list
        // take it.
        saveInvoice(invoice, true)
        // 更新用户界面
        UpdateInvoiceEvent.post()

    }

    /**
     * 当前点击的 invoice
     */
    fun setSelectIndex(invoice: Invoice) {
        // indexOf yields -1 when the invoice is not in the list; obtainSelectInvoice then returns
        // a blank Invoice.
        if (mInvoices.isNullOrEmpty()) return
        mSelectIndex = mInvoices!!.indexOf(invoice)
    }

    /**
     * Never returns null: an unloaded list or an index out of range gives a new, unsaved
     * Invoice().
     */
    fun obtainSelectInvoice(): Invoice {
        if (mInvoices.isNullOrEmpty() ||
            mSelectIndex < 0 ||
            mSelectIndex >= mInvoices!!.size) return Invoice()

        return mInvoices!![mSelectIndex]
    }

    /**
     * Works only on invoices found in the cache; otherwise nothing is deleted. The main row and
     * the list entry go first, then the event and the client update, then the child rows named in
     * the "|"-joined id strings, the signature file and the PDF. Example: itemIds "12|15" deletes
     * InvoiceItem rows 12 and 15.
     */
    fun deleteInvoice(invoice: Invoice) {
        if (mInvoices.isNullOrEmpty()) return
        val index = mInvoices!!.indexOf(invoice)
        if (index < 0 || index >= mInvoices!!.size) return

        L.d(TAG, "deleteInvoice baseObjId: ${invoice.baseObjId}")

        // Deletes through the cached instance, which equals the argument but may be a different
        // object.
        mInvoices!![index].delete()
        mInvoices!!.removeAt(index)

        // 更新 UI
        UpdateInvoiceEvent.post()

        // update to client
        ClientsHelper.deleteInvoiceToClient(invoice)

        // 删除 object
        // 1. delete items
        invoice.itemIds?.split("|")?.forEach {
            LitePal.delete(InvoiceItem::class.java, StringUtils.formatStr2Long(it))
        }
        // 2. delete photos
        invoice.photos?.split("|")?.forEach {
            LitePal.delete(Photo::class.java, StringUtils.formatStr2Long(it))
        }
        // 3. payment record
        invoice.paymentRecord?.split("|")?.forEach {
            LitePal.delete(Payment::class.java, StringUtils.formatStr2Long(it))
        }

        // 删除 《sign file》
        val signPath = invoice.signPath
        if (!signPath.isNullOrEmpty()) FileUtils.deleteFile(signPath)

        // 删除 pdf 文件
        val filePath = FileUtils.obtainInvoicePDFPath(invoice.invoiceId)
        // The PDF path is derived from invoiceId, the same way copyInvoice finds the file to copy.
        FileUtils.deleteFile(filePath)
    }

    /**
     * 直接标记为 paid
     */
    fun makePaid(invoice: Invoice) {
        // 1. save payment
        (invoice.calAmount - invoice.paymentAmount).run {
            // 欠款
            if (this >= 0) {
                // Records the unpaid balance as one Payment. Example: calAmount 100.0 and
                // paymentAmount 30.0 give a Payment of 70.0; a balance of exactly 0 still creates
                // a Payment of 0, and a negative balance creates none.
                val payment = Payment()
                payment.amount = this
                payment.date = TimeUtils.obtainCurTimeMillis()
                payment.save()

                // 1.1 record id
                invoice.paymentRecord = if (invoice.paymentRecord.isNullOrEmpty()) {
                    // baseObjId is filled in by the save() above. Ids are joined with "|", so a
                    // record of "4" becomes "4|9".
                    payment.baseObjId.toString()
                } else {
                    "${invoice.paymentRecord}|${payment.baseObjId}"
                }
            }
        }

        // payment stamp
        invoice.paymentStamp = TimeUtils.obtainCurTimeMillis()
        // payment amount
        invoice.paymentAmount = invoice.calAmount

        // status: paid
        invoice.status = Invoice.PAID
        // update
        invoice.update(invoice.baseObjId)
        // update() writes the changed fields to the row with that id, then save() stores the
        // object again; the paid state is set in memory before either call.
        invoice.save()

        // 刷新列表
        UpdateInvoiceEvent.post()

    }

    /**
     * Undoes every payment, not only the one makePaid added: all Payment rows listed in
     * paymentRecord are deleted and the record is cleared.
     */
    fun makeUnpaid(invoice: Invoice) {
        invoice.paymentAmount = 0.00
        invoice.paymentStamp = 0
        // delete all payment record
        val ids = StringUtils.idsToList(invoice.paymentRecord)
        ids?.forEach {
            LitePal.delete(Payment::class.java, it)
        }
        invoice.paymentRecord = ""
        // status: unpaid
        invoice.status = Invoice.UNPAID

        // update
        invoice.update(invoice.baseObjId)
        invoice.save()

        // 刷新列表
        UpdateInvoiceEvent.post()
    }

    fun isEmptyInvoice(): Boolean {
        return mInvoices.isNullOrEmpty()
    }

    /**
     * Adds calAmount for each id that matches a cached invoice's baseObjId; ids that are missing
     * from the cache add nothing. Example: ["3","7"], with 3 cached at 40.0 and 7 not cached,
     * gives 40.0.
     */
    fun obtainTotalByInvoice(ids: List<String>?): Double {
        if (ids.isNullOrEmpty()) return 0.00
        var amount = 0.00
        ids.forEach {
            val invoiceId = StringUtils.formatStr2Long(it)
            obtainInvoiceById(invoiceId)?.run {
                amount += calAmount
            }
        }
        return amount
    }

    /**
     * Linear search of the cache; returns null when the list is unloaded or has no match.
     */
    private fun obtainInvoiceById(id: Long): Invoice? {
        mInvoices?.forEach {
            if (id == it.baseObjId) {
                return it
            }
        }
        return null
    }

    /**
     * Returns null when the invoice has no item ids; otherwise ids with no row are skipped, so the
     * list can be shorter than the id string.
     */
    fun obtainInvoiceItems(invoice: Invoice): List<InvoiceItem>? {
        val ids = invoice.itemIds
        if (ids.isNullOrEmpty()) return null

        val items = ArrayList<InvoiceItem>()
        val itemIds = StringUtils.idsToList(ids)
        itemIds?.forEach {
            LitePal.find(InvoiceItem::class.java, it)?.let { item ->
                items.add(item)
            }
        }

        return items
    }

    fun obtainInvoicePhotos(invoice: Invoice): List<Photo>? {
        val pIds = invoice.photos
        L.i("XXX", "pIds: $pIds")
        if (pIds.isNullOrEmpty()) return null

        val photos = ArrayList<Photo>()
        val ids = StringUtils.idsToList(pIds)
        ids?.forEach {
            LitePal.find(Photo::class.java, it)?.let { photo ->
                photos.add(photo)
            }
        }

        return photos
    }

    /**
     * 获取付款记录
     */
    fun obtainPayments(invoice: Invoice): List<Payment>? {
        // Reads the "|"-joined Payment ids that makePaid appends to and makeUnpaid clears.
        val pIds = invoice.paymentRecord
        if (pIds.isNullOrEmpty()) return null

        val payments = ArrayList<Payment>()
        val ids = StringUtils.idsToList(pIds)
        ids?.forEach {
            val payment = LitePal.find(Payment::class.java, it)
            payments.add(payment)
        }

        return payments
    }

    /**
     * 复制一份 invoice
     */
    fun copyInvoice(invoice: Invoice) {
        // Unlike makeInvoice, the copy keeps the source's date, terms, status and payment amounts,
        // and its payments are duplicated too. It gets a new invoiceId and number, bumps the
        // ConfigStorage count, goes to the front of the cache, and gets its own copy of the
        // source's PDF.
        val copyInvoice = Invoice()
        copyInvoice.invoiceId = GenerateId.generateInvoiceId()
        copyInvoice.type = Invoice.INVOICE
        copyInvoice.date = invoice.date
        // 2. set basic amount
        copyInvoice.amount = invoice.amount
        copyInvoice.calAmount = invoice.calAmount
        // 3. discount
        copyInvoice.discountType = invoice.discountType
        copyInvoice.discountNum = invoice.discountNum
        // 4. tax
        copyInvoice.taxType = invoice.taxType
        copyInvoice.taxLabel = invoice.taxLabel
        copyInvoice.taxRate = invoice.taxRate
        copyInvoice.taxInclusive = invoice.taxInclusive
        // status
        copyInvoice.status = invoice.status
        // payment
        copyInvoice.paymentStamp = invoice.paymentStamp
        copyInvoice.paymentAmount = invoice.paymentAmount
        val payments = obtainPayments(invoice)
        // paymentRecord is whatever id string CopyUtil.copyPayments returns for the source's
        // payments; a source with no record passes null.
        copyInvoice.paymentRecord = CopyUtil.copyPayments(payments)
        L.i(TAG, "payment record: ${copyInvoice.paymentRecord}")
        // business
        copyInvoice.businessLogo = invoice.businessLogo
        copyInvoice.businessName = invoice.businessName
        copyInvoice.businessOwnerName = invoice.businessOwnerName
        copyInvoice.businessNumber = invoice.businessNumber
        copyInvoice.businessEmail = invoice.businessEmail
        copyInvoice.businessPhone = invoice.businessPhone
        copyInvoice.businessMobile = invoice.businessMobile
        copyInvoice.businessWebsite = invoice.businessWebsite
        copyInvoice.businessAddress1 = invoice.businessAddress1
        copyInvoice.businessAddress2 = invoice.businessAddress2
        copyInvoice.businessAddress3 = invoice.businessAddress3

        // client
        copyInvoice.clientId = invoice.clientId
        copyInvoice.clientName = invoice.clientName

        // gen invoice item

        val items = obtainInvoiceItems(invoice)
        copyInvoice.itemIds = CopyUtil.copyInvoiceItems(items)
        L.i(TAG, "invoice items: ${copyInvoice.itemIds}")

        // sign info
        copyInvoice.signTime = invoice.signTime
        // gen signature
        copyInvoice.signPath = CopyUtil.copySignature(invoice.signPath)


        // inv num (重新获取一个新的，这里get -> store, 其它的都clone)
        // invno num 自增
        copyInvoice.invNo = AddInvoiceHelper.obtainInvoiceNo()
        // Only the invoice number is newly issued and stored; every other field is taken from the
        // source.
        AddInvoiceHelper.saveInvoiceNo()

        // bill dd
        copyInvoice.invoiceDate = invoice.invoiceDate
        // due on
        copyInvoice.terms = invoice.terms
        copyInvoice.invoiceDueOn = invoice.invoiceDueOn
        // po num
        copyInvoice.poNum = invoice.poNum
        // photo
        copyInvoice.photos = CopyUtil.copyPhotos(obtainInvoicePhotos(invoice))
        L.i(TAG, "photos: ${copyInvoice.photos}")

        // paypal
        copyInvoice.paypalEmail = invoice.paypalEmail
        // checks payable
        copyInvoice.checksPayable = invoice.checksPayable
        // bank transfer
        copyInvoice.bankTransfer = invoice.bankTransfer
        // other payment methods
        copyInvoice.paymentOther = invoice.paymentOther
        // notes
        copyInvoice.notes = invoice.notes

        // =============== save ===============
        copyInvoice.save()

        // store
        ConfigStorage.saveCreateInvNum()

        // 保存
        saveInvoice(copyInvoice, true)
        // 更新用户界面
        UpdateInvoiceEvent.post()

        // copy pdf
        val to = FileUtils.obtainInvoicePDFPath(copyInvoice.invoiceId)
        // The two paths differ only by invoiceId, so the copy's PDF goes to a file of its own.
        val from = FileUtils.obtainInvoicePDFPath(invoice.invoiceId)
        FileUtils.copyFile(from, to)
    }

    /**
     * Clears the list in place before dropping it, so anyone holding the list from
     * obtainAllInvoices sees it empty; the next obtainAllInvoice() loads it again.
     */
    fun recycler() {
        mInvoices?.clear()
        mInvoices = null
    }

}
