package com.seldevo.invoice.utils.contracts

/** Currencies; desc is the currency code stored in mSymbol. */
enum class Symbol(val desc: String) {
    USD("USD"),
    EUR("EUR"),
    GBP("GBP")
}
