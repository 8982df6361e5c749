/*
 * Places icon buttons at the start and end of an EditText that sits inside a RelativeLayout, and
 * keeps the text's horizontal padding clear of the icons that are visible. At construction, two
 * LinearLayouts are added to the container, one per side, aligned to the edit text's top and
 * bottom. Each icon is an ImageButton in one of these layouts, recorded in a shared map keyed by
 * its drawable resource together with its side and visibility. Adding a new icon, removing one or
 * changing its visibility recomputes the text padding after the next layout, either setting it
 * directly or animating it. cleanup restores the padding the edit text started with and detaches
 * both layouts.
 */
package ru.briberia.android.ui.widgets

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import kotlin.math.roundToInt

import ru.briberia.android.R
import ru.briberia.android.ui.widgets.EditTextWithIcons.IconGravity.End
import ru.briberia.android.ui.widgets.EditTextWithIcons.IconGravity.Start
import ru.briberia.android.utils.extensions.Padding
import ru.briberia.android.utils.extensions.addCircleRipple
import ru.briberia.android.utils.extensions.animateInt
import ru.briberia.android.utils.extensions.forEach
import ru.briberia.android.utils.extensions.setPadding
import ru.briberia.android.utils.extensions.setViewPadding
import ru.briberia.android.utils.extensions.withLayer

