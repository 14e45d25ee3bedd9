/*
 * Keeps the app's persisted settings and usage statistics in one stored record, reached through
 * the Storable helpers get, apply and commit. Each helper takes ConfigStorage::class and runs a
 * lambda against the stored instance. The companion object wraps the fields in obtain/save pairs:
 * reads use get, writes use commit, and first-launch setup uses apply. Counters are
 * read-modify-write: a save method fetches the current value through its obtain twin, adds one and
 * commits the result. Payment text, note templates, document titles, a subscription window packed
 * into one delimited string, and timestamps for daily usage and rating prompts all share this
 * record.
 */
package com.seldevo.invoice.utils.storage

import com.seldevo.invoice.model.PaymentInstructions
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.storage.Storable
import com.seldevo.storage.apply
import com.seldevo.storage.commit
import com.seldevo.storage.get

interface ConfigStorage : Storable {

    var mPaypalEmail: String
    var mChecksPayable: String
    var mBankTransfer: String
    var mPaymentOther: String

    /**
     * Stays false until isFirstOpen sets it, and isFirstOpen is the only code shown that writes
     * it.
     */
    var mInitInstall: Boolean

    var mTemplate: String
    var mWatermark: String
    var mSymbol: String
    var mEyebrow: String
    var mLocale: String
    var mDateFormat: String
    var mFontColor: String
    var mInvoiceNo: String
    var mInvoiceTitle: String
    var mEstimateTitle: String
    var mEstimateNo: String
    var mBusinessNumber: String
    var mDefaultInvoiceNotes: String
    var mDefaultEstimateNotes: String

    var mEmailMessage: String
    /**
     * Holds "start|end" as written by saveSubscribeTime, or a bare end value with no start.
     * obtainSubscribeTime parses both forms.
     */
    var mSubscribeTime: String
    var mPurchasesToken: String

    /**
     * Each of these counts goes up by exactly one per call to its matching save method in the
     * companion object.
     */
    var mCreateInvNum: Int
    var mCreateEstNum: Int
    var mCreateClientNum: Int
    var mCreateItemNum: Int
    var mEstToInvNum: Int

    /**
     * Epoch milliseconds from System.currentTimeMillis, written by saveRateTime.
     */
    var mRateGuideTime: Long
    /**
     * Date text produced by TimeUtils.getFormatTimeStr2 when the matching save method runs, not a
     * millisecond value.
     */
    var mShowInvoiceRateDate: String
    var mShowEstimateRateDate: String


    /**
     * mNumOfDay counts saveNumOfDay calls on the date stored in mDateOfApp. mUseAppNum counts the
     * date changes saveNumOfDay has seen.
     */
    var mNumOfDay: Int
    var mDateOfApp: Int
    var mUseAppNum: Int
    var mShareAndSendNum: Int
    var mSubsNum: Int
    var mLastShowRateTime: Long


