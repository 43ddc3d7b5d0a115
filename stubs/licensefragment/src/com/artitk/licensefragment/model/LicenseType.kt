// Stand-in for LicenseType of com.artitk:licensefragment (not served); not the real library.
package com.artitk.licensefragment.model

/** A licence known by name only. */
enum class LicenseType(val title: String) {
    APACHE_LICENSE_20("Apache License 2.0"),
    MIT_LICENSE("MIT License"),
}
