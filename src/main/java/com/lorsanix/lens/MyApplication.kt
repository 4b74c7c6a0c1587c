package com.lorsanix.lens

import android.app.Application
import android.content.Context
import com.lorsanix.lens.utils.bury.AnalyticsManager

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        AnalyticsManager.init()
    }

    companion object {
        private lateinit var instance: MyApplication

        fun appContext(): Context = instance.applicationContext
    }
}
