package com.seldevo.invoice.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.seldevo.invoice.GlobalApp

object T {

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Posted to the main thread, so callers on any thread (e.g. billing callbacks) may use it.
     */
    fun showShort(msg: String) {
        mHandler.post { Toast.makeText(GlobalApp.mContext, msg, Toast.LENGTH_SHORT).show() }
    }
}
