/*
 * The session state that the app keeps on the device, in the user_session SharedPreferences:
 * whether this is the first run, the source flag ("-1" for an organic user), the A/B group, and the
 * SolarEngine attribution as a JSON object with SolarAttributionInfo's field names. Each read has a
 * default for when nothing is stored.
 */
package com.lorsanix.lens.manager

import android.content.Context
import android.content.SharedPreferences
import com.lorsanix.lens.MyApplication
import com.lorsanix.lens.entity.SolarAttributionInfo
import org.json.JSONObject

object UserSessionManager {
    const val PREFS_NAME = "user_session"
    const val KEY_IS_FIRST = "is_first"
    const val KEY_SOURCE_FLAG = "source_flag"
    const val KEY_AB_GROUP = "ab_group"
    const val KEY_SOLAR_ATTRIBUTION = "solar_attribution"

    private val prefs: SharedPreferences
        get() = MyApplication.appContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isFirst(): Boolean = prefs.getBoolean(KEY_IS_FIRST, true)

    fun sourceFlag(): String = prefs.getString(KEY_SOURCE_FLAG, null).orEmpty()

    fun abGroup(): String = prefs.getString(KEY_AB_GROUP, null).orEmpty()

    /** Null when no attribution is stored; a field missing from the stored object is null. */
    fun solarAttribution(): SolarAttributionInfo? {
        val json = JSONObject(prefs.getString(KEY_SOLAR_ATTRIBUTION, null) ?: return null)
        fun field(name: String): String? = json.optString(name, null)
        return SolarAttributionInfo(
            channel_name = field("channel_name"),
            account_id = field("account_id"),
            adgroup_id = field("adgroup_id"),
            adgroup_name = field("adgroup_name"),
            adplan_id = field("adplan_id"),
            adplan_name = field("adplan_name"),
            adcreative_id = field("adcreative_id"),
            adcreative_name = field("adcreative_name"),
            adcreative_type = field("adcreative_type"),
            site_id = field("site_id"),
            site_name = field("site_name"),
            ad_type = field("ad_type"),
            placement_id = field("placement_id"),
            conversion_id = field("conversion_id"),
        )
    }
}
