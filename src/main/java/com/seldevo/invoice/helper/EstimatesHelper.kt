/*
 * Keeps an in-memory list of estimates, read from the database through LitePal, and serves
 * filtered views, selection, deletion, saving and copying from that list. obtainAllEstimate fills
 * the cache in the background, and queryEstimate, setSelectIndex and deleteEstimate do nothing
 * useful until it holds entries. Selection is kept as a position in the cache: setSelectIndex
 * stores it and obtainSelectEstimate reads it. Changes to the list are announced with
 * UpdateEstimateEvent so screens can refresh.
 */
package com.seldevo.invoice.helper

import com.seldevo.invoice.GlobalApp
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.utils.CopyUtil
import com.seldevo.invoice.utils.FileUtils
import com.seldevo.invoice.utils.GenerateId
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.storage.ConfigStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal

/**
 * Its state, mEstimates and mSelectIndex, is shared by every caller of this object.
 */
object EstimatesHelper {

    private const val TAG = "EstimatesHelper"

    // 报价单列表的筛选类型
    private const val ESTIMATE_LIST_TYPE_ALL = 273
    private const val ESTIMATE_LIST_TYPE_PENDING = 546
    private const val ESTIMATE_LIST_TYPE_DONE = 819

    /**
     * This is a position in mEstimates, not a reference to an Invoice. It starts at 0, becomes -1
     * when setSelectIndex gets an invoice that is not cached, and is not shifted when saveEstimate
     * inserts at 0 or deleteEstimate removes an entry.
     */
    private var mSelectIndex = 0

    // 所有的报价单的列表
    internal var mEstimates: MutableList<Invoice>? = null

    /**
     * Returns at once; callers that need the data must wait for UpdateEstimateEvent or call again
     * later.
     */
    fun obtainAllEstimate() {
        CoroutineScope(Dispatchers.IO).launch {
            // Loads only when the cache is null or empty, so an empty result is queried again on
            // every call. The query runs on the IO dispatcher and the cache is set on the main
            // thread, where the screens read and change it, so mEstimates can still be null right
            // after this returns.
            val estimates = if (mEstimates == null || mEstimates.isNullOrEmpty()) LitePal.where("type=?",
                    "3003")
                    .find(Invoice::class.java) else null
            withContext(Dispatchers.Main) {
                // The emptiness check is repeated on the main thread, so entries added through
                // saveEstimate while the query ran are not replaced by the query result.
                if (estimates != null && mEstimates.isNullOrEmpty()) {
                    mEstimates = estimates
                    // The list is reversed. saveEstimate inserts new estimates at index 0, so both
                    // keep the same end for new entries.
                    mEstimates?.reverse()

                    if (GlobalApp.DEBUG) {
                        L.d(TAG, "=========================== estimate info start ===========================")
                        mEstimates?.let {
                            it.forEach { estimate ->
                                L.i(TAG, "id: ${estimate.baseObjId}; $estimate")
                            }
                        }
                        L.d(TAG, "=========================== estimate info end ===========================")
                    }
                }

                // Leaves a non-null list after every load, which saveEstimate(add = true) needs,
                // since it does nothing on a null cache.
                if (mEstimates == null) {
                    mEstimates = mutableListOf()
                }
            }
        }
    }

    /**
     * Returns the live cache itself, not a copy, so a caller's changes to it change what every
     * other method here sees. It is null until the first load finishes.
     */
    fun obtainAllEstimates() : MutableList<Invoice>? {
        return mEstimates
    }

    fun obtainAllEstimate(beginDate: Int, endDate: Int, searchKey: String?): MutableList<Invoice>? {
        return queryEstimate(beginDate, endDate, ESTIMATE_LIST_TYPE_ALL, searchKey)
    }

    fun obtainPendingEstimate(beginDate: Int, endDate: Int, searchKey: String?): MutableList<Invoice>? {
        return queryEstimate(beginDate, endDate, ESTIMATE_LIST_TYPE_PENDING, searchKey)
    }

    fun obtainDoneEstimate(beginDate: Int, endDate: Int, searchKey: String?): MutableList<Invoice>? {
        return queryEstimate(beginDate, endDate, ESTIMATE_LIST_TYPE_DONE, searchKey)
    }

