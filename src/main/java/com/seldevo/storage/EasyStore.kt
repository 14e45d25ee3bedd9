/*
 * Holds the application context for storage code; call init before reading context, or the
 * lateinit access throws.
 */
package com.seldevo.storage

import android.content.Context

object EasyStore {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

}
