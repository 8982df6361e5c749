/*
 * Shows notification settings as rows, each with a title and a switch, and collects the user's
 * toggles into a map that the owning screen reads back later. Each holder keeps the Notification
 * it was last bound to. Tapping either the row or its switch flips that object's value in place,
 * so the array passed to the adapter also holds the edits. The map is created on the first toggle,
 * so null means nothing has changed.
 */
package ru.briberia.android.ui.settings.notifications_settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rey.material.widget.Switch

import ru.briberia.android.R
import ru.briberia.android.models.notifications_settings.Notification
import ru.briberia.android.ui.base.BaseViewHolder
import ru.briberia.android.utils.MainUtil

class NotificationsSettingsAdapter(private val notifications: Array<Notification>) : RecyclerView.Adapter<NotificationsSettingsAdapter.NotificationsSettingsViewHolder>() {
    /**
     * Keys have the form notifications[type] and map to the latest value. A setting toggled twice
     * keeps a single entry, set back to its first value, and the map stays non-null.
     */
    internal var editedNotifications: HashMap<String, Boolean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsSettingsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_notifications_settings, parent, false)
        return NotificationsSettingsViewHolder(v)
    }

    override fun onBindViewHolder(holder: NotificationsSettingsViewHolder, position: Int) {
        holder.bind(notifications[position])
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    inner class NotificationsSettingsViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val nameView = findViewById<TextView>(R.id.name)
        private val isActiveView = findViewById<Switch>(R.id.is_active)

        private lateinit var notification: Notification

        init {
            // Toggles the setting and records the change under its API form key
            val onClickListener = View.OnClickListener {
                // Flips the shared Notification object itself, so when this row is bound again
                // later it shows the toggled state.
                notification.value = !notification.value
                isActiveView.isChecked = notification.value

                if (editedNotifications == null) {
                    // Sized to the list length, since each setting adds at most one key.
                    editedNotifications = HashMap(notifications.size)
                }
                editedNotifications!!["notifications[${notification.type}]"] = notification.value
            }
            isActiveView.setOnClickListener(onClickListener)
            itemView.setOnClickListener(onClickListener)
        }

        /**
         * Stores the item so the click listener created in init acts on whichever setting is bound
         * now. The margin line sets both cases because recycled holders keep the margin from their
         * earlier position.
         */
        fun bind(notification: Notification) {
            this.notification = notification
            nameView.text = notification.title
            isActiveView.isChecked = notification.value
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (adapterPosition == 0) MainUtil.dp(14) else 0
        }
    }
}
