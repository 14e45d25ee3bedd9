/*
 * Keeps the photo list of the estimate being edited and saves estimates, with their items and
 * photos, through LitePal. Photos from saveInvoicePhoto or obtainPhotos go into one shared list
 * with a selected edit index. createEstimate writes that list through savePhotos before it saves
 * the estimate, and deleteTempData empties it so the next estimate starts blank. Items and photos
 * are linked to an estimate as '|'-separated row ids, and each save deletes rows whose ids are no
 * longer listed. A new estimate also moves the stored estimate number on by one.
 */
package com.seldevo.invoice.helper

import android.content.Context
import com.seldevo.invoice.R
import com.seldevo.invoice.db.Client
import com.seldevo.invoice.db.Invoice
import com.seldevo.invoice.db.InvoiceItem
import com.seldevo.invoice.db.Photo
import com.seldevo.invoice.event.UpdateEstimateEvent
import com.seldevo.invoice.model.Business
import com.seldevo.invoice.model.EstStatus
import com.seldevo.invoice.model.InvoiceDetails
import com.seldevo.invoice.model.PickerItem
import com.seldevo.invoice.utils.GenerateId
import com.seldevo.invoice.utils.L
import com.seldevo.invoice.utils.StringUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.InvoiceTerms
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.commit
import com.seldevo.storage.get
import org.litepal.LitePal
import org.litepal.extension.saveAll
import java.util.ArrayList
import java.util.Calendar

object AddEstimatesHelper {

    private const val TAG = "AddEstimatesHelper"

    /**
     * Stays null until the first photo is added and is set back to null by deleteTempData; every
     * photo method here treats null and empty the same way.
     */
    private var mPhotos: MutableList<Photo>? = null

    /**
     * Position in mPhotos that the edit-photo methods act on. The methods below only check it
     * against the upper bound.
     */
    private var mEditPhotoIndex = 0

    fun saveInvoicePhoto(photo: Photo) {
        if (null == mPhotos) {
            mPhotos = ArrayList()
        }
        mPhotos?.add(photo)
    }

    fun setSelectEditPhotoIndex(index: Int) {
        mEditPhotoIndex = index
    }

