package com.lorsanix.lens.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat

/** Reads facts about the device and this app's install. */
object DeviceInfoUtil {
    /** The manifest's application meta-data under key, as a string, or null when it is absent. */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()

    fun manufacturer(): String = Build.MANUFACTURER

    fun versionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    fun systemVersion(): String = Build.VERSION.RELEASE
}
