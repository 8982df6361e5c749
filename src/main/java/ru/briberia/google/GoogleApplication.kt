/*
 * Application variant that builds its config and Koin module list once, at construction. It also
 * supplies a push initializer that calls a method on the FirebaseMessaging singleton.
 */
package ru.briberia.google

import com.google.firebase.messaging.FirebaseMessaging
import config.AppConfig
import di.appConfig
import di.appModules
import org.koin.core.module.Module
import ru.briberia.android.BribeRiaApp

class GoogleApplication : BribeRiaApp() {

    private val config: AppConfig = appConfig()

    private val modules: List<Module> = appModules()

    override fun getConfig(): AppConfig = config

    override fun getModules(): List<Module> = modules

    /**
     * The lambda body runs only when invoked, not when the application is constructed.
     */
    override fun getFcmInitializer(): () -> Unit = {
        FirebaseMessaging.getInstance().J(true)
    }
}
