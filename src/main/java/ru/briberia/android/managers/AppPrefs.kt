/*
 * Keeps a persisted count of app launches made while the user is not authorized, stored through
 * PrefsManager under one key and increased only when unauthorized.
 */
package ru.briberia.android.managers

import ru.briberia.android.BribeRiaApp

object AppPrefs {
    var unauthorizedLaunchesCount: Int
        get() = PrefsManager.getInt("unauthorized_launches_count")
        set(value) {
            PrefsManager.save("unauthorized_launches_count", value)
        }

    fun incrementUnauthorizedLaunchesCount() {
        if (!BribeRiaApp.app().isAuthorized) {
            unauthorizedLaunchesCount += 1
        }
    }
}
