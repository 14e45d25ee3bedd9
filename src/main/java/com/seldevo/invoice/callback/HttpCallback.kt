/*
 * onSuccess gets an untyped, nullable result; onFail gets a nullable error message.
 */
package com.seldevo.invoice.callback

interface HttpCallback {
    fun onSuccess(result: Any?)
    fun onFail(errorMsg: String?)
}
