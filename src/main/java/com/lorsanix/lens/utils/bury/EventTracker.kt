/*
 * Turns app actions such as page and popup views, clicks, pull-back triggers, wallpaper, widget,
 * notification and SDK lifecycle into named events, each with a string property map, and hands
 * them to AnalyticsManager.track. Callers that pass numeric codes go through trackEvent and
 * trackUiEvent, which route each code to a specific track method. Pull-back success, wallpaper
 * set, heartbeat and broadcast start are also sent through sendEventAsync, which reports the
 * app-start event via AnalyticsUtil first and the target event 300 ms later. initTracking is meant
 * to run first: it builds super properties from session and attribution data, registers them with
 * TDAnalytics, turns on auto-tracking and then records the splash view and app start.
 */
package com.lorsanix.lens.utils.bury

import android.content.Context
import cn.thinkingdata.analytics.TDAnalytics
import com.lorsanix.lens.R
import com.lorsanix.lens.entity.SolarAttributionInfo
import com.lorsanix.lens.enums.EventType
import com.lorsanix.lens.manager.UserSessionManager
import com.lorsanix.lens.ui.SplashActivity
import com.lorsanix.lens.utils.AnalyticsUtil
import com.lorsanix.lens.utils.DeviceInfoUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 事件派发中心
 */
object EventTracker {
    /**
     * 应用启动
     */
    fun trackAppStart(type: String) {
        // The type string is the only property, under app_start; trackUiEvent(16) supplies the
        // label used at startup.
        val properties = hashMapOf<String, String>()
        properties["app_start"] = type
        AnalyticsManager.track("app_start", properties)
    }

    /**
     * 点到页面
     */
    fun trackPageShow(pageName: String) {
        // Every page uses the single page_show event, and pages are told apart only by the
        // page_name value.
        val properties = hashMapOf<String, String>()
        properties["page_name"] = pageName
        AnalyticsManager.track("page_show", properties)
    }

    /**
     * Uses the same page_name key as trackPageShow, so views and clicks on one page can be
     * matched; page_click_element names the tapped element.
     */
    fun trackPageClick(pageName: String,elementClick: String) {
        val properties = hashMapOf<String, String>()
        properties["page_name"] = pageName
        properties["page_click_element"] = elementClick
        AnalyticsManager.track("page_click", properties)
    }

    /**
     * 回拉触发
     */
    fun trackBackAppStart() {
        // The value is fixed, so this event only records that a pull-back was triggered and
        // carries no source.
        val properties = hashMapOf<String, String>()
        properties["back_app_start_1"] = "触发回拉"
        AnalyticsManager.track("back_app_start", properties)
    }

    /**
     * 按来源上报回拉成功
     */
    fun trackBackAppSource(sourceCode: Int) {
        // Maps a caller's code to a source label. For example, 15 gives the wallpaper-icon label,
        // while an unknown code such as 7 gives null.
        val source = when (sourceCode) {
            -1 -> "定时回拉"
            -2 -> "小组件弹窗"
            13 -> "通知栏"
            15 -> "壁纸Icon"
            16 -> "小组件"
            else -> null
        }
        // A null source is not dropped: trackBackAppSuccess falls back to the timed pull-back
        // label, so -1 and unknown codes report the same value.
        trackBackAppSuccess(source)
    }

    /**
     * 回拉成功
     */
    fun trackBackAppSuccess(source: String?) {
        val properties = hashMapOf<String, String>()
        // The value is the success prefix plus the source. For example, source "通知栏" gives
        // "回拉成功-通知栏", and null gives the timed pull-back label after the prefix.
        properties["back_app_success"] = "回拉成功-" + (source ?: "定时回拉")
        AnalyticsManager.track("back_app_success", properties)
        // The same map is also sent through AnalyticsUtil after an app-start event, so this event
        // reaches both pipelines.
        sendEventAsync("back_app_success", properties)
    }

    /**
     * 壁纸展示
     */
    fun trackWallpaperShow() {
        val properties = hashMapOf<String, String>()
        properties["wallpaper_show"] = "壁纸展示"
        AnalyticsManager.track("wallpaper_show", properties)
    }

    /**
     * 壁纸已设置/壁纸设置失败
     */
    fun trackWallpaperSet(type: String?= null) {
        val properties = hashMapOf<String, String>()
        // A null or empty type gives the bare label, and "失败" gives the label, a hyphen and that
        // suffix. trackEvent codes 8, 9 and 10 produce the three forms.
        properties["wallpaper_set"] = if (type.isNullOrEmpty()) "壁纸设置" else "壁纸设置-" + type
        AnalyticsManager.track("wallpaper_set", properties)
        // This is sent to the second pipeline as well, the same way trackBackAppSuccess does.
        sendEventAsync("wallpaper_set", properties)
    }

