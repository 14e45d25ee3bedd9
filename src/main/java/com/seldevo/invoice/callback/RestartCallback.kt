/*
 * One no-argument method asking the receiver to restart the app.
 */
package com.seldevo.invoice.callback

interface RestartCallback {
    fun restartApp()
}