    /**
     * An index past the end, or an empty list, gives a new blank Photo instead of throwing.
     */
    fun obtainSelectEditPhoto(): Photo {
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) {
            return Photo()
        }
        return mPhotos!![mEditPhotoIndex]
    }

    fun updateEditPhoto(photo: Photo) {
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) {
            return
        }
        // Writes the changed row to the database under its existing id first, then puts the object
        // into the list slot so that a later savePhotos sees it.
        photo.update(photo.baseObjId)
        mPhotos!![mEditPhotoIndex] = photo
    }

    fun deleteEditPhoto() {
        if (mPhotos.isNullOrEmpty() || mEditPhotoIndex >= mPhotos!!.size) {
            return
        }
        // Deletes the database row before removing the list entry; the edit index is left as it is
        // and may now point at the next photo or past the end.
        mPhotos!![mEditPhotoIndex].delete()
        mPhotos?.removeAt(mEditPhotoIndex)
    }

    fun obtainAllPhoto(): List<Photo> {
        // Returns the shared list itself, not a copy, when one exists.
        return mPhotos ?: ArrayList()
    }

    fun obtainEstimateDetails(): InvoiceDetails {
        return InvoiceDetails(obtainEstimateNo(), TimeUtils.obtainCurTimeMillis(),
            InvoiceTerms.DUE_ON_RECEIPT, TimeUtils.obtainCurTimeMillis(), null)
    }

    fun obtainEstimateStatus(): EstStatus {
        return EstStatus(Invoice.PENDING, TimeUtils.obtainCurTimeMillis(), null)
    }

    fun obtainEstimateNo(): String {
        // An empty stored value means no number has been saved yet, so the default "EST0001" is
        // used.
        val no = ConfigStorage::class.get { mEstimateNo }
        return if (no.isEmpty()) {
            "EST0001"
        } else {
            no
        }
    }

    /**
     * Stores the number the next estimate will get; createEstimate calls this only for new
     * estimates.
     */
    fun saveEstimateNo() {
        val no = analysisInvNo(obtainEstimateNo())
        ConfigStorage::class.commit { mEstimateNo = no }
    }

    /**
     * Splits the number into a prefix and its last run of digit characters, adds one to those
     * digits and keeps their width by padding with zeros. For "EST0001" the prefix is "EST" and
     * num is "0001", and 1+1 gives "2", padded to "0002", so the result is "EST0002".
     */
    private fun analysisInvNo(invNo: String): String {
        var str = ""
        var num = ""
        invNo.toCharArray().forEach {
            if (StringUtils.isNumeric(it)) {
                num += it
            } else {
                // A non-digit ends a digit run, so digits in the middle stay in the prefix: "A12B"
                // gives str "A12B" and an empty num.
                str += num
                str += it
                num = ""
            }
        }
        L.d(TAG, "str: $str, num: $num")
        val vBit = num.length
        // With no trailing digits the count starts from 10000, so "EST" becomes "EST10001". The
        // result is only padded, never cut, so "EST9999" becomes "EST10000".
        var value = ((if (num.isEmpty()) 10000L else num.toLong()) + 1L).toString()
        val currentBit = value.length
        if (currentBit < vBit) {
            val bit = vBit - currentBit
            for (n in 1..bit) {
                value = "0$value"
            }
        }
        L.d(TAG, "str: $str, num: $value")
        return str + value
    }

    /**
     * Codes other than ACCEPTED, REJECTED and CLOSED show as Pending.
     */
    fun obtainStatusStr(context: Context, status: Int): String {
        return when (status) {
            Invoice.ACCEPTED -> {
                context.getString(R.string.Accepted)
            }
            Invoice.REJECTED -> {
                context.getString(R.string.Rejected)
            }
            Invoice.CLOSED -> {
                context.getString(R.string.Closed)
            }
            else -> {
                context.getString(R.string.Pending)
            }
        }
    }

    /**
     * Syncs the estimate's item rows with the given list. With old ids "3|5" and new items saved
     * as 3 and 7, row 5 is deleted and itemIds becomes the formatted list of 3 and 7.
     */
    fun saveItems(estimate: Invoice, items: List<InvoiceItem>?) {
        val ids = estimate.itemIds
        var invoiceIds: ArrayList<String>? = null
        if (!ids.isNullOrEmpty()) {
            invoiceIds = ArrayList()
            ids.split("|").forEach {
                invoiceIds.add(it)
            }
        }
        // A null or empty list deletes every row the estimate linked to and clears the link
        // string.
        if (items.isNullOrEmpty()) {
            invoiceIds?.forEach {
                LitePal.delete(InvoiceItem::class.java, StringUtils.formatStr2Long(it))
            }
            estimate.itemIds = ""
        } else {
            // Saving first gives new items their baseObjId, which the id list below needs.
            items.saveAll()
            val newItemIds = ArrayList<String>()
            items.forEach {
                newItemIds.add(it.baseObjId.toString())
            }
            invoiceIds?.forEach {
                if (!newItemIds.contains(it)) {
                    LitePal.delete(InvoiceItem::class.java, StringUtils.formatStr2Long(it))
                }
            }
            estimate.itemIds = StringUtils.formatIds(newItemIds)
        }
    }

    /**
     * Applies the same sync as saveItems to photo rows, but takes the photos from the shared
     * mPhotos list instead of a parameter.
     */
    private fun savePhotos(estimate: Invoice) {
        val ids = estimate.photos
        var invoiceIds: ArrayList<String>? = null
        if (!ids.isNullOrEmpty()) {
            invoiceIds = ArrayList()
            ids.split("|").forEach {
                invoiceIds.add(it)
            }
        }
        if (mPhotos.isNullOrEmpty()) {
            invoiceIds?.forEach {
                LitePal.delete(Photo::class.java, StringUtils.formatStr2Long(it))
            }
            estimate.photos = ""
        } else {
            mPhotos!!.saveAll()
            val newItemIds = ArrayList<String>()
            mPhotos!!.forEach {
                newItemIds.add(it.baseObjId.toString())
            }
            invoiceIds?.forEach {
                if (!newItemIds.contains(it)) {
                    LitePal.delete(Photo::class.java, StringUtils.formatStr2Long(it))
                }
            }
            estimate.photos = StringUtils.formatIds(newItemIds)
        }
    }

    fun createEstimate(estimate: Invoice) {
        // Must run before estimate.save() so that the new photo id string is written with the
        // estimate.
        savePhotos(estimate)
        // A baseObjId of zero or less means LitePal has not stored this estimate yet.
        val newCreate = if (estimate.baseObjId <= 0) {
            val invoiceId = GenerateId.generateInvoiceId()
            estimate.invoiceId = invoiceId
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so one is added to get the month number of the
            // calendar.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            estimate.date = TimeUtils.formatDate2Int(year, month, day)
            // Both counters move on only when a new estimate is created, never on an edit.
            saveEstimateNo()
            ConfigStorage.saveCreateEstNum()
            true
        } else {
            if (estimate.invoiceId.isNullOrEmpty()) {
                estimate.invoiceId = GenerateId.generateInvoiceId()
            }
            false
        }
        estimate.save()
        // The newCreate flag tells EstimatesHelper whether this was a first save; listeners learn
        // of the change through the event posted after it.
        EstimatesHelper.saveEstimate(estimate, newCreate)
        UpdateEstimateEvent.post()
    }

    fun obtainBusiness(estimate: Invoice): Business {
        // A null business field becomes an empty string.
        return Business(estimate.businessLogo ?: "", estimate.businessName ?: "", estimate.businessOwnerName ?: "",
            estimate.businessNumber ?: "", estimate.businessEmail ?: "", estimate.businessPhone ?: "",
            estimate.businessMobile ?: "", estimate.businessWebsite ?: "", estimate.businessAddress1 ?: "",
            estimate.businessAddress2 ?: "", estimate.businessAddress3 ?: "")
    }

    fun obtainDetails(estimate: Invoice): InvoiceDetails {
        // An estimate without its own number shows the next number from config. Its terms are
        // always NONE.
        return InvoiceDetails(estimate.invNo ?: obtainEstimateNo(), estimate.invoiceDate, InvoiceTerms.NONE,
            estimate.invoiceDueOn, estimate.poNum)
    }

    fun obtainStatus(invoice: Invoice): EstStatus {
        return EstStatus(invoice.estStatus, invoice.estAccepted, invoice.estAcceptedBy)
    }

    /**
     * The order here matches the codes ACCEPTED, REJECTED, CLOSED and PENDING.
     */
    fun obtainStatus(context: Context): List<PickerItem> {
        val result = ArrayList<PickerItem>()
        result.add(PickerItem(context.getString(R.string.Accepted)))
        result.add(PickerItem(context.getString(R.string.Rejected)))
        result.add(PickerItem(context.getString(R.string.Closed)))
        result.add(PickerItem(context.getString(R.string.Pending)))
        return result
    }

    /**
     * Matches against localized strings, so the codes follow the current locale's text. Unknown
     * text maps to PENDING.
     */
    fun obtainStatus(context: Context, status: String): Int {
        return when (status) {
            context.getString(R.string.Accepted) -> Invoice.ACCEPTED
            context.getString(R.string.Rejected) -> Invoice.REJECTED
            context.getString(R.string.Closed) -> Invoice.CLOSED
            else -> Invoice.PENDING
        }
    }

    fun obtainStatus(context: Context, status: Int): String {
        return when (status) {
            Invoice.ACCEPTED -> context.getString(R.string.Accepted)
            Invoice.REJECTED -> context.getString(R.string.Rejected)
            Invoice.CLOSED -> context.getString(R.string.Closed)
            else -> context.getString(R.string.Pending)
        }
    }

    fun obtainClient(estimate: Invoice): Client? {
        // Only a positive clientId is looked up. When the client is found it also becomes the
        // selected client in ClientsHelper.
        if (estimate.clientId != null && estimate.clientId!! > 0) {
            val client = ClientsHelper.obtainClientById(estimate.clientId!!)
            if (client != null) {
                ClientsHelper.setSelectIndex(client)
            }
            return client
        }
        return null
    }

    /**
     * Gives null when no ids are stored and an empty list when none of the stored ids match a row;
     * ids with no row are skipped.
     */
    fun obtainItems(estimate: Invoice): List<InvoiceItem>? {
        if (estimate.itemIds.isNullOrEmpty()) {
            return null
        }
        val items = ArrayList<InvoiceItem>()
        estimate.itemIds?.split("|")?.forEach {
            val item = LitePal.find(InvoiceItem::class.java, it.toLong())
            if (item != null) {
                items.add(item)
            }
        }
        return items
    }

    /**
     * Adds to mPhotos without clearing it first, so deleteTempData has to run before this to avoid
     * loading the same photos twice.
     */
    fun obtainPhotos(estimate: Invoice) {
        if (estimate.photos.isNullOrEmpty()) {
            return
        }
        estimate.photos?.split("|")?.forEach {
            val photo = LitePal.find(Photo::class.java, it.toLong())
            if (photo != null) {
                saveInvoicePhoto(photo)
            }
        }
    }

    /**
     * Clears the shared photo state between estimates; the database rows are kept.
     */
    fun deleteTempData() {
        mPhotos?.clear()
        mPhotos = null
        mEditPhotoIndex = 0
    }

}
