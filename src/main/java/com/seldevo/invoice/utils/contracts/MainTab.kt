/*
 * Five main-screen tabs; declaration order gives the ordinals 0 for INVOICE through 4 for MORE.
 */
package com.seldevo.invoice.utils.contracts

enum class MainTab { INVOICE, ESTIMATES, CLIENTS, REPORTS, MORE }
