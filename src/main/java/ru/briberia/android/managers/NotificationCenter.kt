/*
 * Dispatches integer-keyed notifications to registered observers, which must implement
 * NotificationCenterDelegate because postNotification casts each one. Observers are grouped per id
 * in a SparseArray. Adding or removing an observer during a dispatch is queued, then replayed once
 * the outermost dispatch ends, which the broadcasting depth counter tracks. postNotificationUI
 * wraps the same dispatch in postUI.
 */
package ru.briberia.android.managers

import android.util.SparseArray
import ru.briberia.android.utils.extensions.postUI

object NotificationCenter {

    const val changeNewPostsVisibility = 12

    const val feedErrorNotify = 11
    const val feedResponseNotify = 10

    const val feedBestPeriod = 1
    const val feedRandomCategoryChosen = 2
    const val undersideCategoryChosen = 3

    const val badgesNotify = 4
    const val dialogBadgeNotify = 5
    const val dialogLastMessageNotify = 6

    private val observers = SparseArray<ArrayList<Any>>()
    // Changes requested while a notification is being dispatched are applied after it finishes
    private val removeAfterBroadcast = SparseArray<ArrayList<Any>>()
    private val addAfterBroadcast = SparseArray<ArrayList<Any>>()
    /**
     * Nesting depth of postNotification calls. It is nonzero while a dispatch runs, so a post made
     * from inside an observer applies queued changes only when the depth drops back to 0.
     */
    private var broadcasting = 0

    fun postNotificationUI(id: Int, vararg args: Any) {
        postUI({ postNotification(id, *args) })
    }

    fun postNotification(id: Int, vararg args: Any) {
        broadcasting++
        val objects = observers.get(id)
        if (objects != null && !objects.isEmpty()) {
            // The map builds a copy of the list before iterating, so an observer changing the list
            // in its callback does not disturb this loop. An observer that is not a delegate
            // throws ClassCastException here.
            objects.indices.map { objects[it] }.forEach { (it as NotificationCenterDelegate).didReceivedNotification(id, *args) }
        }
        broadcasting--
        if (broadcasting == 0) {
            // Removals replay before additions, so an observer that was removed and then re-added
            // during one dispatch ends up registered.
            if (removeAfterBroadcast.size() != 0) {
                (0 until removeAfterBroadcast.size())
                        .map { removeAfterBroadcast.keyAt(it) }
                        .forEach { key -> removeAfterBroadcast.get(key).indices.map { removeAfterBroadcast.get(key)[it] }.forEach { removeObserver(it, key) } }
                removeAfterBroadcast.clear()
            }
            if (addAfterBroadcast.size() != 0) {
                (0 until addAfterBroadcast.size())
                        .map { addAfterBroadcast.keyAt(it) }
                        .forEach { key -> addAfterBroadcast.get(key).indices.map { addAfterBroadcast.get(key)[it] }.forEach { addObserver(it, key) } }
                addAfterBroadcast.clear()
            }
        }
    }

    fun addObserver(observer: Any, id: Int) {
        if (broadcasting != 0) {
            var objects = addAfterBroadcast.get(id)
            if (objects == null) {
                objects = ArrayList<Any>()
                addAfterBroadcast.put(id, objects)
            }
            objects.add(observer)
            return
        }
        var objects: ArrayList<Any>? = observers.get(id)
        if (objects == null) {
            objects = ArrayList<Any>()
            observers.put(id, objects)
        }
        // Duplicate registrations for one id are ignored here. The deferred queue can still hold
        // duplicates, but they collapse when replayed through this path.
        if (objects.contains(observer)) return
        objects.add(observer)
    }

    fun removeObserver(observer: Any, id: Int) {
        if (broadcasting != 0) {
            var objects = removeAfterBroadcast.get(id)
            if (objects == null) {
                objects = ArrayList<Any>()
                removeAfterBroadcast.put(id, objects)
            }
            objects.add(observer)
            return
        }
        val objects = observers.get(id)
        // Unknown ids and unregistered observers are silently ignored.
        objects?.remove(observer)
    }

    interface NotificationCenterDelegate {
        abstract fun didReceivedNotification(id: Int, vararg args: Any)
    }

}
