package com.seldevo.invoice.callback

import com.android.billingclient.api.SkuDetails

/** Monthly, annual and discounted annual subscriptions; null when not found. */
interface QuerySku40Callback {
    fun queryOk(mSku: SkuDetails?, ySku: SkuDetails?, dSku: SkuDetails?)
}
