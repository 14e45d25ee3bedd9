/*
 * Keeps the draft payments and photos of the invoice being created or edited in process-wide
 * state, and turns that draft into saved LitePal rows. An edit screen fills the draft from a
 * stored invoice with obtainPayments(invoice) and obtainPhotos(invoice). The UI then changes the
 * draft through the add, update, delete and index setters. createInvoice writes it: each child
 * list is saved, rows whose ids dropped out of the invoice's "|"-separated id string are deleted,
 * and the new ids, totals and status are set on the invoice before it is saved. The object is a
 * singleton, so the draft outlives any one screen and must be reset with deleteTempData before
 * another invoice is loaded, or old entries carry over.
 */
package com.seldevo.invoice.helper

import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Payment
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.event.UpdateInvoiceEvent
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.GenerateId
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.commit
import com.seldevo.storage.get
import java.util.Calendar
import org.litepal.LitePal
import org.litepal.extension.saveAll

/**
 * The two draft lists stay null until first written, and every reader treats null the same as
 * empty.
 */
object AddInvoiceHelper {

    private const val TAG = "AddInvoiceHelper"

    /** 创建发票时保存的 支付记录 */
    private var mPayments: MutableList<Payment>? = null

    /** 编辑发票/支付记录 时，编辑的索引下标 */
    private var mEditPaymentIndex: Int = 0

    /** 保存发票时，发票所包含的图片 */
    private var mPhotos: MutableList<Photo>? = null

    /** 编辑发票时，编辑的图片索引下标 */
    private var mEditPhotoIndex = 0



    /**
     * 发票基本数据-发票编号，日期
     */
    fun obtainInvoiceDetails(): InvoiceDetails {
        // The number shown is the stored current one, not yet advanced; saveInvoiceNo moves it on
        // only once a new invoice is created.
        val invNo = obtainInvoiceNo()
        val date = TimeUtils.obtainCurTimeMillis()
        // A fresh draft starts due on receipt, with a due-on value of 0 and no PO number.
        return InvoiceDetails(invNo, date, InvoiceTerms.DUE_ON_RECEIPT, 0, null)
    }


    fun obtainInvoiceNo(): String {
        // An empty stored value falls back to the default first number.
        val invoiceNo = ConfigStorage::class.get { mInvoiceNo }
        return invoiceNo.ifEmpty { "INV0001" }
    }


    /** 保存 发票编号 */
    fun saveInvoiceNo() {
        // Advances the number just given to the new invoice, so the next obtainInvoiceNo call
        // returns the one after it.
        val nInvNo = analysisInvNo(obtainInvoiceNo())
        ConfigStorage::class.commit {
            mInvoiceNo = nInvNo
        }
    }

    // 发票编号 +1 并保留相同 "0" 的个数
    private fun analysisInvNo(invNo: String): String {
        var str = ""
        var num = ""

        // Digits collect in num and any other character flushes them into str, so only the
        // trailing run of digits is incremented; digits inside the prefix stay in str.
        for (c in invNo.toCharArray()) {
            if (StringUtils.isNumeric(c)) {
                num += c
            } else {
                str += num + c
                num = ""
            }
        }
        L.d(TAG, "str: $str, num: $num")
        val numsSize = num.length

        // With no trailing digits the count restarts at 10000, so "ABC" becomes "ABC10001". A
        // trailing digit run too long for a Long makes toLong throw.
        var numLong = if (num.isEmpty()) 10000L else num.toLong()
        num = "${++numLong}"
        val size = num.length

        // Left-padding back to the old width keeps the zeros: "INV0001" gives num "0001", which
        // becomes 2 and is padded to "INV0002". "INV0999" becomes "INV1000", and "INV9999" grows
        // to "INV10000" because nothing is trimmed.
        if (size < numsSize) {
            repeat(numsSize - size) {
                num = "0$num"
            }
        }

        L.d(TAG, "str: $str, num: $num")

        return "$str$num"
    }


    /** 发票 发票条款 */
    fun obtainTerms(): List<PickerItem> {
        // The order here is the order shown in the picker; obtainTerms(text) maps a chosen
        // description back to its term.
        val list = mutableListOf<PickerItem>()
        list.add(PickerItem(InvoiceTerms.NONE.desc))
        list.add(PickerItem(InvoiceTerms.CUSTOM.desc))
        list.add(PickerItem(InvoiceTerms.DUE_ON_RECEIPT.desc))
        list.add(PickerItem(InvoiceTerms.NEXT_15.desc))
        list.add(PickerItem(InvoiceTerms.NEXT_30.desc))
        list.add(PickerItem(InvoiceTerms.NEXT_60.desc))
        return list
    }