class EditTextWithIcons(
    private val container: RelativeLayout,
    private val editText: EditText
) {
    private val context: Context = container.context
    /**
     * One entry per drawable resource, so a drawable can appear only once across both sides.
     */
    private val icons = mutableMapOf<Int, IconView>()
    private val linearLayoutLeft: LinearLayout = createIconLayout()
    private val linearLayoutRight: LinearLayout = createIconLayout()

    /**
     * Captured before any icon changes the padding; used as the lower bound for each side and
     * restored by cleanup.
     */
    private val initialPaddingStart = editText.paddingStart
    private val initialPaddingEnd = editText.paddingEnd

    var imageViewSize: Int =
        context.resources.getDimension(R.dimen.search_icon_size).roundToInt()
    var iconPadding: Int = 0
    var iconsPaddingLeft: Int
        get() = getIconLayoutPadding(Start)
        set(value) = setIconLayoutPadding(Start, value)
    var iconsPaddingRight: Int
        get() = getIconLayoutPadding(End)
        set(value) = setIconLayoutPadding(End, value)

    /**
     * Kept so that a new padding update can cancel an animation that is still running.
     */
    private var paddingAnimatorStart: ValueAnimator? = null
    private var paddingAnimatorEnd: ValueAnimator? = null

    /**
     * Shared by both padding animators: 50 ms delay, 200 ms duration, decelerating.
     */
    private val animationConfig: (ValueAnimator) -> Unit = {
        it.withLayer(editText)
        it.startDelay = 50L
        it.duration = 200
        it.interpolator = DecelerateInterpolator()
    }

    var animateLayoutChanges: Boolean = false
        set(value) {
            field = value
            // Each side gets its own new LayoutTransition, so icons appearing or disappearing
            // inside a layout are animated; false removes it.
            arrayOf(linearLayoutLeft, linearLayoutRight)
                .forEach {
                    it.layoutTransition = if (value) LayoutTransition() else null
                }
        }

    init {
        // The left layout is pinned to the container's start and stretched between the edit text's
        // top and bottom edges, so the icons overlay the text field.
        val params = RelativeLayout.LayoutParams(WRAP_CONTENT, editText.height).apply {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.ALIGN_BOTTOM, editText.id)
            addRule(RelativeLayout.ALIGN_TOP, editText.id)
        }
        container.addView(linearLayoutLeft, params)

        val paramsRight = RelativeLayout.LayoutParams(WRAP_CONTENT, editText.height).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.ALIGN_BOTTOM, editText.id)
            addRule(RelativeLayout.ALIGN_TOP, editText.id)
        }
        container.addView(linearLayoutRight, paramsRight)
    }

    private fun createIconLayout(): LinearLayout =
        LinearLayout(context).apply { id = View.generateViewId() }

    /**
     * Puts back the starting padding, detaches both icon layouts and forgets every icon, so later
     * show or removeIcon calls do nothing.
     */
    fun cleanup() {
        editText.setViewPadding(initialPaddingStart, right = initialPaddingEnd)
        container.removeView(linearLayoutLeft)
        container.removeView(linearLayoutRight)
        icons.clear()
    }

    fun addIcon(
        @DrawableRes drawableRes: Int,
        gravity: IconGravity,
        width: Int = imageViewSize,
        padding: Padding = Padding(iconPadding, right = iconPadding),
        isClickable: Boolean = true,
        onClick: ((View) -> Unit)? = null
    ): ImageButton {
        // A drawable that is already registered returns its existing button unchanged; the new
        // gravity, width, padding and click arguments are then ignored and the padding is not
        // recomputed.
        val existingView = icons[drawableRes]
        return if (existingView != null) {
            existingView.imageButton
        } else {
            val imageButton = createImageButton(
                drawableRes, gravity, width, padding, isClickable, onClick
            )
            icons[drawableRes] = IconView(imageButton, gravity)
            updateTextPadding()
            imageButton
        }
    }

    private fun createImageButton(
        @DrawableRes drawableRes: Int,
        gravity: IconGravity,
        width: Int,
        padding: Padding,
        isClickable: Boolean,
        onClick: ((View) -> Unit)?
    ): ImageButton {
        val view = ImageButton(context).apply {
            id = View.generateViewId()
            // Focusability follows clickability, so purely decorative icons cannot take focus.
            this.isClickable = isClickable
            isFocusable = isClickable
            onClick?.let { setOnClickListener(it) }
            setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
            addCircleRipple()
            setPadding(padding)
            // Fixed width, full height of the layout, weight 1 and centred.
            layoutParams = LinearLayout.LayoutParams(width, MATCH_PARENT, 1F).apply {
                this.gravity = Gravity.CENTER
            }
        }
        // Gravity picks the side; the button is attached right away, before it is put in the map.
        getContainer(gravity).addView(view)
        return view
    }

    fun removeIcon(drawableRes: Int) {
        icons[drawableRes]?.let {
            // The stored gravity finds the layout the button was added to.
            getContainer(it.gravity).removeView(it.imageButton)
            icons.remove(drawableRes)
            updateTextPadding()
        }
    }

    fun show(@DrawableRes drawableRes: Int, show: Boolean) {
        val icon = icons[drawableRes]
        // Acts only when the requested state differs from the recorded one, so repeated calls with
        // the same value cause no extra padding update.
        if (icon != null && (show && !icon.isShown || !show && icon.isShown)) {
            // IconView is immutable, so the entry is replaced with a copy whose flag is flipped.
            icons[drawableRes] = icon.copy(isShown = !icon.isShown)
            // GONE rather than INVISIBLE, so the hidden button takes no space in its layout.
            icon.imageButton.visibility = if (show) View.VISIBLE else View.GONE
            updateTextPadding()
        }
    }

    private fun getIconLayoutPadding(gravity: IconGravity): Int {
        val container = getContainer(gravity)
        // Start reads the left padding of the left layout; End reads the right padding of the
        // right layout.
        return if (gravity == Start) container.paddingLeft else container.paddingRight
    }

    private fun setIconLayoutPadding(gravity: IconGravity, padding: Int) {
        getContainer(gravity)
        if (gravity == Start) {
            linearLayoutLeft.setViewPadding(padding)
        } else {
            linearLayoutRight.setViewPadding(right = padding)
        }
    }

    private fun getContainer(gravity: IconGravity) =
        if (gravity == Start) linearLayoutLeft else linearLayoutRight

    private fun updateTextPadding() {
        // A running animation would otherwise keep writing its old target padding over the new
        // one.
        arrayOf(paddingAnimatorStart, paddingAnimatorEnd).forEach { it?.cancel() }
        // Only shown icons count toward the padding, grouped by side.
        val map = icons.values
            .filter { it.isShown }
            .groupBy { it.gravity }
        // Read now, so the choice between animating and setting the padding follows the flag at
        // the time of the change, not at the later layout pass.
        val animateTextPosition = animateLayoutChanges

        // Total width of the shown icons on one side, but never less than the text's own padding
        fun getPadding(gravity: IconGravity): Int =
            (map[gravity]?.sumOf {
                // For example, two shown icons 48 wide give 2 × 48 = 96, as their padding lies
                // inside that width. With no shown icons the side falls back to the edit text's
                // starting padding.
                it.imageButton.width
            } ?: 0).coerceAtLeast(
                if (gravity == Start) initialPaddingStart else initialPaddingEnd
            )

        // Icon widths are only known once the container has been measured
        container.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Passes that happen before the container has a size are skipped, and the
                    // listener stays registered. Once the size is known it removes itself, so each
                    // update applies its padding once.
                    if (container.measuredWidth > 0 && container.measuredHeight > 0) {
                        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Worked case: one shown start icon 30 wide with a starting padding of 40
                        // gives 40, because coerceAtLeast keeps the larger value.
                        val textLeft = getPadding(Start)
                        val textRight = getPadding(End)

                        if (animateTextPosition) {
                            // Each side animates from its current padding to the target on its
                            // own, so the two sides can move different distances.
                            paddingAnimatorStart = animateInt(intArrayOf(editText.paddingStart, textLeft), animationConfig) {
                                editText.setViewPadding(it)
                            }
                            paddingAnimatorEnd = animateInt(intArrayOf(editText.paddingEnd, textRight), animationConfig) {
                                editText.setViewPadding(right = it)
                            }
                        } else {
                            editText.setViewPadding(textLeft, right = textRight)
                        }
                    }
                }
            })
    }

    /**
     * gravity records which layout holds the button; a new entry starts as shown.
     */
    data class IconView(
        val imageButton: ImageButton,
        val gravity: IconGravity,
        val isShown: Boolean = true
    )

    enum class IconGravity {
        Start,
        End
    }
}
