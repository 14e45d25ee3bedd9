/*
 * Reports a tap on a line-item row or its delete action, by position.
 */
package com.seldevo.invoice.callback

interface AddItemClickCallback {
    fun onItemClick(position: Int)
    fun deleteItem(position: Int)
}
