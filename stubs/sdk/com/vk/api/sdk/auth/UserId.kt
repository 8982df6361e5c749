// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): a VK user id.
package com.vk.api.sdk.auth

data class UserId(val value: Long) {
    override fun toString() = value.toString()
}
