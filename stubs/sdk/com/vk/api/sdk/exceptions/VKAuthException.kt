// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): a failed or cancelled VK sign-in.
package com.vk.api.sdk.exceptions

class VKAuthException(
    val webViewError: Int = 0,
    val authError: String? = null,
    message: String? = null,
) : Exception(message ?: authError) {
    val isCanceled: Boolean get() = webViewError == 0 && authError == null
}
