package com.lorsanix.lens

import org.json.JSONObject
import org.robolectric.shadows.ShadowLog

/** The events that an analytics stand-in logged under tag, in order, each with its properties. */
fun trackedEvents(tag: String = "TDAnalytics"): List<Pair<String, JSONObject>> =
    ShadowLog.getLogsForTag(tag).map { it.msg.split(" ", limit = 3) }
        .filter { it[0] == "track" }
        .map { it[1] to JSONObject(it[2]) }
