// Stand-in for License of com.artitk:licensefragment (not served); not the real library.
package com.artitk.licensefragment.model

import android.content.Context

/** A library to list: its name, year and owner, and its licence by type or as text from a raw resource. */
class License private constructor(val name: String, val year: String, val owner: String, val text: String) {
    constructor(context: Context?, name: String, type: LicenseType, year: String, owner: String) :
        this(name, year, owner, type.title)

    constructor(context: Context?, name: String, rawResId: Int, year: String, owner: String) :
        this(name, year, owner, context?.resources?.openRawResource(rawResId)?.bufferedReader()?.use { it.readText() } ?: "")
}
