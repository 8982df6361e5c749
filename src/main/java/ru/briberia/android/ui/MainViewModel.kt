/*
 * Holds activity-wide UI signals: one-shot "go home" and "leave underside" events, the latest push
 * notification read from an Intent, and the id of the navigation graph currently shown. Assigning
 * navController moves the single observer from the old LiveData to the new one. onCleared detaches
 * it again, because observeForever is not tied to any lifecycle that would end it.
 */
package ru.briberia.android.ui

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import ru.briberia.android.push.PushNotification

class MainViewModel : ViewModel() {

    private val goToHome = MutableLiveData<Unit>()
    private val leaveUnderside = MutableLiveData<Unit>()
    private val pushNotifications = MutableLiveData<PushNotification>()

    // The same instance has to be passed to observeForever and removeObserver
    private val navObserver = Observer<NavController> { onGraphChanged(it) }
    var navController: LiveData<NavController>? = null
        set(value) {
            // Must run before the field is reassigned, since removeNavObserver reads the old
            // LiveData through the navController property.
            removeNavObserver()
            field = value
            value?.observeForever(navObserver)
        }

    /**
     * Stays null until a NavController is emitted, then follows its graph id on every emission.
     */
    var selectedGraphId: Int? = null
        private set

    var wasNightModeToggled = false

    fun pushNotifications(): LiveData<PushNotification> = pushNotifications

    fun handlePushNotification(intent: Intent) {
        val model =
            intent.getParcelableExtra<PushNotification>("notification_key")
                ?: return
        if (model != pushNotifications.value) { // Try not to handle same notifications twice
            pushNotifications.value = model
        }
    }

    fun leaveUndersideEvents(): LiveData<Unit> {
        return leaveUnderside
    }

    fun navigateToHomeScreen(): LiveData<Unit> {
        return goToHome
    }

    fun leaveUnderside() {
        leaveUnderside.value = Unit
    }

    fun goToHome() {
        goToHome.value = Unit
    }

    internal fun onGraphChanged(controller: NavController) {
        selectedGraphId = controller.graph.id
    }

    private fun removeNavObserver() {
        navController?.removeObserver(navObserver)
    }

    override fun onCleared() {
        removeNavObserver()
        super.onCleared()
    }
}
