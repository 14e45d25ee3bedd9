/*
 * Text conversions for amounts, ids and lists. Several money formatters prefix
 * ConfigUtils.obtainSymbol() and round half up to two decimals. string2Double strips that symbol
 * or a trailing "%" when parsing back. Lists are stored as strings joined by "|" (ids) or ";"
 * (text), with matching splitters.
 */
package com.seldevo.invoice.utils

import android.text.TextUtils

import com.github.promeg.pinyinhelper.Pinyin

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs

object StringUtils {

    fun obtainFirstLetter(str: String?): String {
        if (str.isNullOrEmpty()) {
            return "#"
        }

        // Only the first character is used, through its Pinyin spelling. The first letter of that
        // spelling is upper-cased in the default locale.
        val chars: CharArray = str.toCharArray()
        val pinyin = Pinyin.toPinyin(chars[0]).toCharArray()
        return pinyin[0].toString().uppercase(Locale.getDefault())
    }

    /** Rounds to cents as the value is written, half up: 0.105 gives 0.11. */
    fun double2Cents(d: Double): Double = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toDouble()

    fun double2String1(d: Double): String {
        // "#.00" with HALF_UP rounds the written value to cents, e.g. 2.999 gives "3.00", 2.994
        // gives "2.99" and 0.105 gives "0.11".
        // It drops the zero before the point, so 0.5 gives ".50" and -0.5 gives "-.50", which are
        // fixed below to "0.50" and "-0.50".
        val decimalFormat = DecimalFormat("#.00").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        var value = decimalFormat.format(BigDecimal.valueOf(d))
        if (value.startsWith(".") || value.startsWith("-.")) {
            value = value.replace(".", "0.")
        }
        return "${ConfigUtils.obtainSymbol()}$value"
    }

    /**
     * Same rounding as double2String1 with the symbol in front. A leading "." is padded, e.g. 0.5
     * gives symbol + "0.50".
     */
    fun double2String2(d: Double): String {
        val decimalFormat = DecimalFormat("#.00").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        var value = decimalFormat.format(BigDecimal.valueOf(d))
        if (value.startsWith(".")) {
            value = "0${value}"
        }
        return "${ConfigUtils.obtainSymbol()}$value"
    }

    fun double2String3(d: Double): String {
        // Zero or negative gives empty text, so blank fields show nothing. Positive amounts format
        // as in double2String2.
        if (d <= 0.0) {
            return ""
        }

        val decimalFormat = DecimalFormat("#.00").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        var value = decimalFormat.format(BigDecimal.valueOf(d))
        if (value.startsWith(".")) {
            value = "0${value}"
        }
        return "${ConfigUtils.obtainSymbol()}$value"
    }

    fun double2String4(d: Double): String {
        // Zero or negative gives "0.0", with one decimal and no symbol. The point is always ".",
        // whatever the locale, because callers read the text back with toDouble.
        if (d <= 0.0) {
            return "0.0"
        }

        val decimalFormat = DecimalFormat("#.00", DecimalFormatSymbols(Locale.ENGLISH)).apply {
            roundingMode = RoundingMode.HALF_UP
        }
        var value = decimalFormat.format(BigDecimal.valueOf(d))
        if (value.startsWith(".")) {
            value = "0${value}"
        }
        return value
    }

    fun double2String5(d: Double): String {
        val decimalFormat = DecimalFormat("#.00").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        // The absolute value is formatted so the minus sign goes before the symbol, e.g. -3.456
        // gives "-" + symbol + "3.46".
        var value = decimalFormat.format(BigDecimal.valueOf(abs(d)))
        if (value.startsWith(".")) {
            value = "0${value}"
        }
        return if (d < 0.0) {
            "-${ConfigUtils.obtainSymbol()}$value"
        } else {
            "${ConfigUtils.obtainSymbol()}$value"
        }
    }

    /**
     * Like double2String3 but without the symbol, e.g. 0.5 gives "0.50" and 0 gives "".
     */
    fun double2String6(d: Double): String {
        if (d <= 0.0) {
            return ""
        }

        val decimalFormat = DecimalFormat("#.00").apply {
            roundingMode = RoundingMode.HALF_UP
        }
        var value = decimalFormat.format(BigDecimal.valueOf(d))
        if (value.startsWith(".")) {
            value = "0${value}"
        }
        return value
    }

