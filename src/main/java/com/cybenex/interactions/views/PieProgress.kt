/*
 * Draws a circular progress indicator: an outline ring with a pie wedge that fills clockwise from
 * the top, and a tick instead of the wedge once finished. Colors and stroke width come from XML
 * attributes, and setStrokeColor or setTickColor can change them later. Setting progress to 100
 * plays a shrink-then-grow animation, and the completed flag set as the view grows back switches
 * onDraw to the tick.
 */
package com.cybenex.interactions.views

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cybenex.util.Utilities
import kotlin.properties.Delegates
import com.cybenex.R

class PieProgress(context: Context, attrs: AttributeSet) : View(context, attrs) {

    fun applyAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) {
        try {
            // Missing attributes fall back to white and width_circle_stroke, and finally recycles
            // the typed array even if a read fails.
            val typedArray =
                context.theme.obtainStyledAttributes(attrs, R.styleable.PieProgress, defStyleAttr, defStyleRes)
            try {
                val progressColor =
                    typedArray.getColor(
                        R.styleable.PieProgress_progressColor,
                        ContextCompat.getColor(context, R.color.white)
                    )
                strokeWidth = typedArray.getDimension(
                    R.styleable.PieProgress_strokeWidth,
                    context.resources.getDimension(R.dimen.width_circle_stroke)
                )
                fillPaint.color = progressColor

                tickPaint.color = progressColor
                tickPaint.style = Paint.Style.STROKE
                tickPaint.strokeCap = Paint.Cap.ROUND
                tickPaint.strokeWidth = strokeWidth

                circlePaint.color = progressColor
                circlePaint.style = Paint.Style.STROKE
                circlePaint.strokeWidth = strokeWidth

            } finally {
                typedArray.recycle()
            }
        } catch (ex: Exception) {
            Utilities.Log(ex)
        }
    }

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tickPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var strokeWidth: Float = 5f

    /**
     * Setting this changes only the stored width; the paints pick it up the next time
     * applyAttributes, setStrokeColor or setTickColor runs.
     */
    var strokeWidthAttribute: Float
        get() = strokeWidth
        set(value) {
            strokeWidth = value
        }

    /**
     * Built on first access and then kept, so it reflects the size at the first draw; an 80x80
     * view gives 20..60 on both axes.
     */
    private val rect: RectF by lazy {
        RectF(
            width / 8f + 10, height / 8f + 10,
            width / 8f * 7f - 10, height / 8f * 7f - 10
        )
    }

    var isCompleted: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) invalidate()
    }

    /**
     * Must stay after the paint and strokeWidth declarations, because Kotlin runs these in source
     * order; placed earlier, the paints would be unset and the 5f default would overwrite the
     * attribute value.
     */
    init {
        applyAttributes(context, attrs, -1, -1)
    }

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
            // toInt truncates, so any value from 100 up to but not including 101 triggers the
            // animation, and it plays again on each such assignment.
            if (value.toInt() == 100) {
                val shrinkAnim =
                    ObjectAnimator.ofPropertyValuesHolder(
                        this, PropertyValuesHolder.ofFloat(
                            View.SCALE_X, 0f
                        ), PropertyValuesHolder.ofFloat(
                            View.SCALE_Y, 0f
                        )
                    )
                        .setDuration(200)
                val growAnim =
                    ObjectAnimator.ofPropertyValuesHolder(
                        this, PropertyValuesHolder.ofFloat(
                            View.SCALE_X, 1f
                        ), PropertyValuesHolder.ofFloat(
                            View.SCALE_Y, 1f
                        )
                    )
                        .setDuration(200)

                growAnim.addListener(object : Animator.AnimatorListener {

                    // Switching to the completed state makes onDraw draw the tick instead of the arc.
                    override fun onAnimationStart(animation: Animator) {
                        isCompleted = true
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }
                })

                val animatorSet = AnimatorSet()
                // The view shrinks to scale 0 and then grows back over 200 ms each, so the switch
                // from wedge to tick happens while it is invisible.
                animatorSet.playSequentially(shrinkAnim, growAnim)
                animatorSet.start()
            }
        }

    override fun onDraw(canvas: Canvas) {
        if (!isCompleted) {
            canvas.drawCircle(rect.centerX(), rect.centerY(), width / 2 - circlePaint.strokeWidth, circlePaint)
            // The wedge starts at 270 degrees, the top, and sweeps progress times 3.6 degrees, so
            // 25 gives a quarter wedge ending at the right.
            canvas.drawArc(rect, 270f, (progress * 3.6).toFloat(), true, fillPaint)

        } else {
            canvas.drawCircle(rect.centerX(), rect.centerY(), width / 2 - circlePaint.strokeWidth, circlePaint)
            // For 80x80 the tick runs through (20, 50), (35, 60) and (60, 30).
            canvas.drawLine(width / 4f, height / 2f + 10, width / 8F * 3.5f, height / 8f * 5f + 10, tickPaint)
            canvas.drawLine(width / 8F * 3.5f, height / 8f * 5f + 10, width / 4f * 3f, height / 4f * 1f + 10, tickPaint)

        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Nothing here calls invalidate, so the new color shows on the next draw.
     */
    fun setStrokeColor(color: Int) {
        circlePaint.color = color
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeWidth = strokeWidth
        fillPaint.color = color
    }

    fun setTickColor(color: Int) {
        tickPaint.color = color
        tickPaint.style = Paint.Style.STROKE
        tickPaint.strokeCap = Paint.Cap.ROUND
        tickPaint.strokeWidth = strokeWidth
    }
}
