/*
 * Draws a row of four rounded dots for the intro pages, with the highlight sliding from one dot to
 * the next as the pager is dragged. The owner passes the current page and the scroll fraction to
 * setPageOffset, which stores them and invalidates the view. onDraw then reads both fields and
 * blends each dot's color between the selected and default colors.
 */
package ru.briberia.android.ui.start

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.animation.ArgbEvaluatorCompat

import ru.briberia.android.R
import ru.briberia.android.utils.Log
import ru.briberia.android.utils.MainUtil

/**
 * View для отрисовки нижней ленты страниц
 * (появляется в [IntroFragment]).
 */
class BottomPagesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        const val TAG = "BottomPagesView"
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val rect = RectF()

    private val dotSize = MainUtil.dp(6).toFloat()

    private val dotHalfSize = MainUtil.dp(3).toFloat()

    private val selectedColor = ContextCompat.getColor(context,
        R.color.auth_accent
    )

    private val defaultColor = ContextCompat.getColor(context,
        R.color.intro_dot_default
    )

    /**
     * Fraction from 0 to 1 of the way from scrollPosition toward the next page; at 0 the dot at
     * scrollPosition is fully selectedColor.
     */
    private var progress = 0f

    private var scrollPosition = 0

    /**
     * Метод, принимающий позицию view pager'а и погресс сдвига до следующего экрана.
     *
     * @param position Номер страницы.
     * @param offset Прогресс.
     */
    fun setPageOffset(position: Int, offset: Float) {
        progress = offset
        scrollPosition = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        Log.d(TAG, "OnDraw. Progress: $progress; Scroll position: $scrollPosition")
        val dotPadding = MainUtil.dp(12)

        // количество точек = количество экранов
        for (i in 0 until 4) {
            // dotPadding is the distance between the left edges of neighbouring dots, so the
            // visible gap between dots is dotPadding minus dotSize.
            val start = i * dotPadding.toFloat()
            rect.set(start, 0f, start + dotSize, dotSize)

            // Only the current dot and the one after it change color: with scrollPosition 1 and
            // progress 0.25, dot 1 is a quarter of the way from selectedColor to defaultColor, dot
            // 2 is a quarter of the way from defaultColor to selectedColor, and dots 0 and 3 stay
            // default.
            val scrollPositionE = when (i) {
                scrollPosition -> ArgbEvaluatorCompat.getInstance().evaluate(
                    progress,
                    selectedColor,
                    defaultColor
                )
                scrollPosition + 1 -> ArgbEvaluatorCompat.getInstance().evaluate(
                    progress,
                    defaultColor,
                    selectedColor
                )
                else -> defaultColor
            }

            // evaluate текущей точки
            paint.color = scrollPositionE
            canvas.drawRoundRect(rect, dotHalfSize, dotHalfSize, paint)
        }
    }
}
