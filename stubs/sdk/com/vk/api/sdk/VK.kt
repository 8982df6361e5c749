// Stand-in for the VK Android SDK (not served here; a sign-in service): the members the app calls. The auth
// contract's intent names no installed activity, so a sign-in completes only with the result a test's own call gives.
package com.vk.api.sdk

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException

fun interface VKTokenExpiredHandler {
    fun onTokenExpired()
}

object VK {
    const val ACTION_AUTH = "com.vk.api.sdk.action.AUTH"
    const val EXTRA_SCOPES = "scopes"
    private const val EXTRA_TOKEN_DATA = "extra-token-data"

    private var appId = 0
    private val tokenExpiredHandlers = mutableListOf<VKTokenExpiredHandler>()

    /** Reads the app id from the integer resource com_vk_sdk_AppId, as the SDK's setup asks. */
    @JvmStatic
    fun initialize(context: Context) {
        val res = context.resources.getIdentifier("com_vk_sdk_AppId", "integer", context.packageName)
        require(res != 0) { "com_vk_sdk_AppId is not set" }
        appId = context.resources.getInteger(res)
    }

    @JvmStatic
    fun addTokenExpiredHandler(handler: VKTokenExpiredHandler) {
        tokenExpiredHandlers.add(handler)
    }

    @JvmStatic
    fun getVKAuthActivityResultContract(): ActivityResultContract<Collection<VKScope>, VKAuthenticationResult> =
        object : ActivityResultContract<Collection<VKScope>, VKAuthenticationResult>() {
            override fun createIntent(context: Context, input: Collection<VKScope>): Intent =
                Intent(ACTION_AUTH)
                    .putExtra("client_id", appId)
                    .putStringArrayListExtra(EXTRA_SCOPES, ArrayList(input.map { it.name.lowercase() }))

            override fun parseResult(resultCode: Int, intent: Intent?): VKAuthenticationResult {
                val params = intent?.getStringExtra(EXTRA_TOKEN_DATA)?.let { com.vk.api.sdk.utils.VKUtils.explodeQueryString(it) }
                    ?: return VKAuthenticationResult.Failed(VKAuthException(message = "No result from caller provided"))
                return try {
                    VKAuthenticationResult.Success(VKAccessToken(params))
                } catch (e: Exception) {
                    VKAuthenticationResult.Failed(VKAuthException(message = e.message))
                }
            }
        }
}
