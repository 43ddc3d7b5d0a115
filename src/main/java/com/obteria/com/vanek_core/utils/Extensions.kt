package com.obteria.com.vanek_core.utils

import java.net.URLEncoder
import java.util.Date
import org.joda.time.DateTime

fun Date.toDateTime(): DateTime = DateTime(time)

@JvmName("toDateTimeNotNull")
fun toDateTime(date: Date): DateTime = date.toDateTime()

@JvmName("toDateTimeOrNull")
fun toDateTime(date: Date?): DateTime? = date?.toDateTime()

/**
 * Percent-encodes a name or path for use in a URL ("a b/c" gives "a%20b%2Fc").
 */
fun String.encodeUrl(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")

@JvmName("encodeUrlOf")
fun encodeUrl(src: String): String = src.encodeUrl()
