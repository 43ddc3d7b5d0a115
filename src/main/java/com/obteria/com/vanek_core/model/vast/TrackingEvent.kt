package com.obteria.com.vanek_core.model.vast

/**
 * A URL of the VAST creative to call when event happens.
 */
class TrackingEvent(val event: Event, val url: String) {

    enum class Event { CreativeView, Close }
}
