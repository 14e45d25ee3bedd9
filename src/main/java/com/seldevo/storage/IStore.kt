/*
 * Key-value backend contract: getAll reads all entries, commit writes a map and returns a success
 * flag, and apply writes one without returning anything.
 */
package com.seldevo.storage

interface IStore {

    fun getAll(): Map<String, Any>
    fun commit(values: Map<String, Any>):Boolean
    fun apply(values: Map<String, Any>)


}
