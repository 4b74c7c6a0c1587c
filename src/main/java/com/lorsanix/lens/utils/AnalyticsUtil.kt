package com.lorsanix.lens.utils

import com.lorsanix.lens.MyApplication
import com.lorsanix.lens.utils.bury.AnalyticsManager
import org.json.JSONObject

/** The second analytics pipeline: SolarEngine, through AnalyticsManager's cached manager. */
object AnalyticsUtil {
    fun init() {
        AnalyticsManager.getSolarEngineManager().initialize(MyApplication.appContext())
    }

    fun trackEvent(eventName: String, properties: HashMap<String, String>) {
        AnalyticsManager.getSolarEngineManager().track(eventName, JSONObject(properties))
    }
}
