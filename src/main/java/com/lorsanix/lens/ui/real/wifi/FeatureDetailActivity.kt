package com.lorsanix.lens.ui.real.wifi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorsanix.lens.R

/** The features that have a detail screen. The string arrays named feature_* follow this order. */
enum class WifiFeature { WIFI_SIGNAL, WIFI_FIVE_G }

/** Shows one Wi-Fi feature, chosen by an intent extra: its title and a line about it. */
class FeatureDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feature = WifiFeature.valueOf(intent.getStringExtra(EXTRA_FEATURE)!!)
        val title = resources.getStringArray(R.array.feature_titles)[feature.ordinal]
        val description = resources.getStringArray(R.array.feature_descriptions)[feature.ordinal]
        val padding = (24 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            text = "$title\n\n$description"
            textSize = 18f
            setPadding(padding, padding, padding, padding)
        })
    }

    companion object {
        private const val EXTRA_FEATURE = "wifi_feature"

        fun createIntent(context: Context, feature: WifiFeature): Intent =
            Intent(context, FeatureDetailActivity::class.java).putExtra(EXTRA_FEATURE, feature.name)
    }
}
