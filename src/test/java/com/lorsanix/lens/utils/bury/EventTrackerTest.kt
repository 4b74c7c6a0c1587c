package com.lorsanix.lens.utils.bury

import android.content.Context
import com.lorsanix.lens.manager.UserSessionManager
import com.lorsanix.lens.trackedEvents
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Checks the names of the events sent through TDAnalytics, in order, and the given properties of each. */
    private fun assertTracked(vararg expected: Pair<String, Map<String, String>>) {
        val events = trackedEvents()
        assertEquals(expected.map { it.first }, events.map { it.first })
        expected.zip(events).forEach { (want, got) -> want.second.forEach { (key, value) -> assertEquals(value, got.second.getString(key)) } }
    }

    @Test
    fun initTrackingSetsSuperPropertiesFromTheStoredSessionForAnOrganicUser() {
        val attribution = JSONObject().put("channel_name", "ads-channel").put("adplan_name", "plan-7").put("account_id", "acct-1")
            .put("adgroup_name", "group-3")
        context.getSharedPreferences(UserSessionManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(UserSessionManager.KEY_SOURCE_FLAG, "-1")
            .putString(UserSessionManager.KEY_AB_GROUP, "B")
            .putString(UserSessionManager.KEY_SOLAR_ATTRIBUTION, attribution.toString())
            .commit()

        EventTracker.initTracking(context, "widget", intEnter = 1)

        val superProperties = mapOf(
            "is_nature" to "自然量", "user_source" to "lens_official", "user_source_plan" to "plan-7",
            "account_id" to "acct-1", "adgroup_name" to "group-3", "user_AB" to "B", "public_enter" to "widget", "app_name" to "Lens",
        )
        assertTracked("page_show" to superProperties + ("page_name" to "启动页"), "app_start" to superProperties + ("app_start" to "app启动"))
        assertTrue(ShadowLog.getLogsForTag("TDAnalytics").any { it.msg == "enableAutoTrack 62" })
    }

    @Test
    fun codesRouteToTheirEventsAndCodesWithoutBranchSendNothing() {
        listOf(0, 17).forEach { EventTracker.trackEvent(it) }
        listOf(2, 27).forEach { EventTracker.trackUiEvent(it) }
        assertTracked()

        listOf(4, 13, 14, 16).forEach { EventTracker.trackEvent(it) }
        listOf(13, 14).forEach { EventTracker.trackUiEvent(it) }
        assertTracked(
            "page_click" to mapOf("page_name" to "保活结果页", "page_click_element" to "返回"),
            "notification" to mapOf("notification_click" to "通知栏点击"),
            "component" to mapOf("component_trigger" to "小组件添加触发"),
            "component" to mapOf("component_click" to "小组件点击"),
            "pop_click" to mapOf("pop_name" to "提现半弹窗", "pop_click_element" to "提现"),
            "page_show" to mapOf("page_name" to "首页"),
        )
    }

    @Test
    fun backAppSuccessMapsItsSourceAndReachesSolarEngineAfterAppStart() {
        EventTracker.trackBackAppSource(15)
        EventTracker.trackBackAppSource(7)
        assertTracked(
            "back_app_success" to mapOf("back_app_success" to "回拉成功-壁纸Icon"),
            "back_app_success" to mapOf("back_app_success" to "回拉成功-定时回拉"),
        )

        assertSame(AnalyticsManager.getSolarEngineManager(), AnalyticsManager.getSolarEngineManager())
        for (attempt in 1..300) {
            if (trackedEvents("SolarEngine").size >= 4) break
            Thread.sleep(10)
        }
        assertEquals(
            listOf("app_start", "app_start", "back_app_success", "back_app_success"),
            trackedEvents("SolarEngine").map { it.first },
        )
    }
}
