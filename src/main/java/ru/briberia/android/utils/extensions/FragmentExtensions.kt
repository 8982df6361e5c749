package ru.briberia.android.utils.extensions

import android.view.Menu
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ru.briberia.android.R

/**
 * Runs action instead of the default back navigation while the fragment's view is alive.
 */
fun Fragment.onBackPressed(action: () -> Unit) {
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = action()
    })
}

/**
 * Tints every item icon of the menu with the app's tint colour.
 */
fun Menu.changeMenuIconsTint() {
    for (i in 0 until size()) {
        getItem(i).icon?.setTint(ContextCompat.getColor(ru.briberia.android.BribeRiaApp.app(), R.color.tint))
    }
}
