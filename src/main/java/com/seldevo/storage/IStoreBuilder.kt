package com.seldevo.storage

import android.content.Context
import kotlin.reflect.KClass

/**
 * Implementations are the classes named by the Store annotation.
 */
interface IStoreBuilder {
    /**
     * 生成一个Store
     * @param storable 对应的Storable Class
     * @param context 上下文
     * */
    fun build(storable: KClass<out Storable>, context: Context): IStore

}
