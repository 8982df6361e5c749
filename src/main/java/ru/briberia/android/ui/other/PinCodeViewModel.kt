/*
 * Tracks, per integer source, whether a screen still needs the PIN prompt, with the saved pin_code
 * preference as the fallback answer.
 */
package ru.briberia.android.ui.other

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.briberia.android.managers.PrefsManager

class PinCodeViewModel : ViewModel() {

    /**
     * A null map resets every source to the fallback, and setPinRequired recreates the map on the
     * next write.
     */
    private val isPinRequired = MutableLiveData<MutableMap<Int, Boolean>?>(mutableMapOf())

    fun resetPin(source: Int) {
        setPinRequired(source, isPinCodeSet())
    }

    fun removePinFromScreen(source: Int) {
        setPinRequired(source, false)
    }

    fun clearPinStates() {
        isPinRequired.value = null
    }

    private fun setPinRequired(source: Int, required: Boolean) {
        if (isPinRequired.value == null) {
            isPinRequired.value = mutableMapOf()
        }

        isPinRequired.value!![source] = required
    }

    fun isPinRequired(source: Int): Boolean {
        // For a source never set, or after clearPinStates, the answer is true only when a
        // non-empty pin_code is saved.
        return isPinRequired.value?.get(source) ?: isPinCodeSet()
    }

    fun isPinCodeSet(): Boolean {
        val pin = PrefsManager.getString("pin_code")
        return pin.isNotEmpty()
    }

}
