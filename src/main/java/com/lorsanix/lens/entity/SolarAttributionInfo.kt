package com.lorsanix.lens.entity

/** Where an install came from, as SolarEngine's attribution reports it. */
data class SolarAttributionInfo(
    val channel_name: String?,
    val account_id: String?,
    val adgroup_id: String?,
    val adgroup_name: String?,
    val adplan_id: String?,
    val adplan_name: String?,
    val adcreative_id: String?,
    val adcreative_name: String?,
    val adcreative_type: String?,
    val site_id: String?,
    val site_name: String?,
    val ad_type: String?,
    val placement_id: String?,
    val conversion_id: String?,
)
