package com.seldevo.invoice.utils

import com.seldevo.invoice.model.PickerItem
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Dates kept as Int are yyyyMMdd. month1 counts 1-12, month0 (Calendar style) 0-11.
 */
object TimeUtils {
    private const val DAY = 24 * 60 * 60 * 1000.0

    fun obtainCurTimeMillis(): Long = System.currentTimeMillis()

    fun obtainCurrentYear(): Int = Calendar.getInstance()[Calendar.YEAR]

    /** Today as yyyyMMdd. */
    fun obtainCurrentDate(): Int = Calendar.getInstance().run {
        formatDate2Int(this[Calendar.YEAR], this[Calendar.MONTH] + 1, this[Calendar.DAY_OF_MONTH])
    }

    fun formatDate2Int(year: Int, month1: Int, day: Int): Int = year * 10000 + month1 * 100 + day

    /** Start of the given day in millis. */
    fun formatDate2Long(year: Int, month0: Int, day: Int): Long =
        Calendar.getInstance().apply { clear(); set(year, month0, day) }.timeInMillis

    /** Label of a day in a custom range, e.g. 2024/03/05. */
    fun formatDate2Str(year: Int, month0: Int, day: Int): String =
        format(formatDate2Long(year, month0, day), "yyyy/MM/dd")

    fun isToday(year: Int, month1: Int, day: Int): Boolean =
        formatDate2Int(year, month1, day) == obtainCurrentDate()

    /** Whole calendar days from the day of from to the day of to; negative when to is earlier. */
    fun compareDateDiff(from: Long, to: Long): Int = ((dayStart(to) - dayStart(from)) / DAY).roundToInt()

    /** List rows, e.g. Mar 05, 2024. */
    fun getFormatTimeStr1(millis: Long): String = format(millis, "MMM dd, yyyy")

    /** The date in the user's date format. */
    fun getFormatTimeStr2(millis: Long): String = format(millis, ConfigUtils.obtainDateFormat())

    /** The date in the user's date format for the preview, exports and subscriptions; "" when unset (<= 0). */
    fun getFormatTimeStr3(millis: Long): String = if (millis <= 0) "" else getFormatTimeStr2(millis)

    /** Now, formatted with pattern. */
    fun getFormatTimeStr(pattern: String): String = format(obtainCurTimeMillis(), pattern)

    /** [year, month1, day] of millis. */
    fun obtainDateByLong(millis: Long): IntArray = Calendar.getInstance().run {
        timeInMillis = millis
        intArrayOf(this[Calendar.YEAR], this[Calendar.MONTH] + 1, this[Calendar.DAY_OF_MONTH])
    }

    fun obtainMonth(): MutableList<PickerItem> = (1..12).map { PickerItem(formatMonth(it)) }.toMutableList()

    /** Ten years either side of the current one. */
    fun obtainYear(): MutableList<PickerItem> =
        obtainCurrentYear().let { y -> (y - 10..y + 10).map { PickerItem("$it") }.toMutableList() }

    /** "01" up to the last day of the month. */
    fun obtainDays(year: Int, month1: Int): MutableList<PickerItem> {
        val days = Calendar.getInstance().apply { clear(); set(year, month1 - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        return (1..days).map { PickerItem(StringUtils.formatInt2Str(it)) }.toMutableList()
    }

    /** Month name of month1, e.g. January. */
    fun formatMonth(month1: Int): String = DateFormatSymbols.getInstance().months[month1 - 1]

    fun formatMonth2Int(text: String): Int = DateFormatSymbols.getInstance().months.indexOf(text) + 1

    private fun format(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    private fun dayStart(millis: Long): Long = Calendar.getInstance().run {
        timeInMillis = millis
        set(this[Calendar.YEAR], this[Calendar.MONTH], this[Calendar.DAY_OF_MONTH], 0, 0, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
