/*
 * Holds an optional callback tied to a LifecycleOwner: it registers itself as an observer on
 * creation and clears the callback on ON_DESTROY, so code reading the field after destruction
 * finds null.
 */
package ru.briberia.android.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class LifecycleAwareCallback<T>(
        owner: LifecycleOwner,
        callback: ((T) -> Unit)? = null
) : LifecycleObserver {

    var callback = callback

    init {
        owner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        Log.d(Log.getNormalizedTag(javaClass), "Destroying the lifecycle aware callback: $callback")
        callback = null
    }
}
