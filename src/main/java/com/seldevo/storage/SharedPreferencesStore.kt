/*
 * Backs IStore with a private SharedPreferences file chosen by name. Both commit and apply fill a
 * single editor through editContent; commit writes synchronously, while apply writes in the
 * background.
 */
package com.seldevo.storage

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KClass

class SharedPreferencesStore(name: String, var context: Context) : IStore {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun commit(values: Map<String, Any>): Boolean = editContent(values).commit()

    override fun apply(values: Map<String, Any>) = editContent(values).apply()

    override fun getAll(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        sp.all.forEach {
            // Null values are skipped, so the result map holds only non-null entries.
            it.value?.let { v -> map[it.key] = v }
        }
        return map
    }

    private fun editContent(values: Map<String, Any>): SharedPreferences.Editor {
        val edit = sp.edit()
        // A value of any type outside these branches, such as a Double, is not written.
        values.forEach { (key, value) ->
            when (value) {
                is String -> edit.putString(key, value)
                is Boolean -> edit.putBoolean(key, value)
                is Long -> edit.putLong(key, value)
                is Float -> edit.putFloat(key, value)
                is Int -> edit.putInt(key, value)
                is Set<*> -> edit.putStringSet(key, value as Set<String>?)
            }
        }
        return edit
    }

    class Builder : IStoreBuilder {
        /**
         * The file name is the storable's fully qualified Java class name, so each Storable class
         * gets its own file.
         */
        override fun build(storable: KClass<out Storable>, context: Context):
                SharedPreferencesStore = SharedPreferencesStore(storable.java.name, context)

    }
}
