package com.seldevo.invoice.utils.contracts

/** App languages; desc is the name stored in mLocale and shown in the region settings. */
enum class Locale(val desc: String) {
    ENGLISH("English"),
    CHINESE("繁體中文"),
    JAPANESE("日本語"),
    SPANISH("Español"),
    PORTUGAL("Português"),
    FRENCH("Français")
}
