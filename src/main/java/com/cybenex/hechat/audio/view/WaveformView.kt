/*
 * Draws a scrolling bar waveform of recorded amplitudes. Each addAmplitude call scales the value,
 * puts it at the front of the pending list, trims the list to the bars that fit the measured
 * width, and rebuilds the rounded rectangles that draw paints. drainAmplitudes returns the pending
 * values, appends them to the public amplitudes list and empties the view.
 */
package com.cybenex.hechat.audio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class WaveformView(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {

    val amplitudes = arrayListOf<Float>()
    private val pendingAmplitudes = arrayListOf<Float>()
    private val paint = Paint()
    private val bars = arrayListOf<RectF>()
    private var cornerRadius = 6f
    private var barWidth = 9f
    private var barGap = 4f
    private var maxBarHeight = 90f
    private var measuredWidth = 0f
    private var maxBars = 0

    init {
        paint.color = Color.parseColor("#004170")
        maxBarHeight = dipToPx(context!!, 40f)
    }

    fun addAmplitude(amplitude: Float) {
        measuredWidth = getMeasuredWidth().toFloat()
        // For example, a 260px width gives 260 / (9 + 4) = 20 bars. A width of zero, before
        // measuring, gives zero bars, so the trim loop empties the list.
        maxBars = (measuredWidth / (barWidth + barGap)).toInt()
        val scaledAmplitude: Float =
            Math.min(amplitude.toInt() / 13, maxBarHeight.toInt()).toFloat()
        pendingAmplitudes.add(0, scaledAmplitude)

        while (pendingAmplitudes.size > maxBars) {
            pendingAmplitudes.removeAt(pendingAmplitudes.size - 1)
        }

        bars.clear()
        for (i in pendingAmplitudes.indices) {
            // The newest bar (index 0) sits at the right edge, and each older bar steps left by
            // barWidth + barGap. Heights are centred on maxBarHeight / 2.
            val left = measuredWidth - barWidth - ((barWidth + barGap) * i)
            val top: Float = (maxBarHeight / 2) - (pendingAmplitudes[i] / 2)
            val right = left + barWidth
            val bottom: Float = top + pendingAmplitudes[i]
            bars.add(RectF(left, top, right, bottom))
        }

        invalidate()
    }

    // Returns the collected amplitudes and clears the waveform.
    fun drainAmplitudes(): ArrayList<Float> {
        val retAmp = arrayListOf<Float>()
        retAmp.addAll(pendingAmplitudes)
        amplitudes.addAll(pendingAmplitudes)
        pendingAmplitudes.clear()
        bars.clear()
        invalidate()
        return retAmp
    }

    fun dipToPx(context: Context, dip: Float): Float {
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            context.resources.displayMetrics
        )
        return px
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        for (bar in bars) {
            canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint)
        }
    }

}