    fun obtainTerms(text: String?): InvoiceTerms =
        when (text) {
            InvoiceTerms.NONE.desc -> InvoiceTerms.NONE
            InvoiceTerms.CUSTOM.desc -> InvoiceTerms.CUSTOM
            InvoiceTerms.DUE_ON_RECEIPT.desc -> InvoiceTerms.DUE_ON_RECEIPT
            InvoiceTerms.NEXT_15.desc -> InvoiceTerms.NEXT_15
            InvoiceTerms.NEXT_30.desc -> InvoiceTerms.NEXT_30
            InvoiceTerms.NEXT_60.desc -> InvoiceTerms.NEXT_60
            else -> InvoiceTerms.NONE
        }


    /**
     * 保存发票时，新添加的照片
     */
    fun saveInvoicePhoto(photo: Photo) {
        // Appends to the draft, creating the list on first use; duplicates are not checked.
        if (mPhotos == null) {
            mPhotos = mutableListOf()
        }

        mPhotos!!.add(photo)
    }


    fun setSelectEditPhotoIndex(index: Int) { mEditPhotoIndex = index }


    fun obtainSelectEditPhoto(): Photo {
        // An index past the end, or no draft, yields a new empty Photo rather than an exception.
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) {
            return Photo()
        }
        return mPhotos!![mEditPhotoIndex]
    }


    /**
     * 编辑已添加的发票图片，
     */
    fun updateEditPhoto(photo: Photo) {
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) return
        // Writes the change to the database at once under the photo's existing id, before the
        // draft slot is replaced, rather than waiting for createInvoice.
        photo.update(photo.baseObjId)
        mPhotos!![mEditPhotoIndex] = photo
    }


    /** 删除 选中的图片 */
    fun deleteEditPhoto() {
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) return
        // The row is deleted from the database immediately and then dropped from the draft. The
        // index is left unchanged, so it now points at the following photo, or past the end if the
        // last one was removed.
        mPhotos!![mEditPhotoIndex].delete()
        mPhotos!!.removeAt(mEditPhotoIndex)
    }


    /**
     * With no draft, this returns a new empty list that is not kept, so adding to it does not
     * reach the draft; saveInvoicePhoto does.
     */
    fun obtainAllPhoto(): MutableList<Photo> = mPhotos ?: mutableListOf()

    // ----- 保存发票 支付记录 【所有的】

    /**
     * 保存发票时，新建的 支付记录
     */
    fun obtainPayments(): MutableList<Payment> {
        // Returns the live list, created on first call, so changes the caller makes are changes to
        // the draft.
        if (mPayments == null) {
            mPayments = mutableListOf()
        }

        return mPayments!!
    }


    /** 编辑 已添加的 支付记录，设置下标 */
    fun setEditPaymentIndex(index: Int) { mEditPaymentIndex = index }


    /** 从新建的发票中 编辑 支付记录 */
    fun updatePayment(payment: Payment) {
        // An index outside the list leaves the draft unchanged.
        if (mPayments.isNullOrEmpty() || mEditPaymentIndex < 0 || mEditPaymentIndex >= mPayments!!.size) {
            return
        }
        mPayments!![mEditPaymentIndex] = payment
    }


    /** 从新建的发票中 删除 编辑支付记录 */
    fun deletePayment(payment: Payment) {
        // Removes the first element equal to the argument, if any; nothing happens when no draft
        // exists.
        mPayments?.remove(payment)
    }

    fun deletePayment(position: Int) {
        // Unlike obtainPayment(position), there is no range check, so position must lie within the
        // list.
        mPayments?.removeAt(position)
    }

    /** 根据下标，选择编辑 */
    fun obtainPayment(position: Int): Payment? {
        // Returns null for no draft or an index out of range, e.g. position 2 of a two-payment
        // list.
        if (mPayments.isNullOrEmpty() || position < 0 || position >= mPayments!!.size) {
            return null
        }
        return mPayments!![position]
    }

    /** 获得新建的发票中，被编辑的的支付记录 */
    fun obtainPayment(): Payment? {
        if (mPayments.isNullOrEmpty() || mEditPaymentIndex < 0 || mEditPaymentIndex >= mPayments!!.size) {
            return null
        }
        return mPayments!![mEditPaymentIndex]
    }


    /**
     * 为新建的发票添加 支付记录
     */
    fun addPayment(payment: Payment) {
        // Inserting at index 0 keeps the newest-added payment first; obtainLastPaidDate,
        // obtainLastPaidTimeStamp and savePayments read element 0 as the latest.
        if (mPayments == null) {
            mPayments = mutableListOf()
        }
        mPayments!!.add(0, payment)
    }


    /** 发票是否已支付 */
    fun isPaid(): Boolean {
        // True as soon as any payment is held, whatever the amounts; the PAID status in
        // savePayments instead compares the sum with the invoice amount.
        return (mPayments?.size ?: 0) > 0
    }


    /** 此发票支付总额 */
    fun obtainPaidTotal(): Double {
        // Plain sum of the draft amounts, 0.0 when empty; e.g. payments of 60.0 and 40.0 give
        // 100.0.
        var total = 0.0
        mPayments?.forEach { payment ->
            total += payment.amount
        }
        L.v(TAG, "已支付总额：$total")
        return total
    }


    /**
     * 最后发票支付日期
     */
    fun obtainLastPaidDate(): String {
        if (mPayments.isNullOrEmpty()) return ""
        // Element 0 is the most recently added payment, not necessarily the one with the latest
        // date field.
        val date = mPayments!![0].date
        return TimeUtils.getFormatTimeStr2(date)
    }

    fun obtainLastPaidTimeStamp(): Long {
        // Returns 0 when no payment is held, matching the empty string from obtainLastPaidDate.
        if (mPayments.isNullOrEmpty()) return 0L
        return mPayments!![0].date
    }


    /**
     * 添加发票
     * @param invoice 发票
     */
    fun createInvoice(invoice: Invoice) {

        // 保存 支付记录
        savePayments(invoice)
        // 保存 发票图片
        savePhotos(invoice)

        // Payments and photos are saved just above, so their ids, totals and status are already on
        // the invoice when it is written. A baseObjId of zero or less means the invoice row has
        // never been saved.
        if (invoice.baseObjId <= 0) {
            // 新建
            invoice.invoiceId = GenerateId.generateInvoiceId()
            val cal = Calendar.getInstance()
            // Calendar.MONTH counts from 0, hence the +1 before today's year, month and day are
            // packed into an Int.
            invoice.date = TimeUtils.formatDate2Int(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)
            )
            // 保存编号
            saveInvoiceNo()
            ConfigStorage.saveCreateInvNum()
        } else {
            // An edited invoice keeps its id and gets a new one only if it was saved without one.
            if (invoice.invoiceId.isNullOrEmpty()) {
                invoice.invoiceId = GenerateId.generateInvoiceId()
            }
        }

        // Read before invoice.save(), which gives a new row its id, so the flag still tells
        // InvoiceHelper whether this was an insert.
        val isSave = invoice.baseObjId <= 0

        // 将数据保存到数据库
        invoice.save()

        InvoiceHelper.saveInvoice(invoice, isSave)

        // Listeners are told only after the invoice and its payments and photos are written.
        UpdateInvoiceEvent.post()
    }





    /**
     * 添加发票时保存支付记录
     * 如果是编辑时，删除已去掉的原支付记录，然后保存新的支付记录
     */
    fun savePayments(invoice: Invoice) {
        // These are the ids from the last save; they are used to find rows the user removed.
        val oldPs = invoice.paymentRecord // 编辑时原始数据
        val oldPsLs: MutableList<String>? =
            if (oldPs.isNullOrEmpty()) null else oldPs.split("|").toMutableList()

        // An empty draft deletes every previously linked payment and resets the invoice to unpaid
        // with no record.
        if (mPayments.isNullOrEmpty()) {
            if (oldPsLs != null) {
                for (id in oldPsLs) {
                    LitePal.delete(Payment::class.java, StringUtils.formatStr2Long(id))
                }
            }

            invoice.paymentRecord = ""
            invoice.paymentAmount = 0.0
            invoice.status = Invoice.UNPAID
        } else {
            // saveAll gives new payments their ids, so baseObjId is read only after it.
            mPayments!!.saveAll()
            val idLs = mutableListOf<String>()
            var paymentAmount = 0.0
            for (payment in mPayments!!) {
                idLs.add("${payment.baseObjId}")
                paymentAmount += payment.amount
            }
            // 如果原始数据中不包含在新的id中则删除，需要删除去掉的部分
            if (oldPsLs != null) {
                for (id in oldPsLs) {
                    // Comparison is on id strings; an old id missing from the new list marks a
                    // payment removed in this edit.
                    if (!idLs.contains(id)) {
                        LitePal.delete(Payment::class.java, StringUtils.formatStr2Long(id))
                    }
                }
            }

            invoice.paymentRecord = StringUtils.formatIds(idLs)

            invoice.paymentAmount = paymentAmount

            // 状态码：支付总额达到发票金额时为 PAID，否则为 UNPAID
            if (paymentAmount >= invoice.calAmount) {
                // With calAmount 100.0, payments of 60.0 and 40.0 reach it and mark PAID, while
                // 60.0 alone stays UNPAID.
                invoice.status = Invoice.PAID
            } else {
                invoice.status = Invoice.UNPAID
            }
            // Stores the date of element 0, the newest-added payment, as the invoice's payment
            // time.
            invoice.paymentStamp = if (mPayments.isNullOrEmpty()) 0L else mPayments!![0].date
        }


    }


    /** 保存条目Items 的 Id */
    fun saveItems(invoice: Invoice, items: MutableList<InvoiceItem>?) {
        // Follows the same steps as savePayments, but the items come from the argument rather than
        // held state, and no totals are derived.
        val oldItem = invoice.itemIds // 编辑时原始数据
        val oldItemLs: MutableList<String>? =
            if (oldItem.isNullOrEmpty()) null else oldItem.split("|").toMutableList()

        if (items.isNullOrEmpty()) {
            if (oldItemLs != null) {
                for (id in oldItemLs) {
                    LitePal.delete(InvoiceItem::class.java, StringUtils.formatStr2Long(id))
                }
            }

            invoice.itemIds = ""
        } else {
            // Saving first gives new items their ids before they are collected.
            items.saveAll()
            val idLs = mutableListOf<String>()
            for (item in items) {
                idLs.add("${item.baseObjId}")
            }

            // 如果原始数据中不包含在新的id中则删除，需要删除去掉的部分
            if (oldItemLs != null) {
                for (id in oldItemLs) {
                    if (!idLs.contains(id)) {
                        LitePal.delete(InvoiceItem::class.java, StringUtils.formatStr2Long(id))
                    }
                }
            }

            invoice.itemIds = StringUtils.formatIds(idLs)
        }
    }


    /**
     * 添加发票时保存了 发票图片
     * 如果是编辑时，删除已去掉的原图片，然后保存新添加的图片
     */
    private fun savePhotos(invoice: Invoice) {
        // Photos follow the same save-then-prune steps as payments, without totals.
        val oldPStr = invoice.photos // 编辑时原始数据
        val oldPs: MutableList<String>? =
            if (oldPStr.isNullOrEmpty()) null else oldPStr.split("|").toMutableList()

        if (mPhotos.isNullOrEmpty()) {

            if (oldPs != null) {
                for (id in oldPs) {
                    LitePal.delete(Photo::class.java, StringUtils.formatStr2Long(id))
                }
            }
            invoice.photos = ""
        } else {
            mPhotos!!.saveAll()
            val idLs = mutableListOf<String>()
            for (photo in mPhotos!!) {
                idLs.add("${photo.baseObjId}")
            }

            // 将已删除的发票图片删除
            if (oldPs != null) {
                for (id in oldPs) {
                    if (!idLs.contains(id)) {
                        LitePal.delete(Photo::class.java, StringUtils.formatStr2Long(id))
                    }
                }
            }

            invoice.photos = StringUtils.formatIds(idLs)
        }
    }


    /** 将发票中的 商家基本数据 获取并转化 */
    fun obtainBusiness(invoice: Invoice): Business {
        // Every null field becomes an empty string, so the Business value holds no nulls.
        return Business(
            invoice.businessLogo ?: "",
            invoice.businessName ?: "",
            invoice.businessOwnerName ?: "",
            invoice.businessNumber ?: "",
            invoice.businessEmail ?: "",
            invoice.businessPhone ?: "",
            invoice.businessMobile ?: "",
            invoice.businessWebsite ?: "",
            invoice.businessAddress1 ?: "",
            invoice.businessAddress2 ?: "",
            invoice.businessAddress3 ?: ""
        )
    }


    /** 查询 发票详情 */
    fun obtainInvoiceDetails(invoice: Invoice): InvoiceDetails {
        // An invoice saved without a number shows the current stored number instead.
        val invNo = invoice.invNo ?: obtainInvoiceNo()
        val date = invoice.invoiceDate
        val dueOn = invoice.invoiceDueOn
        // A stored terms text that matches no description reads as NONE.
        val terms = obtainTerms(invoice.terms)
        val poNum = invoice.poNum

        return InvoiceDetails(invNo, date, terms, dueOn, poNum)
    }


    /**
     * 获取发票中的客户信息-客户的Id
     * 此处也应给客户选择中的索引赋值
     */
    fun obtainClient(invoice: Invoice): Client? {
        val clientId = invoice.clientId

        // A null, zero or negative id means no client. A found client is also marked as the
        // selected one in ClientsHelper.
        if (clientId != null && clientId > 0) {
            val client = ClientsHelper.obtainClientById(clientId)
            if (client != null) {
                ClientsHelper.setSelectIndex(client)
            }
            return client
        }
        return null
    }


    /**
     * 获取发票中的Item
     */
    fun obtainItems(invoice: Invoice): MutableList<InvoiceItem>? {
        val iStr = invoice.itemIds
        // Returns null rather than an empty list when no ids are stored. Ids without a row are
        // skipped, and a non-numeric id makes toLong throw.
        if (iStr.isNullOrEmpty()) return null

        val itemLs = mutableListOf<InvoiceItem>()
        val itemIds = iStr.split("|")
        for (itemId in itemIds) {
            val item = LitePal.find(InvoiceItem::class.java, itemId.toLong())
            if (item != null) itemLs.add(item)
        }

        return itemLs
    }


    /**
     * 获取发票中的支付记录
     */
    fun obtainPayments(invoice: Invoice) {
        // Both a null and an empty record leave the draft as it is.
        val pStr = invoice.paymentRecord ?: return

        if (pStr.isNullOrEmpty()) return

        val ps: MutableList<String> = pStr.split("|").toMutableList()

        // Each found payment goes through addPayment, which inserts at index 0, so the stored order
        // (newest first, as savePayments writes it) is walked from its end to keep it in memory.
        // Entries are added to whatever list is already held; ids with no row are skipped, and a
        // non-numeric id makes toLong throw.
        for (p in ps.asReversed()) {
            val payment = LitePal.find(Payment::class.java, p.toLong())

            if (payment != null) {
                addPayment(payment)
            }
        }

    }


    /**
     * 获取发票中的支付信息
     */
    fun obtainPaymentInstructions(invoice: Invoice): PaymentInstructions {
        // Copies the four payment-instruction fields as they are, nulls included.
        val instructions = PaymentInstructions()

        instructions.mPaypalEmail = invoice.paypalEmail
        instructions.mPaymentOther = invoice.paymentOther
        instructions.mBankTransfer = invoice.bankTransfer
        instructions.mChecksPayable = invoice.checksPayable

        return instructions
    }


    /**
     * 获取发票中关联的图片
     */
    fun obtainPhotos(invoice: Invoice) {
        val pIds = invoice.photos
        if (pIds.isNullOrEmpty()) return
        L.i(TAG, "pIds: $pIds")
        // Photos are appended in stored order through saveInvoicePhoto, onto whatever draft
        // already exists; ids with no row are skipped.
        val pIdsLs = StringUtils.idsToList(pIds) ?: return

        for (pid in pIdsLs) {
            val photo = LitePal.find(Photo::class.java, pid)
            if (photo != null) {
                saveInvoicePhoto(photo)
            }
        }

    }


    fun deleteTempData() {
        // Clearing before dropping the reference also empties any list already handed out by
        // obtainPayments() or obtainAllPhoto, so screens still holding one see no stale entries.
        mPayments?.clear()
        mPayments = null
        mEditPaymentIndex = 0
        mPhotos?.clear()
        mPhotos = null
        mEditPhotoIndex = 0
    }

}
