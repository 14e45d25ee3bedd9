/*
 * Makes resources follow the app's chosen language rather than the device's. It reads the stored
 * app locale, maps it to a language code and compares that with the JVM default language. If they
 * match, the context is returned untouched. Otherwise API 24+ builds a new configuration context,
 * and older APIs change the given context's resources and the default Locale in place.
 */
package com.seldevo.invoice.utils

import android.content.Context
import android.os.Build
import android.os.LocaleList

import java.util.Locale

object LanguageUtil {

    fun initAppLanguage(context: Context): Context {
        val systemLanguage = currentLanguage()
        val appLanguage = currentLocale()

        L.i("XXX", "system language: $systemLanguage; app language: $appLanguage")
        // Same code means nothing to change, so the caller gets back its own context.
        if (systemLanguage == appLanguage) {
            return context
        }

        var retContext = context
        // Only the returned context is sure to carry the new locale, so callers must use the
        // return value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上设置语言
            L.v("XXX", "7.0以上设置语言环境")
            retContext = createConfiguration(context, appLanguage)
        } else {
            L.v("XXX", "7.0以下设置语言环境")
            // On older APIs the given context is changed in place and returned as is. This also
            // sets Locale.setDefault, so currentLanguage() reports the app language afterwards and
            // the next call returns early.
            updateConfiguration(context, appLanguage)
        }

        return retContext
    }

    fun currentLanguage(): String = Locale.getDefault().language

    private fun currentLocale(): String {
        // Maps the stored description to an ISO code, e.g. Locale.FRENCH.desc gives "fr"; any
        // value not listed, including English, gives "en".
        return when (ConfigUtils.obtainLocale()) {
            com.seldevo.invoice.utils.contracts.Locale.CHINESE.desc -> "zh"
            com.seldevo.invoice.utils.contracts.Locale.JAPANESE.desc -> "ja"
            com.seldevo.invoice.utils.contracts.Locale.SPANISH.desc -> "es"
            com.seldevo.invoice.utils.contracts.Locale.PORTUGAL.desc -> "pt"
            com.seldevo.invoice.utils.contracts.Locale.FRENCH.desc -> "fr"
            else -> "en"
        }
    }

    //7.0以上修改语言
    private fun createConfiguration(context: Context, language: String): Context {
        val resources = context.resources
        val locale = Locale(language)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // setLocales replaces the whole list with this single locale, so resources resolve against
        // it alone.
        configuration.setLocales(LocaleList(locale))

        return context.createConfigurationContext(configuration) //更新配置
    }

    //7.0之前修改语言
    private fun updateConfiguration(context: Context, language: String) {
        val resources = context.resources
        val locale = Locale(language)
        Locale.setDefault(locale)

        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics) //更新配置
    }

}
