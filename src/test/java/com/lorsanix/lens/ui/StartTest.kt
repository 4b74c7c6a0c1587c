package com.lorsanix.lens.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorsanix.lens.trackedEvents
import com.lorsanix.lens.ui.real.wifi.WifiToolActivity
import com.lorsanix.lens.ui.real.wifi.WifiToolView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import speedtest.StubSpeedServer

/** The start, as the launcher runs it; the README's start command runs this test and reads what it prints. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsTrackingAndOpensTheSpeedTool() {
        ShadowLog.stream = System.out
        StubSpeedServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertTrue(ShadowLog.getLogsForTag("TDAnalytics").first().msg.startsWith("init "))
        val events = trackedEvents()
        assertEquals(listOf("page_show", "app_start"), events.map { it.first })
        assertEquals("启动页", events[0].second.getString("page_name"))
        assertEquals("app启动", events[1].second.getString("app_start"))
        assertEquals("launcher", events[1].second.getString("public_enter"))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(WifiToolActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        val screen = Robolectric.buildActivity(WifiToolActivity::class.java, next).setup().get()
        println("Screen: " + describe(screen.window.decorView).joinToString(" | "))
        ShadowLog.stream = null
    }

    private fun describe(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is WifiToolView -> listOf(view.contentDescription.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { describe(view.getChildAt(it)) }
        else -> emptyList()
    }
}
