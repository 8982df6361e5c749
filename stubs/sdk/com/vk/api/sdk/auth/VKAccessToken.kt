// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): the token that a finished VK sign-in hands back.
package com.vk.api.sdk.auth

class VKAccessToken(params: Map<String, String?>) {
    val accessToken: String = requireNotNull(params["access_token"]) { "access_token is missing" }
    val userId: UserId = UserId(requireNotNull(params["user_id"]?.toLongOrNull()) { "user_id is missing" })
    val email: String? = params["email"]
}
