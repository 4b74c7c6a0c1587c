/*
 * Wraps the ThinkingData setup and the single track call that EventTracker sends events through,
 * and holds a lazily fetched SolarEngineManager. init must run before track so TDAnalytics has the
 * application context and receiver. track copies the string map into a JSONObject and swallows any
 * exception.
 */
package com.lorsanix.lens.utils.bury

import cn.thinkingdata.analytics.TDAnalytics
import com.lorsanix.lens.MyApplication
import com.reyun.solar.engine.SolarEngineManager
import org.json.JSONObject

object AnalyticsManager {
    private var solarEngineManager: SolarEngineManager? = null

    /**
     * Fetches the instance on the first call and stores it, so later calls return the cached
     * manager.
     */
    fun getSolarEngineManager(): SolarEngineManager {
        var manager = solarEngineManager
        if (null == manager) {
            manager = SolarEngineManager.getInstance()
            solarEngineManager = manager
        }
        return manager
    }

    fun init() {
        // Takes the application context from MyApplication, so callers do not need to pass a
        // Context.
        TDAnalytics.init(MyApplication.appContext(),
            "","https://global-receiver-ta.thinkingdata.cn")
    }


    fun track(eventName: String, eventValue: HashMap<String, String>) {
        // Any exception from building or sending the event is printed and dropped, so a failed
        // event never reaches the caller.
        try {
            val jsonObject = JSONObject()
            // A null or empty map still sends the event, with an empty property object.
            if (!eventValue.isNullOrEmpty()) {
                for (key in eventValue.keys) {
                    jsonObject.put(key, eventValue[key])
                }
            }
            TDAnalytics.track(eventName,jsonObject)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
