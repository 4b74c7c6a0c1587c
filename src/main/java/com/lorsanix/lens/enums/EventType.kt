package com.lorsanix.lens.enums

enum class EventType(val eventName: String) {
    AppStart("app_start"),
}
