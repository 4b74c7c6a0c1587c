package com.lorsanix.lens.ui.real.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.lorsanix.lens.R

/**
 * Draws one Wi-Fi tool's screen: its title and its state (idle, running with a moving progress bar,
 * or the result). On a full screen it also draws a back control at the top, which calls onBack,
 * and a primary button at the bottom, which clicks the view; a click calls onPrimaryClick. Once
 * updateBounds is called, as in the speed layout with buttons of its own, it draws only the title
 * and state, between the two bounds. Unless statusBarAlreadyConfigured, it pads itself for the
 * system bars.
 */
class WifiToolView(
    context: Context,
    type: WifiToolType,
    isResult: Boolean,
    statusBarAlreadyConfigured: Boolean,
    private val onBack: () -> Unit,
    onPrimaryClick: () -> Unit,
) : View(context) {
    var isRunning = false
        private set

    private val title = resources.getStringArray(R.array.wifi_tool_titles)[type.ordinal]
    private val backLabel = context.getString(R.string.wifi_tool_back)
    private val runningLabel = context.getString(R.string.wifi_speed_action_running)
    private val actionLabel = resources.getStringArray(
        if (isResult) R.array.wifi_tool_result_actions else R.array.wifi_tool_actions,
    )[type.ordinal]
    private var status = if (isResult) {
        resources.getStringArray(R.array.wifi_tool_results)[type.ordinal]
    } else {
        context.getString(R.string.wifi_tool_idle)
    }
    private var runningSince = 0L
    private var bounds: IntRange? = null
    private val backArea = RectF()
    private val primaryArea = RectF()
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    init {
        contentDescription = title
        setOnClickListener { onPrimaryClick() }
        if (!statusBarAlreadyConfigured) {
            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
                insets
            }
        }
    }

    /** Clears the last run and shows the running state until a result comes. */
    fun resetState() {
        isRunning = true
        runningSince = SystemClock.uptimeMillis()
        status = runningLabel
        invalidate()
    }

    fun startMeasuring() = resetState()

    fun showResult(result: SpeedResult) {
        isRunning = false
        status = context.getString(R.string.cd_wifi_speed_result, result.downloadMbps, result.uploadMbps, result.pingMs)
        invalidate()
    }

    /** Keeps the drawing between gaugeBottom and metricsTop, and leaves the controls to the layout. */
    fun updateBounds(gaugeBottom: Int, metricsTop: Int) {
        bounds = gaugeBottom..metricsTop
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fullScreen = bounds == null
        val top = bounds?.first?.toFloat() ?: paddingTop.toFloat()
        val bottom = bounds?.last?.toFloat() ?: (height - paddingBottom).toFloat()
        val centerX = width / 2f
        if (fullScreen) {
            canvas.drawColor(color(R.color.lens_background))
            backArea.set(0f, top, 120 * density, top + 56 * density)
            drawText(canvas, backLabel, backArea.centerX(), backArea.centerY(), 16f, R.color.lens_text_secondary)
            primaryArea.set(24 * density, bottom - 80 * density, width - 24 * density, bottom - 24 * density)
            paint.color = color(if (isRunning) R.color.lens_track else R.color.lens_accent)
            canvas.drawRoundRect(primaryArea, 28 * density, 28 * density, paint)
            drawText(canvas, if (isRunning) runningLabel else actionLabel, centerX, primaryArea.centerY(), 18f, R.color.lens_text)
        }
        val middle = (top + bottom) / 2
        drawText(canvas, title, centerX, middle - 40 * density, 26f, R.color.lens_text)
        drawText(canvas, status, centerX, middle, 15f, R.color.lens_text_secondary)
        if (isRunning) {
            val fraction = (SystemClock.uptimeMillis() - runningSince) % PROGRESS_CYCLE_MS / PROGRESS_CYCLE_MS.toFloat()
            val barTop = middle + 24 * density
            val barStart = 48 * density
            val barEnd = width - barStart
            paint.color = color(R.color.lens_track)
            canvas.drawRect(barStart, barTop, barEnd, barTop + 6 * density, paint)
            paint.color = color(R.color.lens_accent)
            canvas.drawRect(barStart, barTop, barStart + (barEnd - barStart) * fraction, barTop + 6 * density, paint)
            postInvalidateOnAnimation()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bounds != null) return false
        if (event.action == MotionEvent.ACTION_UP) {
            when {
                backArea.contains(event.x, event.y) -> onBack()
                primaryArea.contains(event.x, event.y) -> performClick()
            }
        }
        return true
    }

    /** Draws text centred on x, with its middle on centerY. */
    private fun drawText(canvas: Canvas, text: String, x: Float, centerY: Float, sizeSp: Float, colorRes: Int) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, resources.displayMetrics)
        paint.color = color(colorRes)
        canvas.drawText(text, x, centerY - (paint.descent() + paint.ascent()) / 2, paint)
    }

    private fun color(colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    private companion object {
        const val PROGRESS_CYCLE_MS = 4_600L
    }
}
