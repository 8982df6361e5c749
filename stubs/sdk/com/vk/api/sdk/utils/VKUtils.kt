// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): helpers the app calls.
package com.vk.api.sdk.utils

import android.content.Context
import android.content.pm.PackageManager
import java.net.URLDecoder
import java.security.MessageDigest

object VKUtils {
    /** SHA-1 fingerprints (hex) of the package's signing certificates. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCertificateFingerprint(context: Context, packageName: String): Array<String?> = try {
        val signatures = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        signatures.orEmpty().map { sig ->
            MessageDigest.getInstance("SHA").digest(sig.toByteArray()).joinToString("") { "%02X".format(it) }
        }.toTypedArray()
    } catch (e: PackageManager.NameNotFoundException) {
        emptyArray()
    }

    /** "a=1&b=2" (or "#a=1&b=2") as a map of decoded values. */
    @JvmStatic
    fun explodeQueryString(query: String?): Map<String, String>? {
        if (query == null) return null
        return query.trimStart('#', '?').split('&').filter { it.isNotEmpty() }.associate { pair ->
            val i = pair.indexOf('=')
            if (i < 0) pair to "" else pair.substring(0, i) to URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }
}
