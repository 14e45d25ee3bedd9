/*
 * Forwards each tag and message unchanged to the matching android.util.Log level; there is no
 * error level.
 */
package com.seldevo.invoice.utils

import android.util.Log

/**
 * Thin wrappers over android.util.Log.
 */
object L {

    fun v(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
