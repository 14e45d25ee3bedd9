package com.seldevo.storage

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

/**
 * Implements a Storable interface over its store. Getters read the stored value, or the type's
 * default ("", 0, 0L, false, 0f) when the key is unset; setters only record into a map, which the
 * caller then commits or applies, so only the assigned properties are written. Keys are the
 * property names.
 */
private class StorableHandler<T : Storable>(kClass: KClass<T>) : InvocationHandler {

    // The @Store builder of the interface, else SharedPreferences named after the interface.
    val store: IStore = (kClass.java.getAnnotation(Store::class.java)?.value?.java?.newInstance()
        ?: SharedPreferencesStore.Builder()).build(kClass, EasyStore.context)

    private val stored by lazy { store.getAll() }

    private val values = hashMapOf<String, Any>()

    @Suppress("UNCHECKED_CAST")
    val proxy = Proxy.newProxyInstance(kClass.java.classLoader, arrayOf(kClass.java), this) as T

    @Suppress("UNCHECKED_CAST")
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val name = method.name
        return when {
            method.declaringClass == Any::class.java -> method.invoke(this, *args.orEmpty())
            name == "generateMap" -> values
            name == "fillMap" -> values.putAll(args!![0] as Map<String, Any>)
            name.startsWith("set") -> { values[keyOf(method)] = args!![0]!!; null }
            else -> values[keyOf(method)] ?: stored[keyOf(method)] ?: defaultOf(method.returnType)
        }
    }

    /**
     * A Kotlin `var isX` has the accessors isX()/setX(), so both map to the key "isX".
     */
    private fun keyOf(method: Method): String {
        if (method.name.startsWith("is")) return method.name
        val key = method.name.substring(3)
        return if (method.declaringClass.methods.any { it.name == "is$key" }) "is$key"
        else key.replaceFirstChar { it.lowercase() }
    }

    private fun defaultOf(type: Class<*>): Any? = when (type) {
        String::class.java -> ""
        Int::class.java -> 0
        Long::class.java -> 0L
        Boolean::class.java -> false
        Float::class.java -> 0f
        else -> null
    }
}

fun <T : Storable, R> KClass<T>.get(block: T.() -> R): R = StorableHandler(this).proxy.block()

/**
 * Writes synchronously and returns the store's result.
 */
fun <T : Storable> KClass<T>.commit(block: T.() -> Unit): Boolean =
    StorableHandler(this).run { proxy.block(); store.commit(proxy.generateMap()) }

/**
 * Writes asynchronously.
 */
fun <T : Storable> KClass<T>.apply(block: T.() -> Unit) =
    StorableHandler(this).run { proxy.block(); store.apply(proxy.generateMap()) }

@JvmName("getOf")
fun <T : Storable, R> get(kClass: KClass<T>, block: T.() -> R): R = kClass.get(block)

@JvmName("commitOf")
fun <T : Storable> commit(kClass: KClass<T>, block: T.() -> Unit): Boolean = kClass.commit(block)

@JvmName("applyOf")
fun <T : Storable> apply(kClass: KClass<T>, block: T.() -> Unit) = kClass.apply(block)
