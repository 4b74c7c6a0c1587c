/*
 * The launcher. Starts analytics tracking, then opens the speed tool's first screen and finishes.
 */
package com.lorsanix.lens.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorsanix.lens.MyApplication
import com.lorsanix.lens.ui.real.wifi.WifiToolActivity
import com.lorsanix.lens.ui.real.wifi.WifiToolType
import com.lorsanix.lens.utils.bury.EventTracker

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.initTracking(this, PUBLIC_ENTER)
        startActivity(WifiToolActivity.createIntent(this, WifiToolType.SPEED))
        finish()
    }

    companion object {
        private const val PUBLIC_ENTER = "launcher"

        /** The product id sent with every event: the app's package name. */
        fun prdid(): String = MyApplication.appContext().packageName
    }
}
