package com.seldevo.invoice.callback

/** discount: 0 none, 1 percentage, 2 flat amount (the Item codes). */
interface SelectDiscountCallback {
    fun selectDiscount(discount: Int)
}
