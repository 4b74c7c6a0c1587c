/*
 * Stand-in for the SolarEngine SDK, which no reachable registry serves. It sends nothing anywhere:
 * it writes each call to the log under the tag SolarEngine, so a run shows what would have been
 * sent.
 */
package com.reyun.solar.engine

import android.content.Context
import android.util.Log
import org.json.JSONObject

class SolarEngineManager private constructor() {
    fun initialize(context: Context) {
        Log.i(TAG, "initialize ${context.packageName}")
    }

    fun track(eventName: String, properties: JSONObject) {
        Log.i(TAG, "track $eventName $properties")
    }

    companion object {
        private const val TAG = "SolarEngine"
        private val instance = SolarEngineManager()

        fun getInstance(): SolarEngineManager = instance
    }
}
