/*
 * Holds the region settings while the user edits them. loadPage reads the saved locale, currency
 * and date format into the m fields and copies them into the mSet fields. Selections change only
 * the mSet copies and refresh the view, and clickBack compares the two groups and saves only what
 * changed. loadPage must run before any select or clickBack call, because the lateinit fields are
 * first assigned there.
 */
package com.seldevo.invoice.ui.more.region

import com.seldevo.invoice.utils.ConfigUtils
import com.seldevo.invoice.utils.TimeUtils
import com.seldevo.invoice.utils.contracts.Locale
import com.seldevo.mvp.IMvpView
import com.seldevo.mvp.base.BaseMvpPresenter

class RegionPresenter(iMvpView: IMvpView) : BaseMvpPresenter<IRegionContract.IView>(iMvpView), IRegionContract.IPresenter {

    /**
     * Values as saved when the page loaded; clickBack compares them with the mSet fields.
     */
    private lateinit var mLocale: String
    private lateinit var mCurrency: String
    private lateinit var mFormat: String

    /**
     * Pending values chosen in the dialogs; none of them is stored until clickBack.
     */
    private lateinit var mSetLocale: String
    private lateinit var mSetCurrency: String
    private lateinit var mSetFormat: String

    override fun getEmptyView(): IRegionContract.IView {
        return IRegionContract.EmptyView
    }

    override fun loadPage() {
        view.setViewListener()

        mLocale = ConfigUtils.obtainLocale()
        mCurrency = ConfigUtils.obtainCurrencySymbol()
        mFormat = ConfigUtils.obtainDateFormat()
        view.initDefaultRegion(mLocale, mCurrency, mFormat)

        mSetLocale = mLocale
        mSetCurrency = mCurrency
        mSetFormat = mFormat

        val text = obtainTextByLocale(mLocale)
        val date = TimeUtils.getFormatTimeStr(mFormat)
        // The preview uses a fixed amount, so a symbol of "$" shows as "$12345.67".
        val currencyValue = ConfigUtils.obtainSymbol() + "12345.67"
        view.setPreview(text, date, currencyValue)
    }

    override fun selectLocale(locale: String) {
        mSetLocale = locale
        val text = obtainTextByLocale(locale)
        view.setLocale(mSetLocale, text)
    }

    override fun selectCurrency(currency: String) {
        mSetCurrency = currency
        val currencyValue = ConfigUtils.obtainSymbolByCurrency(mSetCurrency) + "12345.67"
        view.setCurrency(mSetCurrency, currencyValue)
    }

    override fun selectFormat(format: String) {
        mSetFormat = format
        val date = TimeUtils.getFormatTimeStr(mSetFormat)
        view.setFormat(mSetFormat, date)
    }

    /**
     * Maps a locale description to the word for invoice shown in the preview; any value that
     * matches none of the five cases falls back to "Invoice".
     */
    private fun obtainTextByLocale(locale: String) :String {
        return when (locale) {
            Locale.CHINESE.desc -> "發票"
            Locale.JAPANESE.desc -> "請求書"
            Locale.SPANISH.desc -> "Factura"
            Locale.PORTUGAL.desc -> "factura"
            Locale.FRENCH.desc -> "Facture"
            else -> "Invoice"
        }
    }

    /**
     * Each setting that differs is saved on its own, so changing only the date format saves only
     * that value. Any change shows the restart dialog, and otherwise the screen just closes.
     * Picking the original value again counts as no change, because only the final values are
     * compared.
     */
    override fun clickBack() {
        var needRestart = false
        if (mLocale != mSetLocale) {
            needRestart = true
            ConfigUtils.saveLocale(mSetLocale)
        }
        if (mCurrency != mSetCurrency) {
            needRestart = true
            ConfigUtils.saveCurrencySymbol(mSetCurrency)
        }
        if (mFormat != mSetFormat) {
            needRestart = true
            ConfigUtils.saveDateFormat(mSetFormat)
        }
        if (needRestart) {
            view.showRestartDialog()
        } else {
            view.finishThis()
        }
    }
}
