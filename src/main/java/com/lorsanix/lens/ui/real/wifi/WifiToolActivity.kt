/*
 * Shows one of several Wi-Fi tools, chosen by an intent extra, drawn by a WifiToolView. On the
 * speed tool's first screen that view sits inside an inflated layout with its own labels and
 * buttons. A tool runs from the view's primary action, or for security and accelerate
 * automatically once the view is laid out. Timed checks wait a fixed delay, then reopen this
 * activity in result mode and finish, so a tool appears as two screens built from the same intent
 * keys. Each coroutine checks isFinishing and isDestroyed before touching the UI or starting
 * activities.
 */
package com.lorsanix.lens.ui.real.wifi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.lorsanix.lens.R
import com.lorsanix.lens.databinding.ActivityWifiSpeedBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WifiToolActivity : AppCompatActivity() {
    /**
     * Read once on first access. The string is the enum name written by createIntent, and fromName
     * handles unknown or missing values.
     */
    private val toolType by lazy { WifiToolType.fromName(intent.getStringExtra(EXTRA_TOOL_TYPE)) }
    /**
     * Defaults to false when the extra is absent, so a plain launch shows the tool's first screen.
     */
    private val isResultFlag by lazy { intent.getBooleanExtra(EXTRA_RESULT, false) }
    private val speedMeter by lazy { SpeedMeter() }
    /**
     * Holds only the latest speed test, so a new run cancels the previous one.
     */
    private var measureJob: Job? = null
    /**
     * Set only by connectDemo and closed in onDestroy.
     */
    private var controller: WifiConnectController? = null
    /**
     * Non-null only when the layout was inflated. The speed label helpers return early on null, so
     * they do nothing on other screens.
     */
    private var binding: ActivityWifiSpeedBinding? = null
    private lateinit var toolView: WifiToolView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // For example, SPEED with result false uses the inflated layout, while SPEED with result
        // true and every other type set the tool view as content directly. In the first case the
        // view is told the status bar is handled, because inflateBinding pads the top bar for
        // insets.
        val useXmlLayout = toolType == WifiToolType.SPEED && !isResultFlag

        toolView = WifiToolView(
            context = this,
            type = toolType,
            isResult = isResultFlag,
            statusBarAlreadyConfigured = useXmlLayout,
            onBack = ::finish,
            onPrimaryClick = ::onPrimaryAction,
        )
        if (useXmlLayout) {
            inflateBinding()
        } else {
            setContentView(toolView)
        }

        if (!isResultFlag && (toolType == WifiToolType.SECURITY || toolType == WifiToolType.ACCELERATE)) {
            // Posting waits until the view is attached and laid out. Result screens are excluded,
            // so reopening in result mode does not start another check.
            toolView.post { runSecurityCheck() }
        }
    }

    override fun onDestroy() {
        // Stops a pending speed result from being shown after destruction.
        measureJob?.cancel()
        controller?.close()
        super.onDestroy()
    }

    private fun inflateBinding() {
        ActivityWifiSpeedBinding.inflate(layoutInflater).also { viewBinding ->
            binding = viewBinding
            viewBinding.container.addView(
                toolView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                ),
            )
            setContentView(viewBinding.root)

            WindowInsetsControllerCompat(window, viewBinding.root).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }

            // Read before any insets pass, so each pass adds to the original values. For example,
            // padding 16 with a status bar of 24 gives 40 on every pass, not 64 on the second.
            val baseTopPadding = viewBinding.wifiSpeedTopBar.paddingTop
            val baseActionBottomMargin =
                (viewBinding.wifiSpeedAction.layoutParams as ConstraintLayout.LayoutParams).bottomMargin
            ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                viewBinding.wifiSpeedTopBar.updatePadding(top = baseTopPadding + systemBars.top)
                viewBinding.wifiSpeedAction.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    bottomMargin = baseActionBottomMargin + systemBars.bottom
                }
                insets
            }
            // Asks for an insets pass now that the listener is set, so padding applies without
            // waiting for a system change.
            ViewCompat.requestApplyInsets(viewBinding.root)
            // Every layout pass gives the view the gauge's bottom and the button's top, so its
            // drawing stays between them as sizes change.
            viewBinding.root.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                toolView.updateBounds(
                    gaugeBottom = viewBinding.speedGauge.bottom,
                    metricsTop = viewBinding.wifiSpeedAction.top,
                )
            }

            viewBinding.closeButton.setOnClickListener { finish() }
            viewBinding.wifiSpeedAction.setOnClickListener { startSpeedTest() }
        }
    }

    private fun showSpeedResult(result: SpeedResult) {
        // Download, upload and ping all go through the same format string.
        val viewBinding = binding ?: return
        viewBinding.downloadValue.text = getString(R.string.wifi_speed_value_format, result.downloadMbps)
        viewBinding.uploadValue.text = getString(R.string.wifi_speed_value_format, result.uploadMbps)
        viewBinding.pingValue.text = getString(R.string.wifi_speed_value_format, result.pingMs)
        viewBinding.wifiSpeedAction.isEnabled = true
        viewBinding.wifiSpeedAction.alpha = 1f
        viewBinding.wifiSpeedAction.text = getString(R.string.wifi_speed_action_again)
        toolView.contentDescription = getString(
            R.string.cd_wifi_speed_result,
            result.downloadMbps,
            result.uploadMbps,
            result.pingMs,
        )
    }

    /**
     * On a result screen only five-G and signal move on: they open a feature detail screen and
     * close this one. Other result screens ignore the action.
     */
    private fun onPrimaryAction() {
        if (isResultFlag) {
            when (toolType) {
                WifiToolType.FIVE_G -> {
                    startActivity(FeatureDetailActivity.createIntent(this, WifiFeature.WIFI_FIVE_G))
                    finish()
                }
                WifiToolType.SIGNAL -> {
                    startActivity(FeatureDetailActivity.createIntent(this, WifiFeature.WIFI_SIGNAL))
                    finish()
                }
                else -> Unit
            }
            return
        }
        when (toolType) {
            WifiToolType.SPEED -> startSpeedTest()
            WifiToolType.CONNECT -> connectDemo()
            // Signal shares the timed check that ends by reopening this activity in result mode.
            WifiToolType.SECURITY, WifiToolType.ACCELERATE, WifiToolType.SIGNAL -> runSecurityCheck()
            WifiToolType.FIVE_G -> runFiveGCheck()
        }
    }

    internal fun runFiveGCheck() {
        // The running flag stops repeated taps during a check from queuing more relaunches.
        if (toolView.isRunning) return
        toolView.resetState()
        lifecycleScope.launch {
            // The fixed wait is the whole check. Afterwards this activity relaunches itself with
            // result true and finishes.
            delay(4_600)
            if (!isFinishing && !isDestroyed) {
                startActivity(createIntent(this@WifiToolActivity, toolType, result = true))
                finish()
            }
        }
    }

    private fun runSecurityCheck() {
        if (toolView.isRunning) return
        toolView.resetState()
        lifecycleScope.launch {
            delay(4_600)
            if (!isFinishing && !isDestroyed) {
                startActivity(createIntent(this@WifiToolActivity, toolType, result = true))
                finish()
            }
        }
    }

    private fun startSpeedTest() {
        // Labels are reset before measuring starts, so the button is already disabled and showing
        // its running text.
        if (toolView.isRunning) return
        resetSpeedLabels()
        toolView.startMeasuring()
        measureJob?.cancel()
        measureJob = lifecycleScope.launch {
            val startedAt = SystemClock.elapsedRealtime()
            val result = speedMeter.measure()
            val elapsed = SystemClock.elapsedRealtime() - startedAt
            // Keep the measuring state on screen for at least 2.8 seconds.
            val remaining = 2_800L - elapsed
            // If measuring takes 1,000 ms, remaining is 1,800 and the code waits that long. At
            // 3,000 ms remaining is -200, and the result shows at once.
            if (remaining > 0) delay(remaining)
            if (!isFinishing && !isDestroyed) {
                toolView.showResult(result)
                // The labels are updated along with the view, which also re-enables the button
                // that resetSpeedLabels disabled.
                showSpeedResult(result)
            }
        }
    }

    private fun resetSpeedLabels() {
        val viewBinding = binding ?: return
        val placeholder = getString(R.string.metric_placeholder)
        viewBinding.downloadValue.text = placeholder
        viewBinding.uploadValue.text = placeholder
        viewBinding.pingValue.text = placeholder
        viewBinding.wifiSpeedAction.isEnabled = false
        // Stays dimmed and disabled until showSpeedResult restores full alpha.
        viewBinding.wifiSpeedAction.alpha = 0.72f
        viewBinding.wifiSpeedAction.text = getString(R.string.wifi_speed_action_running)
    }

    /**
     * Closes the previous controller, puts the new one in the field and moves it to connecting.
     * After 1.8 seconds it moves to connected for the same network, unless the activity is
     * finishing or destroyed.
     */
    private fun connectDemo() {
        val network = WifiNetwork(
            ssid = "Free-WiFi-Connect",
            bssid = "02:00:00:00:00:01",
            open = true,
            signalDbm = 70,
            frequencyMhz = 5200,
        )
        val connectController = WifiConnectController(
            this,
            {},
            { false },
            { false },
            {},
        )
        controller?.close()
        controller = connectController
        connectController.dispatch(WifiConnectEvent.Connecting(network))
        lifecycleScope.launch {
            delay(1_800)
            if (!isFinishing && !isDestroyed) {
                connectController.dispatch(WifiConnectEvent.Connected(network))
            }
        }
    }

    companion object {
        private const val EXTRA_TOOL_TYPE = "wifi_tool_type"
        private const val EXTRA_RESULT = "wifi_tool_result"

        /**
         * Stores the enum name, which fromName reads back. Result defaults to false, so callers
         * open the first screen unless they ask for the result.
         */
        fun createIntent(context: Context, type: WifiToolType, result: Boolean = false): Intent {
            return Intent(context, WifiToolActivity::class.java)
                .putExtra(EXTRA_TOOL_TYPE, type.name)
                .putExtra(EXTRA_RESULT, result)
        }
    }
}
