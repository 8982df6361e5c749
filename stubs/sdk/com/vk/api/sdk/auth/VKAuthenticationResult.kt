// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): the outcome of a VK sign-in.
package com.vk.api.sdk.auth

import com.vk.api.sdk.exceptions.VKAuthException

sealed class VKAuthenticationResult {
    class Success(val token: VKAccessToken) : VKAuthenticationResult()
    class Failed(val exception: VKAuthException) : VKAuthenticationResult()
}
