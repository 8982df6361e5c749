// Stand-in for the VK Android SDK (see com/vk/api/sdk/VK.kt): access scopes.
package com.vk.api.sdk.auth

enum class VKScope { OFFLINE, EMAIL }
