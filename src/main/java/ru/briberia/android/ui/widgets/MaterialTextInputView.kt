/*
 * Builds a filled TextInputLayout that creates and styles its own TextInputEditText instead of
 * taking one from XML. The init block styles the box, hint colors and cursor, then reads hint,
 * inputType and imeOptions from the MaterialTextInputView attributes. The edit text's padding
 * depends on whether it has focus, holds text and spans several lines: focus changes reapply it
 * with an animated transition, and every onMeasure reapplies it without one. Two private fields
 * are set through reflection, one in TextInputLayout and one in the platform TextView.
 */
package ru.briberia.android.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.transition.TransitionManager

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.lang.reflect.Field

import ru.briberia.android.R
import ru.briberia.android.utils.MainUtil
import ru.briberia.android.utils.extensions.setViewPadding

class MaterialTextInputView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : TextInputLayout(context, attrs, defStyleAttr) {

    val inputEditText: TextInputEditText

    /**
     * Passed through MainUtil.dp before use as the edit text's minimum height.
     */
    private val minTextViewHeight = 56

    init {
        // ContextThemeWrapper applies the R.style.EditText theme to this child only.
        inputEditText = TextInputEditText(ContextThemeWrapper(context, R.style.EditText)).apply {
            minimumHeight = MainUtil.dp(minTextViewHeight)
            layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Removing the edit text's own background lets the filled box color set below show
            // through.
            background = null
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ContextCompat.getColor(context, R.color.auth_regular))
            typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
        }
        addView(inputEditText)

        setBoxBackgroundColor(ContextCompat.getColor(context, R.color.auth_box_bg))
        setBoxBackgroundMode(BOX_BACKGROUND_FILLED)
        // The first two radii are the top corners, so the box is rounded at the top and square at
        // the bottom.
        setBoxCornerRadii(MainUtil.dp(4).toFloat(), MainUtil.dp(4).toFloat(), 0f, 0f)
        setHintEnabled(true)
        // The focused state set comes first because the first matching set wins; the empty set
        // matches every other state.
        defaultHintTextColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(
                        ContextCompat.getColor(context, R.color.auth_control_activated),
                        ContextCompat.getColor(context, R.color.text_secondary)
                )
        )

        // Returning false lets the touch continue to the edit text's normal handling after focus
        // is requested.
        inputEditText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                inputEditText.requestFocus()
                return false
            }
        })
        setCursorDrawableColor(R.color.secret_tint)
        setBoxCollapsedPaddingTop()

        val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.MaterialTextInputView, defStyleAttr, defStyleRes
        )

        // Values are read by index into the styleable array: 0 hint, 1 inputType, 2 imeOptions,
        // where 0 means not set.
        val inputType = typedArray.getInt(1, 0)
        val imeOptions = typedArray.getInt(2, 0)
        val hint = typedArray.getString(0)

        if (inputType != 0) inputEditText.inputType = inputType

        // imeOptions and inputType are applied only when set.
        if (imeOptions != 0) inputEditText.imeOptions = imeOptions
        // A missing attribute gives null, which clears the hint.
        this.hint = hint

        inputEditText.setOnFocusChangeListener { view, hasFocus ->
            val isAlreadyFilled = !inputEditText.text.isNullOrEmpty()
            updateHintPosition(hasFocus, isAlreadyFilled, animate = true)
        }

        // Recycled only after all three values have been read.
        typedArray.recycle()

        invalidate()
    }

    // The collapsed hint padding has no public setter, so it is set through reflection
    private fun setBoxCollapsedPaddingTop(): Field {
        // The field is looked up on TextInputLayout, where it is declared, and set to
        // MainUtil.dp(8) on this instance.
        val boxCollapsedPaddingTop = TextInputLayout::class.java
                .getDeclaredField("boxCollapsedPaddingTopPx").apply { isAccessible = true }
        boxCollapsedPaddingTop.set(this@MaterialTextInputView, MainUtil.dp(8))
        return boxCollapsedPaddingTop
    }

    // Tints the cursor via the platform's private fields; failures are ignored
    private fun setCursorDrawableColor(@ColorRes color: Int) {
        runCatching {
            // Reads the cursor drawable resource from the TextView, then the editor object, then
            // the editor's cursor drawable field.
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            val drawableResId = f.getInt(inputEditText)
            val editorFiled = TextView::class.java.getDeclaredField("mEditor")
            editorFiled.isAccessible = true
            val editor = editorFiled[inputEditText]
            val drawableFiled = editor.javaClass.getDeclaredField("mCursorDrawable")
            drawableFiled.isAccessible = true
            val drawable = ContextCompat.getDrawable(inputEditText.context, drawableResId)
            drawable?.setColorFilter(
                    ContextCompat.getColor(inputEditText.context, color), PorterDuff.Mode.SRC_IN
            )
            // Both array slots hold the same tinted drawable object.
            drawableFiled[editor] = arrayOf(drawable, drawable)
        }
    }

    /**
     * Empty and unfocused gives padding 12, 0, 0, 10 in MainUtil.dp units; otherwise a one-line
     * field gets 12, 16, 0, 0 and a two-line field 12, 32, 0, 16.
     */
    private fun updateHintPosition(
            isKeyboardShown: Boolean,
            isAlreadyFilled: Boolean,
            animate: Boolean
    ) {
        // The transition animates the padding change on this layout's next layout pass.
        if (animate) TransitionManager.beginDelayedTransition(this)

        with(inputEditText) {
            if (!isKeyboardShown && !isAlreadyFilled) {
                setViewPadding(MainUtil.dp(12), 0, 0, MainUtil.dp(10))
            } else {
                setViewPadding(
                        MainUtil.dp(12),
                        if (lineCount > 1) MainUtil.dp(32) else MainUtil.dp(16),
                        0,
                        if (lineCount > 1) MainUtil.dp(16) else MainUtil.dp(0)
                )
            }
        }
    }

    /**
     * Reapplying after super keeps the padding in step with text set in code, with animation off
     * so measuring starts no transition.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val isKeyboardShown = inputEditText.hasFocus()
        val isAlreadyFilled = !inputEditText.text.isNullOrEmpty()
        updateHintPosition(isKeyboardShown, isAlreadyFilled, animate = false)
    }

}
