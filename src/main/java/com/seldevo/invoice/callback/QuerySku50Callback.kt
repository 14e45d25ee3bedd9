/*
 * Declares no methods, so implementing it requires nothing and carries no callback.
 */
package com.seldevo.invoice.callback

interface QuerySku50Callback
