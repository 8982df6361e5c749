/*
 * Builds the text settings screen in code: a vertical layout with a toolbar and two rows inflated
 * from one shared row layout. The font size row opens a single-choice dialog whose OK handler
 * turns the picked index into a point size, stores it in FeedUtil.noteSize, refreshes the row's
 * label and fires an event through the activity-scoped TextSettingsViewModel. The clipping row
 * mirrors FeedUtil.isNoteClippingEnabled in a switch and writes it back on change.
 */
package ru.briberia.android.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.rey.material.widget.Switch
import ru.briberia.android.R
import ru.briberia.android.ui.base.BaseFragment
import ru.briberia.android.ui.feed.FeedUtil
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.Text
import ru.briberia.android.utils.ViewUtil

class TextSettingsFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance and
     * can observe the size change event.
     */
    private val vm: TextSettingsViewModel by activityViewModels()
    /**
     * Index last tapped in the font size dialog; it stays -1 until an item is tapped, and OK then
     * leaves the size unchanged.
     */
    private var fontSizePosition = -1
    /**
     * Sizes run from 11 to 19 in steps of 2; the float from FeedUtil is truncated toward zero.
     */
    private var currentFontSize = FeedUtil.noteSize.toInt()
    private lateinit var clipNoteSwitch: Switch
    private lateinit var fontSizeStatusView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val linearLayout = LinearLayout(inflater.context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setBackgroundColor(getColor(linearLayout.context!!, R.color.colorBackground))
        // A clickable, focusable root consumes taps, so they do not fall through to views lying
        // beneath this fragment.
        linearLayout.isClickable = true
        linearLayout.isFocusable = true

        val toolbar = Toolbar(inflater.context)
        toolbar.setTitle(R.string.text_settings)
        toolbar.setBackgroundResource(R.color.main)
        toolbar.elevation = MainUtil.dp(3).toFloat()
        toolbar.clipToPadding = false
        toolbar.setTitleTextColor(ContextCompat.getColor(toolbar.context, R.color.regular))
        toolbar.setTitleTextAppearance(toolbar.context, R.style.ToolbarTitle)

        toolbar.setNavigationIcon(R.drawable.back_primary)
        toolbar.contentInsetStartWithNavigation = 0
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        linearLayout.addView(toolbar)

        run {
            val row: View =
                inflater.inflate(R.layout.item_settings, null, false)
            val titleTextView: TextView = row.findViewById(R.id.title)
            titleTextView.setText(R.string.font_size)
            fontSizeStatusView = row.findViewById(R.id.status)
            fontSizeStatusView.text = getFontStatus()
            val arrow: View = row.findViewById(R.id.arrow)
            val switcher: View = row.findViewById(R.id.settings_switch)
            val description: View = row.findViewById(R.id.text)
            // The shared row layout also holds an arrow, a switch and a description; this row
            // shows only the title and the status.
            ViewUtil.viewGone(arrow, switcher, description)
            row.setOnClickListener {
                mainActivity?.let {
                    // Preselects the index of the current size; the five labels are ordered to
                    // match indices 0 to 4 and the sizes in getFontStatus.
                    AlertDialog.Builder(
                        it, R.style.AppAlertDialog)
                        .setTitle(resources.getString(R.string.font_size))
                        .setCancelable(true)
                        .setSingleChoiceItems(
                            arrayOf<CharSequence>(
                                Text("Еще меньше")
                                    .color(getColor(context!!, R.color.regular)).regular(),
                                Text("Меньше")
                                    .color(getColor(context!!, R.color.regular)).regular(),
                                Text("Обычный")
                                    .color(getColor(context!!, R.color.regular)).regular(),
                                Text("Больше")
                                    .color(getColor(context!!, R.color.regular)).regular(),
                                Text("Еще больше")
                                    .color(getColor(context!!, R.color.regular)).regular()
                            ), getChoicerPosition()
                        ) { _, which -> fontSizePosition = which }
                        .setNeutralButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            if (fontSizePosition == -1) return@setPositiveButton
                            // Index to size is 11 + index * 2, so index 2 gives 15 and index 4
                            // gives 19.
                            currentFontSize = 11 + fontSizePosition * 2
                            if (currentFontSize == 15) {
                                FeedUtil.noteSize = 15F
                            } else {
                                FeedUtil.noteSize = currentFontSize.toFloat()
                            }
                            fontSizeStatusView.text = getFontStatus()
                            // Observers of textSizeChanges() learn of the new size only through
                            // this event.
                            vm.sendTextSizeChangedEvent()
                        }
                        .show()
                }
            }
            linearLayout.addView(row)
        }

        run {
            val row: View =
                inflater.inflate(R.layout.item_settings, null, false)
            val titleTextView: TextView = row.findViewById(R.id.title)
            titleTextView.setText(R.string.clip_note)
            clipNoteSwitch = row.findViewById(R.id.settings_switch)
            // The stored value is set before the listener is attached, so this initial assignment
            // does not write back to FeedUtil.
            clipNoteSwitch.isChecked = FeedUtil.isNoteClippingEnabled
            val arrow: View = row.findViewById(R.id.arrow)
            val status: View = row.findViewById(R.id.status)
            val description: View = row.findViewById(R.id.text)
            ViewUtil.viewGone(arrow, status, description)
            clipNoteSwitch.setOnCheckedChangeListener { _, isChecked -> FeedUtil.isNoteClippingEnabled = isChecked }
            // Tapping anywhere on the row toggles the switch and stores the new value.
            row.setOnClickListener {
                val isChecked = !clipNoteSwitch.isChecked
                clipNoteSwitch.isChecked = isChecked
                FeedUtil.isNoteClippingEnabled = isChecked
            }
            linearLayout.addView(row)
        }

        rootView = linearLayout
        return rootView
    }

    /**
     * Maps the size to its dialog label, and any value other than 11, 13, 15, 17 or 19 falls back
     * to the middle label. A zero size is first reloaded from FeedUtil.
     */
    private fun getFontStatus(): String {
        if (currentFontSize == 0) {
            currentFontSize = FeedUtil.noteSize.toInt()
        }

        return when (currentFontSize) {
            11 -> "Еще меньше"
            13 -> "Меньше"
            15 -> "Обычный"
            17 -> "Больше"
            19 -> "Еще больше"
            else -> "Обычный"
        }
    }

    private fun getChoicerPosition() : Int {
        if (currentFontSize == 0) {
            currentFontSize = FeedUtil.noteSize.toInt()
        }
        // Inverse of the OK handler's formula: size 17 gives (17 - 11) / 2 = 3.
        return (currentFontSize - 11) / 2
    }
}
