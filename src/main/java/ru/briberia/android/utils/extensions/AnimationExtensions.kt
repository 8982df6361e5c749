/*
 * Extensions that start integer ValueAnimators and attach start or end actions keyed to the
 * animated fraction. animateInt lets a caller configure the animator, for example with withLayer,
 * before it starts, so the view holds a hardware layer only while the animation runs.
 */
package ru.briberia.android.utils.extensions

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewPropertyAnimator

fun animateInt(
        values: IntArray,
        additionalConfig: ((ValueAnimator) -> Unit)? = null,
        onAnimationUpdated: (Int) -> Unit
): ValueAnimator {
    val animator = ValueAnimator.ofInt(*values)
    // Runs before start, so a duration, interpolator or extra listeners set here take effect.
    additionalConfig?.invoke(animator)
    animator.addUpdateListener { onAnimationUpdated(it.animatedValue as Int) }
    animator.start()
    return animator
}

fun ValueAnimator.withLayer(animatedView: View): ValueAnimator {
    doOnStart { animatedView.setLayerType(View.LAYER_TYPE_HARDWARE, null) }
    doOnEnd { animatedView.setLayerType(View.LAYER_TYPE_NONE, null) }
    return this
}

fun ValueAnimator.doOnStart(action: () -> Unit): ValueAnimator = doOnFraction(0f, action)

fun ValueAnimator.doOnEnd(action: () -> Unit): ValueAnimator = doOnFraction(1f, action)

private fun ValueAnimator.doOnFraction(fraction: Float, action: () -> Unit): ValueAnimator {
    // Equality is exact, so the action runs on each update frame whose fraction is exactly this
    // value.
    addUpdateListener { if (animatedFraction == fraction) action() }
    return this
}

fun ViewPropertyAnimator.scale(value: Float): ViewPropertyAnimator = scaleX(value).scaleY(value)