    /**
     * Returns null rather than an empty list when the cache is empty. Matches keep cache order,
     * newest first. The date range is inclusive: with beginDate 5 and endDate 10, dates 5 and 10
     * pass and 11 does not.
     */
    private fun queryEstimate(beginDate: Int, endDate: Int, type: Int, searchKey: String?): MutableList<Invoice>? {
        if (mEstimates == null || mEstimates.isNullOrEmpty()) {
            return null
        }

        val result: MutableList<Invoice> = mutableListOf()
        mEstimates?.let {
            it.forEach { estimate ->
                if (estimate.date in beginDate..endDate) {
                    when (type) {
                        ESTIMATE_LIST_TYPE_PENDING -> {
                            // Only estStatus PENDING counts as pending.
                            if (estimate.estStatus == Invoice.PENDING &&
                                    !result.contains(estimate) &&
                                    checkCanAdd(estimate, searchKey)) {
                                result.add(estimate)
                            }
                        }
                        ESTIMATE_LIST_TYPE_ALL -> {
                            // result.contains relies on Invoice equality, so an entry equal to one
                            // already added is skipped.
                            if (!result.contains(estimate) &&
                                    checkCanAdd(estimate, searchKey)) {
                                result.add(estimate)
                            }
                        }
                        else -> {
                            // Every status other than PENDING is treated as done, and any unknown
                            // filter type also ends up here.
                            if (estimate.estStatus != Invoice.PENDING &&
                                    !result.contains(estimate) &&
                                    checkCanAdd(estimate, searchKey)) {
                                result.add(estimate)
                            }
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Case-insensitive prefix match on the client name only. For example, key "Jo" matches "john
     * smith" but not "Mary Jones". A null client name is compared as "", so it fails any non-empty
     * key.
     */
    private fun checkCanAdd(invoice: Invoice, searchKey: String?) : Boolean {
        if (searchKey.isNullOrEmpty()) {
            return true
        }

        val clientName = (invoice.clientName ?: "").lowercase()
        return clientName.startsWith(searchKey.lowercase())
    }

    fun setSelectIndex(invoice: Invoice) {
        if (mEstimates != null && !mEstimates.isNullOrEmpty()) {
            // indexOf gives -1 for an invoice not in the cache, and obtainSelectEstimate then
            // falls back.
            mSelectIndex = mEstimates!!.indexOf(invoice)
        }
    }

    /**
     * Never returns null. When nothing valid is selected it returns a new, unsaved Invoice typed
     * as an estimate.
     */
    fun obtainSelectEstimate() : Invoice {
        if (mEstimates == null || mEstimates.isNullOrEmpty() ||
                mSelectIndex < 0 || mSelectIndex >= mEstimates!!.size) {
            return Invoice().apply {
                type = Invoice.ESTIMATES
            }
        }

        return mEstimates!![mSelectIndex]
    }

    /**
     * Acts only if the estimate is in the cache, so an uncached estimate is left in the database.
     * The record and the cache entry are removed and the event is posted first, and only then are
     * the linked items, photos, signature and PDF removed.
     */
    fun deleteEstimate(estimate: Invoice) {
        if (mEstimates == null || mEstimates.isNullOrEmpty()) {
            return
        }

        val index = mEstimates!!.indexOf(estimate)
        if (index < 0 || index >= mEstimates!!.size) {
            return
        }

        L.d(TAG, "deleteInvoice baseObjId: ${estimate.baseObjId}")

        // 报价单的所有信息删除
        mEstimates?.get(index)?.delete()
        mEstimates?.removeAt(index)
        UpdateEstimateEvent.post()

        // 报价单中的 item 删除
        val invoiceItems = estimate.itemIds?.split("|")
        if (!invoiceItems.isNullOrEmpty()) {
            invoiceItems.toMutableList().forEach {
                LitePal.delete(
                        InvoiceItem::class.java,
                        StringUtils.formatStr2Long(it))
            }
        }

        // 报价单中包含的照片删除掉
        val photoList = estimate.photos?.split("|")
        if (!photoList.isNullOrEmpty()) {
            photoList.toMutableList().forEach {
                LitePal.delete(Photo::class.java,
                        StringUtils.formatStr2Long(it))
            }
        }

        // 删除报价单的签名文件
        val signPath = estimate.signPath
        if (!signPath.isNullOrEmpty()) {
            FileUtils.deleteFile(signPath)
        }

        // 删除报价单的 PDF 文件
        FileUtils.deleteFile(
                FileUtils.obtainInvoicePDFPath(estimate.invoiceId))
    }

    fun isEmptyEstimate() : Boolean {
        return mEstimates == null || mEstimates.isNullOrEmpty() ||
                mEstimates!!.size <= 0
    }

    /**
     * Changes the cache only and never writes to the database, so the caller must save the
     * estimate itself. With add, the estimate is put at index 0 to match the newest-first order of
     * the loaded list, and a null cache drops it. Otherwise it replaces the entry found by
     * indexOf, and nothing happens if no entry is found.
     */
    fun saveEstimate(estimate: Invoice, add : Boolean) {
        if (add) {
            mEstimates?.add(0, estimate)
        } else {
            val index = mEstimates?.indexOf(estimate)
            if (mEstimates != null && index != null && index >= 0 && index < mEstimates!!.size) {
                mEstimates!![index] = estimate
            }
        }
    }

    fun makeInvoice(estimate: Invoice) {
        ConfigStorage.saveEstToInvNum()
        // The event is posted before InvoiceHelper.makeInvoice runs, so listeners may refresh
        // before the conversion is done.
        UpdateEstimateEvent.post()

        InvoiceHelper.makeInvoice(estimate)
    }

    /**
     * Builds a new estimate with a fresh invoiceId and estimate number. Fields not assigned here
     * keep the defaults of a new Invoice. Items, photos and the signature go through CopyUtil
     * instead of being assigned directly.
     */
    fun copyEstimate(invoice: Invoice) {
        val copyEstimate = Invoice().apply {
            this.invoiceId = GenerateId.generateInvoiceId()
            this.type = Invoice.ESTIMATES
            this.date = invoice.date
            this.amount = invoice.amount
            this.calAmount = invoice.calAmount
            this.discountType = invoice.discountType
            this.discountNum = invoice.discountNum
            this.taxType = invoice.taxType
            this.taxLabel = invoice.taxLabel
            this.taxRate = invoice.taxRate
            this.taxInclusive = invoice.taxInclusive
            this.estStatus = invoice.estStatus
            this.businessLogo = invoice.businessLogo
            this.businessName = invoice.businessName
            this.businessOwnerName = invoice.businessOwnerName
            this.businessNumber = invoice.businessNumber
            this.businessEmail = invoice.businessEmail
            this.businessPhone = invoice.businessPhone
            this.businessMobile = invoice.businessMobile
            this.businessWebsite = invoice.businessWebsite
            this.businessAddress1 = invoice.businessAddress1
            this.businessAddress2 = invoice.businessAddress2
            this.businessAddress3 = invoice.businessAddress3
            this.clientId = invoice.clientId
            this.clientName = invoice.clientName
            val invoiceItems = InvoiceHelper.obtainInvoiceItems(invoice)
            this.itemIds = CopyUtil.copyInvoiceItems(invoiceItems)
            L.i(TAG, "invoice items: $itemIds")
            this.signTime = invoice.signTime
            this.signPath = CopyUtil.copySignature(invoice.signPath)
            // Reads the next estimate number, then calls saveEstimateNo, so the copy uses the
            // number before it is saved.
            this.invNo = AddEstimatesHelper.obtainEstimateNo()
            AddEstimatesHelper.saveEstimateNo()
            this.invoiceDate = invoice.invoiceDate
            this.terms = invoice.terms
            this.invoiceDueOn = invoice.invoiceDueOn
            this.poNum = invoice.poNum
            val photos = InvoiceHelper.obtainInvoicePhotos(invoice)
            this.photos = CopyUtil.copyPhotos(photos)
            L.i(TAG, "photos: ${this.photos}")
            this.notes = invoice.notes
            // The copy is written to the database inside apply, before it is added to the cache
            // and the event is posted.
            save()
        }
        ConfigStorage.saveCreateEstNum()

        saveEstimate(copyEstimate, true)
        UpdateEstimateEvent.post()

        // 更新完成数据之后需要将数据的 PDF 文件复制一份
        val copyPdfPath = FileUtils.obtainInvoicePDFPath(copyEstimate.invoiceId)
        val originPdfPath = FileUtils.obtainInvoicePDFPath(invoice.invoiceId)
        FileUtils.copyFile(originPdfPath, copyPdfPath)
    }
}
