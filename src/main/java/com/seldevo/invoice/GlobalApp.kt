package com.seldevo.invoice

import android.app.Application
import android.content.Context
import com.seldevo.invoice.helper.ClientsHelper
import com.seldevo.invoice.helper.EstimatesHelper
import com.seldevo.invoice.helper.InvoiceHelper
import com.seldevo.invoice.utils.BillingUtil
import com.seldevo.invoice.utils.storage.ConfigStorage
import com.seldevo.storage.EasyStore
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class GlobalApp : Application() {

    companion object {
        lateinit var mContext: Context

        // When true the helpers dump their cached lists to the log.
        const val DEBUG = false
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        // Storage first: the start-up work below reads and writes it.
        EasyStore.init(this)
        LitePal.initialize(this)
        // The list screens read these caches; each loads on an IO coroutine.
        ClientsHelper.obtainClient()
        InvoiceHelper.obtainAllInvoice()
        EstimatesHelper.obtainAllEstimate()
        // Days and opens of use, read by SplashActivity to choose the subscription screen.
        ConfigStorage.saveNumOfDay()
        BillingUtil.connectGoogleService(this)
        UMConfigure.init(this, "", "", 1, "")
    }
}
