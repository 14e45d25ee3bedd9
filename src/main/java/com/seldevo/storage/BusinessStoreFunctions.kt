package com.seldevo.storage

import com.seldevo.invoice.utils.storage.BusinessStorage

/**
 * Let BusinessStorage's companion call get { … } / commit { … } without naming the class.
 */
fun <R> BusinessStorage.Companion.get(block: BusinessStorage.() -> R): R =
    BusinessStorage::class.get(block)

fun BusinessStorage.Companion.commit(block: BusinessStorage.() -> Unit): Boolean =
    BusinessStorage::class.commit(block)
