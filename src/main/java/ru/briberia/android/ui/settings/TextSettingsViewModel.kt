/*
 * Holds a Unit LiveData that the font size dialog sets whenever the size changes, so observers of
 * textSizeChanges() can react.
 */
package ru.briberia.android.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TextSettingsViewModel: ViewModel() {
    private val textSizeChanges = MutableLiveData<Unit>()

    fun sendTextSizeChangedEvent() {
        textSizeChanges.value = Unit
    }

    fun textSizeChanges(): LiveData<Unit> {
        return textSizeChanges
    }
}
