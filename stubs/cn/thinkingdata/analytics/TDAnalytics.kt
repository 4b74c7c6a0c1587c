/*
 * Stand-in for the ThinkingData analytics SDK, which no reachable registry serves. It sends nothing
 * anywhere: it writes each call to the log under the tag TDAnalytics, each tracked event with the
 * super properties merged into its own, so a run shows what would have been sent.
 */
package cn.thinkingdata.analytics

import android.content.Context
import android.util.Log
import org.json.JSONObject

object TDAnalytics {
    private const val TAG = "TDAnalytics"
    private val superProperties = JSONObject()

    fun init(context: Context, appId: String, serverUrl: String) {
        Log.i(TAG, "init ${context.packageName} appId=$appId server=$serverUrl")
    }

    fun setSuperProperties(properties: JSONObject) {
        properties.keys().forEach { superProperties.put(it, properties.get(it)) }
        Log.i(TAG, "superProperties $superProperties")
    }

    fun enableAutoTrack(autoTrackTypes: Int) {
        Log.i(TAG, "enableAutoTrack $autoTrackTypes")
    }

    fun track(eventName: String, properties: JSONObject) {
        val event = JSONObject(superProperties.toString())
        properties.keys().forEach { event.put(it, properties.get(it)) }
        Log.i(TAG, "track $eventName $event")
    }
}