    /**
     * 通知栏
     */
    fun trackNotification() {
        val properties = hashMapOf<String, String>()
        properties["notification_click"] = "通知栏点击"
        // The event name is "notification", while the property key is notification_click.
        AnalyticsManager.track("notification", properties)
    }

    /**
     * 小组件
     * true 小组件触发
     * false 小组件点击
     */
    fun trackComponent(isTrigger: Boolean) {
        val properties = hashMapOf<String, String>()
        //  trigger触发 click点击
        if (isTrigger) {
            properties["component_trigger"] = "小组件添加触发"
        } else {
            properties["component_click"] = "小组件点击"
        }
        AnalyticsManager.track("component", properties)
    }

    /**
     * 壁纸图片
     */
    fun trackWallpaperPhotos() {
        val properties = hashMapOf<String, String>()
        properties["wallpaperphotos_click"] = "壁纸图片点击"
        AnalyticsManager.track("wallpaperphotos", properties)
    }

    /**
     * sdk启动
     */
    fun trackSdkStart() {
        val properties = hashMapOf<String, String>()
        properties["sdk_start"] = "SDK初始化成功"
        AnalyticsManager.track("sdk_start", properties)
    }

    /**
     * sdk心跳
     */
    fun trackSdkHeart() {
        val properties = hashMapOf<String, String>()
        properties["sdk_heart"] = "心跳"
        AnalyticsManager.track("sdk_heart", properties)
        // Every heartbeat also goes through sendEventAsync, so each beat sends an app-start event
        // to AnalyticsUtil 300 ms before it.
        sendEventAsync("sdk_heart", properties)
    }

    fun trackPopShow(popName: String) {
        val properties = hashMapOf<String, String>()
        // Popup events use pop_name; trackPopClick uses the same key so clicks line up with shows.
        properties["pop_name"] = popName
        AnalyticsManager.track("pop_show", properties)
    }
    fun trackPopClick(popName: String,clickElement: String) {
        val properties = hashMapOf<String, String>()
        properties["pop_name"] = popName
        properties["pop_click_element"] = clickElement
        AnalyticsManager.track("pop_click", properties)
    }

    //上报事件
    fun trackEvent(type: Int, params: String? = null) {
        // Codes with no branch, such as 0 or 17, do nothing. For code 6, params becomes the source
        // label, and when it is null the timed pull-back label is used.
        when (type) {
            1 -> trackPageShow("保活特效动画1")
            2 -> trackPageShow("保活特效动画2")
            3 -> trackPageShow("保活结果页")
            4 -> trackPageClick("保活结果页", "返回")
            5 -> trackBackAppStart()
            6 -> trackBackAppSuccess(params)
            7 -> trackWallpaperShow()
            8 -> trackWallpaperSet()
            9 -> trackWallpaperSet("成功")
            10 -> trackWallpaperSet("失败")
            11 -> trackSdkStart()
            12 -> trackSdkHeart()
            13 -> trackNotification()
            14 -> trackComponent( true)
            15 -> trackWallpaperPhotos()
            16 -> trackComponent(false)
        }
    }

    // 上报页面与弹窗事件
    fun trackUiEvent(type: Int) {
        // Code 2 has no branch, so it is ignored like any code outside 0 to 26. initTracking sends
        // 0 and then 16.
        when (type) {
            0 -> trackPageShow("启动页")
            1 -> trackPopShow("展示隐私协议弹窗")
            3 -> trackPopClick("展示隐私协议弹窗", "同意并进入")
            4 -> trackPopClick("展示隐私协议弹窗", "拒绝")
            5 -> trackPopShow("新人福利弹窗")
            6 -> trackPopShow("新人流程红包进账页面")
            7 -> trackPageShow("新人流程红包进账结果页")
            8 -> trackPageClick("新人流程红包进账结果页", "返回")
            9 -> trackPageClick("新人流程红包进账结果页", "领取奖励")
            10 -> trackPopShow("提现半弹窗")
            11 -> trackPopClick("提现半弹窗", "叉掉")
            12 -> trackPopClick("提现半弹窗", "领红包券")
            13 -> trackPopClick("提现半弹窗", "提现")
            14 -> trackPageShow("首页")
            15 -> trackPageShow("我的页面")
            16 -> trackAppStart("app启动")
            17 -> trackPopShow("新人微信弹框")
            18 -> trackPopShow("调整字体弹框")
            19 -> trackPopShow("调整字体确认弹框")
            20 -> trackPopClick("调整字体确认弹框", "确定")
            21 -> trackPopClick("调整字体确认弹框", "取消")
            22 -> trackPopShow("字体设置成功弹窗")
            23 -> trackPopClick("字体设置成功弹窗", "确定")
            24 -> trackPopShow("字体系统设置")
            25 -> trackPopClick("字体系统设置", "取消")
            26 -> trackPopClick("字体系统设置", "确定")
        }
    }

