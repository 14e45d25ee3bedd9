package com.seldevo.annotation

/**
 * Names the layout a screen inflates; read by reflection in the base classes, hence RUNTIME.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ViewInDef(val bindLayoutId: Int)
