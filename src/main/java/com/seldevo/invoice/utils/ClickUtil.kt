package com.seldevo.invoice.utils

import android.os.SystemClock

object ClickUtil {
    private const val INTERVAL = 500L
    private var mLastClick = -INTERVAL

    /**
     * True when called again within INTERVAL ms of the last accepted call; callers then ignore
     * the click.
     */
    fun isTooFast(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - mLastClick < INTERVAL) return true
        mLastClick = now
        return false
    }
}