    fun sendEventAsync(eventName: String, eventValue: HashMap<String, String>) {
        // Runs on GlobalScope so the 300 ms delay never blocks the caller. The coroutine is not
        // tied to any lifecycle and keeps running after the caller is gone.
        GlobalScope.launch {
            // Every call sends the app-start event first, with an empty map, whatever eventName
            // is.
            AnalyticsUtil.trackEvent(EventType.AppStart.eventName, HashMap())
            // 先上报启动事件，延迟后再上报目标事件
            delay(300)
            // eventValue is the same map the callers already gave to AnalyticsManager.track; it is
            // read here only after the delay.
            AnalyticsUtil.trackEvent(eventName, eventValue)
        }
    }

    fun trackBroadcastStart() {
        // Unlike the other events, this one goes only through sendEventAsync and never through
        // AnalyticsManager.track.
        sendEventAsync("broadcast_start", hashMapOf())
    }

    /**
     * publicEnterName becomes the public_enter super property. intEnter matters only through being
     * null or not, which picks the value passed to enableAutoTrack.
     */
    fun initTracking(context: Context, publicEnterName: String, intEnter: Int? = null) {
        AnalyticsUtil.init()
        val isFirst = UserSessionManager.isFirst()
        val sourceFlag = UserSessionManager.sourceFlag()
        val abGroup = UserSessionManager.abGroup()
        val solarAttribution = UserSessionManager.solarAttribution()
        var channel_name:String?
        var adplan_name:String?
        var account_id:String?
        var adgroup_id:String?
        var adgroup_name:String?
        var adplan_id:String?
        var adcreative_id:String?
        var adcreative_name:String?
        var adcreative_type:String?
        var site_id:String?
        var site_name:String?
        var ad_type:String?
        var placement_id:String?
        var conversion_id:String?
        if (solarAttribution != null){
            channel_name = solarAttribution.channel_name
            adplan_name = solarAttribution.adplan_name
            account_id = solarAttribution.account_id
            adgroup_id = solarAttribution.adgroup_id
            adgroup_name = solarAttribution.adgroup_name
            adplan_id = solarAttribution.adplan_id
            adcreative_id =  solarAttribution.adcreative_id
            adcreative_name = solarAttribution.adcreative_name
            adcreative_type =  solarAttribution.adcreative_type
            site_id =  solarAttribution.site_id
            site_name = solarAttribution.site_name
            ad_type = solarAttribution.ad_type
            placement_id = solarAttribution.placement_id
            conversion_id = solarAttribution.conversion_id
        }else{
            // With no attribution data, every field is an empty string rather than null, so each
            // key is still written into the JSONObject below.
            channel_name  = ""
            adplan_name  = ""
            account_id = ""
            adgroup_id = ""
            adgroup_name  = ""
            adplan_id  = ""
            adcreative_id  = ""
            adcreative_name  = ""
            adcreative_type  = ""
            site_id  = ""
            site_name  = ""
            ad_type  = ""
            placement_id  = ""
            conversion_id = ""
        }

        // Users are counted as paid traffic by default. A sourceFlag of "-1" marks an organic
        // user, whose user_source comes from the CHANNEL_ID meta-data instead of the attribution
        // channel.
        var isNature = "买量"
        var channel_name_first = channel_name
        if (sourceFlag == "-1") {
            channel_name_first = DeviceInfoUtil.getMetaData(context, "CHANNEL_ID")
            isNature = "自然量"
        }
        // These values become TDAnalytics super properties, so they are attached to every later
        // event, including those sent through AnalyticsManager.track.
        val properties = JSONObject().apply {

            put("is_nature", isNature)
            put("user_source", channel_name_first)
            put("user_source_plan", adplan_name)
            put("app_name", context.resources.getString(R.string.app_name))
            put("prdid", SplashActivity.prdid())
            put("equipment_manufacturer", DeviceInfoUtil.manufacturer())
            put("version_code", DeviceInfoUtil.versionCode(context))
            put("user_AB", abGroup)
            put("is_first", isFirst)
            put("system_version", DeviceInfoUtil.systemVersion())

            put("public_enter", publicEnterName)
            put("account_id",account_id)
            put("adgroup_id",adgroup_id)
            put("adgroup_name",adgroup_name)
            put("adplan_id",adplan_id)
            put("adplan_name","")
            put("adcreative_id",adcreative_id)
            put("adcreative_name",adcreative_name)
            put("adcreative_type",adcreative_type)
            put("site_id",site_id)
            put("site_name",site_name)
            put("ad_type",ad_type)
            put("placement_id",placement_id)
            put("conversion_id",conversion_id)



        }
        // 公共属性设置
        TDAnalytics.setSuperProperties(properties)
        // 开启了自动采集事件
        TDAnalytics.enableAutoTrack(if (intEnter == null) 63 else 62)
        // Runs after the super properties are set, so both the splash page view and the app start
        // carry them.
        trackUiEvent(0)
        trackUiEvent(16)

    }
}