    companion object {
        fun isFirstOpen(): Boolean {
            // Returns true only on the call that finds mInitInstall false. That call also marks
            // BusinessStorage as default before setting the flag, so every later call returns
            // false and skips that setup.
            return if (get(ConfigStorage::class) { mInitInstall }) {
                false
            } else {
                apply(BusinessStorage::class) { isDefault = true }
                apply(ConfigStorage::class) { mInitInstall = true }
                true
            }
        }

        fun obtainPaymentInstructions(): PaymentInstructions {
            val paypalEmail = get(ConfigStorage::class) { mPaypalEmail }
            val checksPayable = get(ConfigStorage::class) { mChecksPayable }
            val bankTransfer = get(ConfigStorage::class) { mBankTransfer }
            val paymentOther = get(ConfigStorage::class) { mPaymentOther }

            return PaymentInstructions().apply {
                mPaypalEmail = paypalEmail
                mChecksPayable = checksPayable
                mBankTransfer = bankTransfer
                mPaymentOther = paymentOther
            }
        }

        /**
         * Null fields are stored as empty strings, so a null value read back through
         * obtainPaymentInstructions comes back as "".
         */
        fun savePaymentInstructions(pi: PaymentInstructions) {
            commit(ConfigStorage::class) {
                mPaypalEmail = pi.mPaypalEmail ?: ""
                mChecksPayable = pi.mChecksPayable ?: ""
                mBankTransfer = pi.mBankTransfer ?: ""
                mPaymentOther = pi.mPaymentOther ?: ""
            }
        }

        fun obtainInvoiceNotes(): String {
            return get(ConfigStorage::class) { mDefaultInvoiceNotes }
        }

        fun obtainEstimateNotes(): String {
            return get(ConfigStorage::class) { mDefaultEstimateNotes }
        }

        fun saveInvoiceNotes(notes: String) {
            commit(ConfigStorage::class) {
                mDefaultInvoiceNotes = notes
            }
        }

        fun saveEstimateNotes(notes: String) {
            commit(ConfigStorage::class) {
                mDefaultEstimateNotes = notes
            }
        }

        fun obtainInvTitle(): String {
            val invTitle = get(ConfigStorage::class) { mInvoiceTitle }
            // A stored empty title falls back to "Invoice", so saving "" through saveInvTitle
            // restores the default wording.
            return invTitle.ifEmpty { "Invoice" }
        }

        fun obtainEstTitle(): String {
            val estTitle = get(ConfigStorage::class) { mEstimateTitle }
            // Same fallback as obtainInvTitle, using "Estimate".
            return estTitle.ifEmpty { "Estimate" }
        }

        fun obtainBusNumber(): String {
            return get(ConfigStorage::class) { mBusinessNumber }
        }

        fun saveInvTitle(invTitle: String) {
            commit(ConfigStorage::class) {
                mInvoiceTitle = invTitle
            }
        }

        fun saveEstTitle(estTitle: String) {
            commit(ConfigStorage::class) {
                mEstimateTitle = estTitle
            }
        }

        fun saveBusNumber(busNumber: String) {
            commit(ConfigStorage::class) {
                mBusinessNumber = busNumber
            }
        }

        fun obtainEmailMessage(): String {
            return get(ConfigStorage::class) { mEmailMessage }
        }

        fun saveEmailMessage(emailMessage: String) {
            commit(ConfigStorage::class) {
                mEmailMessage = emailMessage
            }
        }

        fun savePurchasesToken(token: String) {
            commit(ConfigStorage::class) {
                mPurchasesToken = token
            }
        }

        fun obtainPurchasesToken(): String {
            return get(ConfigStorage::class) { mPurchasesToken }
        }

        fun saveSubscribeTime(start: Long, end: Long) {
            // For example, start 1000 and end 2000 are stored as "1000|2000".
            val time = "$start|$end"
            commit(ConfigStorage::class) {
                mSubscribeTime = time
            }
        }

        /**
         * Returns an empty list if nothing was ever saved. Otherwise it returns start followed by
         * end.
         */
        fun obtainSubscribeTime(): List<Long> {
            val tStr = get(ConfigStorage::class) {
                mSubscribeTime
            }

            val list = mutableListOf<Long>()

            return try {
                if (tStr.isEmpty()) {
                    // 从来没有订阅，没有改变过
                    list
                } else {
                    // Text with no delimiter is read as an end time alone, so "2000" becomes [0,
                    // 2000].
                    if (tStr.contains("|")) {
                        // Only the first two parts are read. A non-numeric or empty part, as in
                        // "5|", makes toLong throw a NumberFormatException.
                        val parts = tStr.split("|")
                        // 先添加开始订阅的时间，再添加结束订阅的时间
                        list.add(parts[0].toLong())
                        list.add(parts[1].toLong())
                    } else {
                        // 没有开始订阅时间
                        list.add(0L)
                        list.add(tStr.toLong())
                    }
                    list
                }
            } catch (e: Exception) {
                // A parse failure is caught here and zero entries are appended instead of the
                // exception propagating to the caller.
                list.add(0L)
                list.add(0L)
                list
            }
        }

        /**
         * Takes the stored value through obtainCreateInvNum and commits that value plus one. The
         * same pattern repeats for the estimate, client, item and estimate-to-invoice counters
         * below.
         */
        fun saveCreateInvNum() {
            var num = obtainCreateInvNum()
            num++
            commit(ConfigStorage::class) {
                mCreateInvNum = num
            }
        }

        fun obtainCreateInvNum(): Int {
            return get(ConfigStorage::class) { mCreateInvNum }
        }

        fun saveCreateEstNum() {
            var num = obtainCreateEstNum()
            num++
            commit(ConfigStorage::class) {
                mCreateEstNum = num
            }
        }

        fun obtainCreateEstNum(): Int {
            return get(ConfigStorage::class) { mCreateEstNum }
        }

        fun saveCreateClientNum() {
            var num = obtainCreateClientNum()
            num++
            commit(ConfigStorage::class) {
                mCreateClientNum = num
            }
        }

        fun obtainCreateClientNum(): Int {
            return get(ConfigStorage::class) { mCreateClientNum }
        }

        fun saveCreateItemNum() {
            var num = obtainCreateItemNum()
            num++
            commit(ConfigStorage::class) {
                mCreateItemNum = num
            }
        }

        fun obtainCreateItemNum(): Int {
            return get(ConfigStorage::class) { mCreateItemNum }
        }

        fun saveEstToInvNum() {
            var num = obtainEstToInvNum()
            num++
            commit(ConfigStorage::class) {
                mEstToInvNum = num
            }
        }

        fun obtainEstToInvNum(): Int {
            return get(ConfigStorage::class) { mEstToInvNum }
        }

        fun obtainRateTime(): Long {
            return get(ConfigStorage::class) { mRateGuideTime }
        }

        fun saveRateTime() {
            // Captured before commit so the stored value is the moment of the call.
            val currentTimeMillis = System.currentTimeMillis()
            commit(ConfigStorage::class) {
                mRateGuideTime = currentTimeMillis
            }
        }

        fun obtainShowInvoiceRateDate(): String {
            return get(ConfigStorage::class) { mShowInvoiceRateDate }
        }

        fun saveShowInvoiceRateDate() {
            val currentTimeMillis = System.currentTimeMillis()
            // The stored value is a formatted date string, so callers compare dates rather than
            // milliseconds.
            val formatTimeStr2 = TimeUtils.getFormatTimeStr2(currentTimeMillis)
            commit(ConfigStorage::class) {
                mShowInvoiceRateDate = formatTimeStr2
            }
        }

        fun obtainShowEstimateRateDate(): String {
            return get(ConfigStorage::class) { mShowEstimateRateDate }
        }

        fun saveShowEstimateRateDate() {
            val currentTimeMillis = System.currentTimeMillis()
            val formatTimeStr2 = TimeUtils.getFormatTimeStr2(currentTimeMillis)
            commit(ConfigStorage::class) {
                mShowEstimateRateDate = formatTimeStr2
            }
        }


        /**
         * Compares today's date from TimeUtils.obtainCurrentDate with mDateOfApp. On the same date
         * it adds one to mNumOfDay. On a new date it resets mNumOfDay to 1, records today and
         * bumps mUseAppNum. For example, three calls on day A give mNumOfDay 1, 2, 3, and the
         * first call on day B gives 1 again with mUseAppNum up by one.
         */
        fun saveNumOfDay() {
            val currentDate = TimeUtils.obtainCurrentDate()
            val dateOfApp = obtainDateOfApp()

            var numOfDay = obtainNumOfDay()
            if (currentDate == dateOfApp) {
                numOfDay++
            } else {
                numOfDay = 1
                // Updating the stored date here means the next call that day matches in the if
                // branch, so mUseAppNum rises only once per new date.
                saveDateOfApp()
                saveUseAppNum()
            }
            commit(ConfigStorage::class) {
                mNumOfDay = numOfDay
            }
        }

        fun obtainNumOfDay(): Int {
            return get(ConfigStorage::class) { mNumOfDay }
        }

        /**
         * Called only from saveNumOfDay, which keeps the stored date in step with the day counter.
         */
        private fun saveDateOfApp() {
            val currentDate = TimeUtils.obtainCurrentDate()
            commit(ConfigStorage::class) {
                mDateOfApp = currentDate
            }
        }

        private fun obtainDateOfApp(): Int {
            return get(ConfigStorage::class) { mDateOfApp }
        }

        /**
         * Also reached only through saveNumOfDay's new-date branch. It counts date changes,
         * including the very first call when no matching date was stored.
         */
        private fun saveUseAppNum() {
            var useAppNum = obtainUseAppNum()
            useAppNum++

            commit(ConfigStorage::class) {
                mUseAppNum = useAppNum
            }
        }

        fun obtainUseAppNum(): Int {
            return get(ConfigStorage::class) { mUseAppNum }
        }


        /**
         * Adds one to the share-and-send count on each call.
         */
        fun saveShareAndSendNum() {
            var shareAndSendNum = obtainShareAndSendNum()
            shareAndSendNum++

            commit(ConfigStorage::class) {
                mShareAndSendNum = shareAndSendNum
            }
        }

        fun obtainShareAndSendNum(): Int {
            return get(ConfigStorage::class) { mShareAndSendNum }
        }

        /**
         * Adds one to the stored mSubsNum count on each call.
         */
        fun saveSubsNum() {
            var subsNum = obtainSubsNum()
            subsNum++

            commit(ConfigStorage::class) {
                mSubsNum = subsNum
            }
        }

        fun obtainSubsNum(): Int {
            return get(ConfigStorage::class) { mSubsNum }
        }

        fun saveLastShowRateTime() {
            // Uses TimeUtils.obtainCurTimeMillis, while saveRateTime uses
            // System.currentTimeMillis, so the two rating timestamps come from different helpers.
            val curTimeMillis = TimeUtils.obtainCurTimeMillis()

            commit(ConfigStorage::class) {
                mLastShowRateTime = curTimeMillis
            }
        }

        /**
         * Returns whatever saveLastShowRateTime last committed.
         */
        fun obtainLastShowRateTime(): Long {
            return get(ConfigStorage::class) { mLastShowRateTime }
        }
    }

}
