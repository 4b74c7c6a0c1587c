package com.lorsanix.lens.ui.real.wifi

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lorsanix.lens.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import speedtest.StubSpeedServer
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiToolsTest {
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    private fun open(type: WifiToolType, result: Boolean = false) = Robolectric.buildActivity(
        WifiToolActivity::class.java,
        WifiToolActivity.createIntent(RuntimeEnvironment.getApplication(), type, result),
    ).setup()

    private fun toolView(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WifiToolView

    /** Opens the screen that activity started, after letting its timed check run out. */
    private fun resultOf(activity: Activity): Activity {
        mainLooper.idleFor(Duration.ofMillis(4_600))
        assertTrue(activity.isFinishing)
        return Robolectric.buildActivity(WifiToolActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
    }

    @Test
    fun speedTestShowsTheServersNumbersAndRunsAgain() {
        StubSpeedServer.start()
        val activity = open(WifiToolType.SPEED).get()
        val action = activity.findViewById<Button>(R.id.wifi_speed_action)!!
        val labels = listOf(R.id.download_value, R.id.upload_value, R.id.ping_value).map { activity.findViewById<TextView>(it)!! }

        action.performClick()
        assertFalse(action.isEnabled)
        for (attempt in 1..300) {
            if (action.isEnabled) break
            Thread.sleep(10)
            mainLooper.idleFor(Duration.ofMillis(100))
        }
        val (download, upload, ping) = labels.map { it.text.toString().toDouble() }
        assertTrue("download $download, upload $upload", download > 0 && upload > 0 && ping >= 0)
        assertEquals(activity.getString(R.string.wifi_speed_action_again), action.text)

        action.performClick()
        assertEquals(activity.getString(R.string.metric_placeholder), labels[0].text)
        assertEquals(activity.getString(R.string.wifi_speed_action_running), action.text)
        activity.findViewById<Button>(R.id.close_button)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun securityOpensItsResultByItselfAndTheResultStartsNothing() {
        val first = open(WifiToolType.SECURITY).get()
        mainLooper.idle()
        assertTrue(toolView(first).isRunning)
        val result = resultOf(first)

        toolView(result).performClick()
        mainLooper.idleFor(Duration.ofMillis(5_000))
        assertFalse(toolView(result).isRunning)
        assertNull(shadowOf(result).nextStartedActivity)
        assertFalse(result.isFinishing)
    }

    @Test
    fun fiveGAndSignalResultsOpenTheirFeatureDetail() {
        for ((type, feature) in listOf(WifiToolType.FIVE_G to WifiFeature.WIFI_FIVE_G, WifiToolType.SIGNAL to WifiFeature.WIFI_SIGNAL)) {
            val first = open(type).get()
            toolView(first).performClick()
            val result = resultOf(first)
            toolView(result).performClick()
            assertTrue(result.isFinishing)

            val detail = Robolectric.buildActivity(FeatureDetailActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
            val text = (detail.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text.toString()
            assertTrue(text, text.startsWith(detail.resources.getStringArray(R.array.feature_titles)[feature.ordinal]))
        }
    }

    @Test
    fun connectShowsConnectingThenConnectedAndHidesItOnDestroy() {
        val screen = open(WifiToolType.CONNECT)
        toolView(screen.get()).performClick()
        assertEquals("Connecting to Free-WiFi-Connect…", ShadowToast.getTextOfLatestToast())
        mainLooper.idleFor(Duration.ofMillis(1_800))
        assertEquals("Connected to Free-WiFi-Connect", ShadowToast.getTextOfLatestToast())

        screen.destroy()
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled)
    }

    @Test
    fun speedMeterGivesZerosWhenNoServerAnswers() {
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(SpeedResult(0.0, 0.0, 0.0), runBlocking { SpeedMeter("http://localhost:$closedPort").measure() })
    }
}
