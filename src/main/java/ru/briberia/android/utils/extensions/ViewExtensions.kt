@file:JvmName("ViewExtensionsKt")

package ru.briberia.android.utils.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

val Int.dp: Int get() = dp(this)

data class Padding(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)

fun View.setPadding(padding: Padding) = setPadding(padding.left, padding.top, padding.right, padding.bottom)

/**
 * Sets the given sides only; a side left out keeps its padding (two animators each drive one side
 * of the search field).
 */
fun View.setViewPadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
    setPadding(left, top, right, bottom)

/**
 * Fades the view out and hides it (GONE) when the fade ends. The returned listener does the
 * hiding, so it can also be set on an animation the caller starts on the same view.
 */
fun View.animateGone(): Animator.AnimatorListener {
    val listener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            visibility = View.GONE
        }
    }
    animate().alpha(0f).setListener(listener)
    return listener
}

/**
 * Shows the view (VISIBLE) when the fade in starts; see animateGone.
 */
fun View.animateShow(): Animator.AnimatorListener {
    val listener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            visibility = View.VISIBLE
        }
    }
    animate().alpha(1f).setListener(listener)
    return listener
}

/**
 * Ignores further clicks for half a second after one, so a double tap acts once.
 */
fun View.setOnClickListenerWithLock(action: () -> Unit) {
    var lockedUntil = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now >= lockedUntil) {
            lockedUntil = now + 500
            action()
        }
    }
}

fun View.addCircleRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

/**
 * Enabled views are opaque, disabled ones half transparent.
 */
fun View.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

fun EditText.setFocused(focused: Boolean) {
    if (focused) requestFocus() else clearFocus()
}

/**
 * A one-line message keeps even vertical margins; from the second line on they shrink so more
 * text fits above the keyboard.
 */
fun EditText.applyMessageMargins() {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val vertical = if (lineCount > 1) dp(4) else dp(8)
    if (params.topMargin != vertical || params.bottomMargin != vertical) {
        params.topMargin = vertical
        params.bottomMargin = vertical
        layoutParams = params
    }
}

/**
 * Applies the changes made in block to the layout's current constraints.
 */
fun ConstraintLayout.updateConstraints(block: (ConstraintSet) -> Unit) {
    val set = ConstraintSet()
    set.clone(this)
    block(set)
    set.applyTo(this)
}
