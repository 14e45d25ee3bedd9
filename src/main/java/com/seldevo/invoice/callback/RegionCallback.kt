/*
 * Three choices, each passed as the String the user picked.
 */
package com.seldevo.invoice.callback

interface RegionCallback {
    fun selectLocale(locale: String)
    fun selectCurrency(currency: String)
    fun selectDateFormat(dateFormat: String)
}
