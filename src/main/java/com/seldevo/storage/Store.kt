/*
 * Names the IStoreBuilder class that builds a class's store. Runtime retention lets reflection
 * read it.
 */
package com.seldevo.storage

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Store(val value: KClass<out IStoreBuilder>)
