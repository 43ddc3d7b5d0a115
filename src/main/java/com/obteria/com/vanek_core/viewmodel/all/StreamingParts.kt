package com.obteria.com.vanek_core.viewmodel.all

import android.os.Debug
import org.joda.time.DateTime

/**
 * A seek the user asked for; a null date means none is pending.
 */
data class SeekPositionDate(val seekDatePosition: DateTime?)

/**
 * Why the server refused a stream.
 */
enum class NoStreamAllowedReason(val reason: String) { NO_INTERNET_ACCOUNT("NO_INTERNET_ACCOUNT") }

class NoStreamAllowedThrowable(val reason: String) : Throwable(reason)

object SharedInfo {
    /**
     * With a debugger attached errors are logged in full.
     */
    fun getDebug(): Boolean = Debug.isDebuggerConnected()
}
