package com.obteria.com.vanek_core.model.streaming

/**
 * The streaming quality chosen for mobile networks; value orders them from best to lowest.
 */
enum class StreamingSettingQuality(val value: Int) { HIGH(0), MEDIUM(1), LOW(2) }
