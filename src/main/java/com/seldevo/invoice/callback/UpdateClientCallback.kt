/*
 * One no-argument method, updateClient, with nothing passed back.
 */
package com.seldevo.invoice.callback

interface UpdateClientCallback {
    fun updateClient()
}
