/*
 * Turns an object into a key-value map for saving, and fills it again from a loaded map.
 */
package com.seldevo.storage

interface Storable {
    fun generateMap(): Map<String, Any>
    fun fillMap(values: Map<String, Any>)
}