    /**
     * Rounds to two decimals first, then the locale format drops trailing zeros, e.g. 12.5 →
     * "12.50" → "12.5". Any failure gives "0".
     */
    fun formatPercentage(percentage: Double): String {
        return try {
            val s = double2String4(percentage)
            val nf = NumberFormat.getInstance()
            // double2String4 has already rounded to two decimals, so FLOOR only affects digits
            // past the format's own limit. A negative percentage arrives as "0.0" and gives "0".
            nf.roundingMode = RoundingMode.FLOOR
            nf.format(s.toDouble())
        } catch (e: Exception) {
            "0"
        }
    }

    fun int2String(value: Int): String {
        return value.toString()
    }

    /**
     * Null or empty gives 1. Every "." is removed before toInt, and text that is not then an
     * integer throws NumberFormatException.
     */
    fun string2Int(value: String?): Int {
        if (value.isNullOrEmpty()) {
            return 1
        }

        val valueStr: String = if (value.contains(".")) {
            value.replace(".", "")
        } else {
            value
        }
        return valueStr.toInt()
    }

    fun string2Double(string: String?): Double {
        var value = 0.0
        if (string.isNullOrEmpty()) {
            return 0.0
        }

        var text = string

        val first: String = text.substring(0, 1)
        text = if (first == ConfigUtils.obtainSymbol()) {
            text.substring(1, text.length)
        } else {
            val last: String = text.substring(text.length - 1, text.length)
            if (last == "%") {
                text.substring(0, text.length - 1)
            } else {
                text
            }
        }

        try {
            value = text.toDouble()
        } catch (e: Exception) {
        }
        return value
    }

    //判断一个字符是否为数字
    fun isNumeric(c: Char): Boolean {
        // "[0-9]*" also matches empty text, so isNumeric("") is true. Only ASCII digits count.
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(c.toString()).matches()
    }

    //判断一个字符串是否都为数字
    fun isNumeric(str: String): Boolean {
        val pattern: Pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    /**
     * Pads to two digits, e.g. 7 gives "07" and 12 gives "12".
     */
    fun formatInt2Str(day: Int): String {
        return if (day < 10) {
            "0$day"
        } else {
            "$day"
        }
    }

    /**
     * Empty or unparsable text gives 0L rather than throwing.
     */
    fun formatStr2Long(str: String): Long {
        if (str.isEmpty()) {
            return 0L
        }

        var value = 0L
        try {
            value = str.toLong()
        } catch (e: Exception) {

        }
        return value
    }

    /**
     * Joins with "|", e.g. ["3", "7"] gives "3|7". idsToList reverses this.
     */
    fun formatIds(ids: List<String>?): String {
        if (ids.isNullOrEmpty()) {
            return ""
        }

        var idsStr = ""
        ids.forEach {
            idsStr = if (idsStr.isEmpty()) {
                it
            } else {
                "${idsStr}|${it}"
            }
        }
        return idsStr
    }

    /**
     * Null or empty gives null rather than an empty list. Each piece goes through formatStr2Long,
     * so an empty or non-numeric piece becomes 0.
     */
    fun idsToList(ids: String?): MutableList<Long>? {
        if (ids.isNullOrEmpty()) {
            return null
        }

        val result = mutableListOf<Long>()
        ids.split("|").forEach {
            result.add(formatStr2Long(it))
        }

        return result
    }

    /**
     * Joins with ";". A separator is added only once str is non-empty, so leading empty items add
     * nothing.
     */
    fun obtainStrByList(list: List<String>?): String {
        var str = ""
        list?.let {
            val size = it.size
            if (size > 0) {
                for (s in it) {
                    if (!TextUtils.isEmpty(str)) {
                        str += ";"
                    }
                    str += s
                }
            }
        }
        return str
    }

    /**
     * Splits on ";" and drops empty pieces, so an item that itself holds ";" comes back as several
     * items.
     */
    fun obtainListByStr(str: String?): MutableList<String> {
        val list = mutableListOf<String>()
        str?.let {
            if (!TextUtils.isEmpty(it)) {
                val split = it.split(";")
                split.forEach { s ->
                    if (!TextUtils.isEmpty(s)) {
                        list.add(s)
                    }
                }
            }
        }
        return list
    }

    fun getNotNullStr(str: String?): String {
        return str ?: ""
    }

}
