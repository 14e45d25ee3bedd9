/*
 * Exposes device details, read from android.os.Build on each access, plus the app's version code
 * and name.
 */
package com.seldevo.invoice.utils

import android.os.Build

object DeviceInfoUtils {

    val deviceManufacturer: String
        get() = Build.MANUFACTURER

    val deviceProduct: String
        get() = Build.PRODUCT

    val deviceBrand: String
        get() = Build.BRAND

    val deviceModel: String
        get() = Build.MODEL

    val deviceId: String
        get() = Build.ID

    val deviceAndroidVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * These are fixed strings returned as they are, not read from the installed package.
     */
    val appVersionCode: String
        get() = "15"

    val appVersionName: String
        get() = "1.0.7"
}
