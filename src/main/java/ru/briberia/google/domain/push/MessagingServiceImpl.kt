/*
 * Receives Firebase Cloud Messaging callbacks and forwards them to an injected PushHandler. In
 * onCreate it casts the application to AppInitProvider and runs its initializer's dependencies
 * step; the Service lifecycle calls onCreate before any message or token callback. New tokens go
 * to updateToken. An incoming message has its data map converted to a PushNotification and shown,
 * while a message with empty data is only logged as an error.
 */
package ru.briberia.google.domain.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import push.PushHandler
import ru.briberia.core.ui.init.AppInitProvider
import ru.briberia.feature.push.data.models.PushNotification
import ru.briberia.libs.network.data.GsonProvider

class MessagingServiceImpl : FirebaseMessagingService(), KoinComponent {
    /**
     * Koin's inject is lazy, so the handler is resolved on first access, after onCreate has run.
     */
    private val pushHandler: PushHandler by inject()

    override fun onCreate() {
        super.onCreate()

        (this.application as AppInitProvider)
            .initializer()
            .dependencies()
    }

    override fun onNewToken(refreshedToken: String) {
        with(Logger) {
            info<MessagingServiceImpl>("FCM Registration Token received")
        }

        pushHandler.updateToken(this, refreshedToken)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        with(Logger) {
            info<MessagingServiceImpl>("On message received")
        }

        val messageData = message.data

        with(Logger) {
            info<MessagingServiceImpl>("Push message: $message")
        }

        if (messageData.isNotEmpty()) {
            with(Logger) {
                info<MessagingServiceImpl>("Push data: $messageData")
            }

            // Serializes the string map to JSON so Gson can map its keys onto PushNotification
            // fields by name. Keys with no matching field are skipped.
            val jsonMessage = GsonProvider.gson().toJson(messageData)
            val pushNotification = GsonProvider.gson()
                .fromJson(jsonMessage, PushNotification::class.java)

            pushHandler.showNotification(this, pushNotification!!)
        } else {
            with(Logger) {
                error<MessagingServiceImpl>("Can't create notification. Reason: message data is empty")
            }
        }

        super.onMessageReceived(message)
    }
}
