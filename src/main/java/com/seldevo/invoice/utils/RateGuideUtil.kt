/*
 * Decides when to prompt for a rating, with state kept in ConfigStorage. Each isShow method first
 * goes through isShowRateDialog, a ten-minute throttle that stamps the current time whenever it
 * lets a call through. It does this even if the caller then returns false. Once rate() stores a
 * rate time, all four prompts return false. Invoice and estimate prompts are further limited to
 * once per formatted date, each with its own stored date.
 */
package com.seldevo.invoice.utils

import android.util.Log

import com.seldevo.invoice.utils.storage.ConfigStorage

object RateGuideUtil {

    /**
     * 10分钟内只显示一次
     */
    fun isShowRateDialog(): Boolean {
        // 上一次显示时间
        val pre = ConfigStorage.obtainLastShowRateTime()
        // No stored time (zero or less) counts as a first call: it is stamped and allowed.
        if (pre <= 0) {
            ConfigStorage.saveLastShowRateTime()
            return true
        }

        val cur = TimeUtils.obtainCurTimeMillis()
        val minute10 = 10 * 60 * 1000
        // 600,000 ms, strictly exceeded: shown at 0:00, a call at 0:10:00.001 passes, one at
        // exactly 0:10:00 does not.
        if (cur - pre > minute10) {
            // 可以去显示弹窗
            ConfigStorage.saveLastShowRateTime()
            return true
        }

        return false
    }

    /**
     * 显示订阅评分引导
     */
    fun isShowSubsRate(): Boolean {
        if (!isShowRateDialog()) {
            return false
        }

        // Stored only on calls that pass the throttle, and before the rate check.
        ConfigStorage.saveSubsNum()

        val rt = ConfigStorage.obtainRateTime()
        Log.d("XXX", "rt: $rt")
        // A positive rate time, saved by rate(), suppresses this prompt for good.
        if (rt > 0) {
            return false
        }

        // True only while the stored count reads exactly 1.
        return ConfigStorage.obtainSubsNum() == 1
    }

    fun isShowShareAndSendRate(): Boolean {
        if (!isShowRateDialog()) {
            return false
        }

        ConfigStorage.saveShareAndSendNum()

        val rt = ConfigStorage.obtainRateTime()
        Log.d("XXX", "rt: $rt")
        if (rt > 0) {
            return false
        }

        return ConfigStorage.obtainShareAndSendNum() == 1
    }

    fun isShowInvoiceRate(): Boolean {
        if (!isShowRateDialog()) {
            return false
        }

        val rt = ConfigStorage.obtainRateTime()
        Log.d("XXX", "rt: $rt")
        if (rt > 0) {
            return false
        }

        val cur = System.currentTimeMillis()
        val curDate = TimeUtils.getFormatTimeStr2(cur)
        val pre = ConfigStorage.obtainShowInvoiceRateDate()

        Log.d("XXX", "cur: $curDate; pre: $pre")
        // The formatted date string decides: a new date shows the prompt and saves today's date,
        // so later calls on the same date return false.
        if (curDate != pre) {
            ConfigStorage.saveShowInvoiceRateDate()
            return true
        }

        return false
    }

    fun isShowEstimateRate(): Boolean {
        if (!isShowRateDialog()) {
            return false
        }

        val rt = ConfigStorage.obtainRateTime()
        Log.d("XXX", "rt: $rt")
        if (rt > 0) {
            return false
        }

        val cur = System.currentTimeMillis()
        val curDate = TimeUtils.getFormatTimeStr2(cur)
        val pre = ConfigStorage.obtainShowEstimateRateDate()

        Log.d("XXX", "cur: $curDate; pre: $pre")
        if (curDate != pre) {
            ConfigStorage.saveShowEstimateRateDate()
            return true
        }

        return false
    }

    /**
     * After this stores a positive time, every isShow method returns false.
     */
    fun rate() {
        ConfigStorage.saveRateTime()
    }

}
