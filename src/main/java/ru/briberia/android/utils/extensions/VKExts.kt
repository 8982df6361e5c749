/*
 * Turns an activity result from the VK sign-in flow into a VKAuthenticationResult. Token data
 * comes from one query-string extra when present, otherwise from every intent extra. A map without
 * an error entry is passed to VKAccessToken, and any exception there becomes a failure. A missing
 * map or an error entry produces a failure built from the intent's error code and message extras.
 */
package ru.briberia.android.utils.extensions

import android.content.Intent
import androidx.activity.result.ActivityResult
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.utils.VKUtils

private const val VK_EXTRA_TOKEN_DATA = "extra-token-data"
private const val VK_AUTH_ERROR = "error"

fun ActivityResult.processResult(): VKAuthenticationResult {
    // Returning early on a null intent is what keeps the later data!! from throwing.
    if (data == null) return VKAuthenticationResult.Failed(VKAuthException(message = "No result from caller provided"))
    // Token data comes either as a query string or as plain intent extras
    val dataMap: Map<String, String>? = if (data?.hasExtra(VK_EXTRA_TOKEN_DATA) == true) {
        VKUtils.explodeQueryString(data?.getStringExtra(VK_EXTRA_TOKEN_DATA))
    } else if (data?.extras != null) {
        val map = mutableMapOf<String, String>()
        for (key in data?.extras?.keySet().orEmpty()) {
            // Values are stored through toString(), so a null extra becomes the text "null".
            map[key] = data?.extras?.get(key).toString()
        }
        map
    } else {
        null
    }
    // Any value under the error key, even an empty one, sends control to the failure branch.
    return if (dataMap != null && dataMap[VK_AUTH_ERROR] == null) {
        try {
            val accessToken = VKAccessToken(dataMap)
            VKAuthenticationResult.Success(accessToken)
        } catch (ex: Exception) {
            VKAuthenticationResult.Failed(
                VKAuthException(
                    message = "Auth failed due to exception: ${ex.message}",
                ),
            )
        }
    } else {
        VKAuthenticationResult.Failed(data!!.obtainExceptionFromIntent())
    }
}

/**
 * Without an extras bundle, the code falls back to 0 and the message is null.
 */
private fun Intent.obtainExceptionFromIntent(): VKAuthException = VKAuthException(
    extras?.getInt("vw_login_error") ?: 0,
    extras?.getString(VK_AUTH_ERROR),
)
