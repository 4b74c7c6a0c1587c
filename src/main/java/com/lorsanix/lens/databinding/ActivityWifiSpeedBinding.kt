/*
 * The view binding for layout/activity_wifi_speed.xml, written by hand in the form that Gradle's
 * view binding would generate: the root and one field per view id.
 */
package com.lorsanix.lens.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorsanix.lens.R

class ActivityWifiSpeedBinding private constructor(val root: ConstraintLayout) {
    val container: FrameLayout = find(R.id.container)
    val wifiSpeedTopBar: LinearLayout = find(R.id.wifi_speed_top_bar)
    val closeButton: Button = find(R.id.close_button)
    val speedGauge: View = find(R.id.speed_gauge)
    val downloadValue: TextView = find(R.id.download_value)
    val uploadValue: TextView = find(R.id.upload_value)
    val pingValue: TextView = find(R.id.ping_value)
    val wifiSpeedAction: Button = find(R.id.wifi_speed_action)

    private fun <T : View> find(id: Int): T =
        checkNotNull(root.findViewById(id)) { "Missing required view with ID: ${root.resources.getResourceName(id)}" }

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityWifiSpeedBinding =
            ActivityWifiSpeedBinding(inflater.inflate(R.layout.activity_wifi_speed, null, false) as ConstraintLayout)
    }
}
