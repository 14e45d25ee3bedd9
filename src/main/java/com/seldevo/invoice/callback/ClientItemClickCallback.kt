/*
 * Reports a row tap and its create or delete action, by position.
 */
package com.seldevo.invoice.callback

interface ClientItemClickCallback {
    fun onItemClick(position: Int)
    fun onCreateClick(position: Int)
    fun onDeleteItem(position: Int)
}
