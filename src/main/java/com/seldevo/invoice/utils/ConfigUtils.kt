/*
 * Reads and writes invoice display settings through ConfigStorage and BusinessStorage,
 * substituting a fixed default whenever a stored value is empty. Each getter for date format,
 * currency, locale or style reads one stored field, and among them only obtainDateFormat writes
 * its default back. The list getters supply the choices that callers can pass to the matching save
 * methods. obtainSymbol and obtainLanguage map a stored description to a display symbol or to a
 * short language code.
 */
package com.seldevo.invoice.utils

import com.seldevo.invoice.utils.contracts.Locale
import com.seldevo.invoice.utils.contracts.Symbol
import com.seldevo.invoice.utils.storage.BusinessStorage
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.apply
import com.seldevo.storage.commit
import com.seldevo.storage.get

object ConfigUtils {
    private const val TAG = "ConfigUtils"

    //日期格式
    fun obtainDateFormat(): String {
        // An empty stored value means no format has been chosen yet, so the default is committed
        // and later reads see "MM/dd/yyyy".
        var dateFormat = ConfigStorage::class.get { mDateFormat }
        if (dateFormat.isEmpty()) {
            dateFormat = "MM/dd/yyyy"
            ConfigStorage::class.commit { mDateFormat = dateFormat }
        }
        L.d(TAG, "dateFormat: $dateFormat")
        return dateFormat
    }

    /**
     * The order of this list is fixed, and its "MM/dd/yyyy" entry matches the default used by
     * obtainDateFormat.
     */
    fun obtainDateFormats(): List<String> {
        val strings = ArrayList<String>()
        strings.add("yyyy-MM-dd")
        strings.add("dd-MM-yyyy")
        strings.add("MM-dd-yyyy")
        strings.add("yyyy/MM/dd")
        strings.add("dd/MM/yyyy")
        strings.add("MM/dd/yyyy")
        strings.add("MMM d,yyyy")
        strings.add("d MMM yyyy")
        return strings
    }

    fun saveDateFormat(format: String) {
        ConfigStorage::class.commit { mDateFormat = format }
    }


    //货币符号
    fun obtainSymbol(): String {
        val symbol = ConfigStorage::class.get { mSymbol }
        // Any stored value other than the EUR or GBP description, including an empty one, gives
        // "$".
        return when (symbol) {
            Symbol.EUR.desc -> "\u20AC"
            Symbol.GBP.desc -> "\uFFE1"
            else -> "$"
        }
    }

    /**
     * Uses the same mapping as obtainSymbol, but on a currency description passed in rather than
     * the stored one.
     */
    fun obtainSymbolByCurrency(currency: String): String {
        return when (currency) {
            Symbol.EUR.desc -> "\u20AC"
            Symbol.GBP.desc -> "\uFFE1"
            else -> "$"
        }
    }

    fun obtainCurrencySymbol(): String {
        val symbol = ConfigStorage::class.get { mSymbol }
        return if (symbol.isEmpty()) Symbol.USD.desc else symbol
    }

    fun saveCurrencySymbol(symbol: String) {
        ConfigStorage::class.commit { mSymbol = symbol }
    }


    fun obtainSymbols(): List<String> {
        return arrayListOf(Symbol.USD.desc, Symbol.EUR.desc, Symbol.GBP.desc)
    }


    fun obtainLocales(): List<String> {
        return arrayListOf(
            Locale.ENGLISH.desc,
            Locale.CHINESE.desc,
            Locale.JAPANESE.desc,
            Locale.SPANISH.desc,
            Locale.PORTUGAL.desc,
            Locale.FRENCH.desc
        )
    }

    fun obtainLocale(): String {
        val locale = ConfigStorage::class.get { mLocale }
        return if (locale.isEmpty()) Locale.ENGLISH.desc else locale
    }

    fun saveLocale(locale: String) {
        ConfigStorage::class.apply { mLocale = locale }
    }

    //发票语言
    fun obtainLanguage(): String {
        // When no locale is stored, this falls back to LanguageUtil.currentLanguage() rather than
        // English, unlike obtainLocale. For example, a stored Locale.FRENCH.desc gives "fr", and
        // any unmatched value gives "en".
        var language = ConfigStorage::class.get { mLocale }
        if (language.isEmpty()) {
            language = LanguageUtil.currentLanguage()
        }

        return when (language) {
            Locale.CHINESE.desc -> "tw"
            Locale.JAPANESE.desc -> "jp"
            Locale.SPANISH.desc -> "sp"
            Locale.PORTUGAL.desc -> "po"
            Locale.FRENCH.desc -> "fr"
            else -> "en"
        }
    }


    //眉头式样
    fun obtainEyebrow(): String {
        val eyebrow = ConfigStorage::class.get { mEyebrow }
        return if (eyebrow.isEmpty()) "b" else eyebrow
    }

    //模板样式
    fun obtainTemplate(): String {
        val template = ConfigStorage::class.get { mTemplate }
        return if (template.isEmpty()) "b" else template
    }

    //水印
    fun obtainWatermark(): String {
        val watermark = ConfigStorage::class.get { mWatermark }
        return if (watermark.isEmpty()) "0" else watermark
    }

    //字体颜色
    fun obtainFontColor(): String {
        val font = ConfigStorage::class.get { mFontColor }
        return if (font.isEmpty()) "#FF4B00" else font
    }

    //保存逻辑
    fun saveInvoiceStyle(businessLogo: String, eyebrow: String, template: String, watermark: String, fontColor: String) {
        // The logo goes to BusinessStorage and the four style fields to ConfigStorage.
        // obtainEyebrow, obtainTemplate, obtainWatermark and obtainFontColor read these fields
        // back.
        BusinessStorage::class.apply { logo = businessLogo }
        ConfigStorage::class.apply {
            mEyebrow = eyebrow
            mTemplate = template
            mWatermark = watermark
            mFontColor = fontColor
        }
    }
}
