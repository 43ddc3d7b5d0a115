package com.obteria.com.vanek_core.model.program

/**
 * Ends with a slash, so a file name can be appended directly.
 */
private val imgPath = "http://app.dummy.url:8080/images/epg/files/"
