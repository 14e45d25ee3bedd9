// A small stand-in for LitePal's Kotlin extensions, written for this app.
package org.litepal.extension

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/** Saves every element in one transaction; each has its baseObjId afterwards. */
fun <T : LitePalSupport> Collection<T>.saveAll(): Boolean = LitePal.saveAll(this)
