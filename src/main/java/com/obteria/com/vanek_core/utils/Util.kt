/*
 * Gathers helpers in a companion object: network checks, date and time text, file paths and asset
 * copying, pixel conversions, and the rights checks that decide whether a channel and EPG entry
 * may be streamed, recorded, replayed or restarted. Most rights methods follow one pattern. A null
 * channel or entry yields NOT_ALLOWED. The main channel's own flags are checked first, and after
 * that the sub-channel with the entry's fallbackEPG is tried, which can grant at most ONLY_SD. The
 * is...Allowed variants wrap the get...Rights methods, so ONLY_SD counts as allowed, and the
 * ProgramEntry overloads unwrap epg before delegating.
 */
package com.obteria.com.vanek_core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.Period

import timber.log.Timber

class Util {

    companion object {

        /**
         * Date pattern with an abbreviated weekday, a two-digit day, the full month name and a
         * four-digit year.
         */
        const val EPG_MATRIX_FORMAT = "EE, dd. MMMM yyyy"

        val logoWidth = 250
        /**
         * Wider EPG images are requested on API level 24 (N) and above. Older devices get the same
         * width as logos.
         */
        val epgImageWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 700 else 250

        /**
         * A Boolean property named isTV gets a JVM getter called isTV(), which would clash with
         * the isTV() function below. Renaming the getter keeps both. The value is read once when
         * the companion is first initialised, and it falls back to false if VanekCore has no
         * default instance yet.
         */
        @get:JvmName("isTVValue")
        val isTV = VanekCore.getDefault()?.buildFlavor?.isTV ?: false

        fun isTV(): Boolean = isTV

        /**
         * A null context gives no ConnectivityManager and so null, which makes both hasWifi and
         * hasMobileNetworkConnection return false.
         */
        private fun getNetworkInfo(context: Context?): NetworkInfo? {
            val cm = context?.let { it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
            return cm?.activeNetworkInfo
        }

        /**
         * True only if the active network is Wi-Fi. With no active network, or a null context, it
         * is false.
         */
        fun hasWifi(context: Context?): Boolean {
            val networkInfo = getNetworkInfo(context)
            return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
        }

        fun hasMobileNetworkConnection(context: Context?): Boolean {
            val networkInfo = getNetworkInfo(context)
            return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_MOBILE
        }

        /**
         * @return the streaming right and the error to show, if any
         */
        fun checkStreamingRights(context: Context?, channel: ChannelData? = null) : Pair<Right, Throwable?> {
            // Wi-Fi and TV builds skip every check and reach ALLOWED. The branches below only run
            // on a non-TV build that is off Wi-Fi.
            if (!hasWifi(context) && !isTV) {
                // A missing channel, or one that permits network streaming, depends only on the
                // user's mobile-network preference. If that preference is set, control falls
                // through to ALLOWED.
                if (channel == null || channel.networkStreaming) {
                    //check if mobile network is activated - continue otherwise no playback
                    if(context == null || !PrefManager.getInstance(context).isMobileNetworkEnabled) {
                        // With a null context the Throwable is built with a null message, so
                        // callers cannot rely on a message being present.
                        return Pair(Right.NOT_ALLOWED, Throwable(context?.let { getLabel(it, Label.txt_streaming_error_no_wifi) }))
                    }
                } else if (channel.subChannel == null || !channel.subChannel!!.networkStreaming) { //no rights on both
                    // Neither the channel nor its sub-channel permits network streaming, so there
                    // is no fallback.
                    return Pair(Right.NOT_ALLOWED, Throwable(context?.let { getLabel(it, Label.txt_streaming_error_prohibited) }))
                } else { //try to fallback on SD
                    // The main channel forbids network streaming but the sub-channel allows it.
                    // The result is ONLY_SD, still paired with the prohibited text so the caller
                    // can show why HD is unavailable.
                    return Pair(Right.ONLY_SD, Throwable(context?.let { getLabel(it, Label.txt_streaming_error_prohibited) }))
                }
            }
            return Pair(Right.ALLOWED, null)
        }

        /**
         * Dates that fall today, tomorrow or yesterday in the device's default zone are shown as
         * labels instead of formatted dates. For example, a time tomorrow at 20:15 with withTime
         * set becomes the tomorrow label, a space, and "20:15".
         */
        fun getFormattedDate(context: Context, millis: Long, withTime: Boolean, withWeekDay: Boolean = true): String {
            val dateFormat = if (withWeekDay) "EEEE, dd.MM.yyyy" else "dd.MM.yyyy"
            val dateTime = DateTime.now().withMillis(millis)
            val now = DateTime.now()

            val dateString = when {
                dateTime.toLocalDate() == now.toLocalDate() -> getLabel(context.resources, Label.txt_today)
                // If the date minus one day is today, the date is tomorrow. The plusDays case
                // below is the mirror test for yesterday.
                dateTime.minusDays(1).toLocalDate() == now.toLocalDate() -> getLabel(context.resources, Label.txt_tomorrow)
                dateTime.plusDays(1).toLocalDate() == now.toLocalDate() -> getLabel(context.resources, Label.txt_yesterday)
                else -> {
                    DateFormat.format(dateFormat, dateTime.millis).toString()

                }
            }
            return if (withTime) "$dateString ${DateFormat.format("HH:mm", dateTime.millis)}" else dateString
        }


        /**
         * Only the weekday part is replaced by a label, and the pattern part is always appended
         * after a comma. Another date gives the weekdayPattern text, a comma, then the pattern
         * text. A call with exactly three arguments resolves to the overload below instead,
         * because Kotlin prefers the candidate that needs no default values, so this one is
         * reached only with extra or named arguments.
         */
        fun getFormattedDate(context: Context, millis: Long, pattern: String, replaceWeekday: Boolean = true, weekDayPattern: String = "EE"): String? {
            val calendarDate: Calendar = Calendar.getInstance()
            calendarDate.timeInMillis = millis
            val now: Calendar = Calendar.getInstance()

            return if (replaceWeekday) {
                val dateDay: String = when {
                    LocalDate(millis) == LocalDate.now() -> getLabel(context.resources, Label.txt_today)
                    LocalDate(millis) == LocalDate.now().minusDays(1) -> getLabel(context.resources, Label.txt_yesterday)
                    LocalDate(millis) == LocalDate.now().plusDays(1) -> getLabel(context.resources, Label.txt_tomorrow)
                    else -> DateFormat.format(weekDayPattern, calendarDate).toString()
                }
                "$dateDay, ${DateFormat.format(pattern, calendarDate)}"
            } else {
                "${DateFormat.format(pattern, calendarDate)}"
            }
        }
        /**
         * Unlike the previous overload, a label replaces the whole result for today, yesterday and
         * tomorrow. Any other date is formatted with formatString alone.
         */
        fun getFormattedDate(context: Context, millis: Long, formatString: String): String? {
            val date = Calendar.getInstance()
            date.timeInMillis = millis
            val now = Calendar.getInstance()
            val formattedDate: String
            formattedDate = when {
                LocalDate(millis) == LocalDate.now() -> getLabel(context.resources, Label.txt_today)
                LocalDate(millis) == LocalDate.now().minusDays(1) -> getLabel(context.resources, Label.txt_yesterday)
                LocalDate(millis) == LocalDate.now().plusDays(1) -> getLabel(context.resources, Label.txt_tomorrow)
                else -> DateFormat.format(formatString, date).toString()
            }
            return formattedDate;
        }

        /**
         * For today, yesterday and tomorrow the HH:mm time is passed as a format argument to the
         * matching label. Any other day gives "dd.MM.yyyy,HH:mm", with no space after the comma.
         */
        fun getWidgetFormattedTime(context: Context, millis: Long): String? {
            val dateTime = DateTime.now().withMillis(millis)
            val now = DateTime.now()
            val tomorrow = DateTime.now().plusDays(1)
            val yesterday = DateTime.now().minusDays(1)

            val widgetTime = dateTime.toLocalDate()

            val dateString = when (widgetTime) {
                now.toLocalDate() -> getLabel(context.resources, Label.txt_today_on_v2, DateFormat.format("HH:mm", dateTime.toDate()).toString())
                yesterday.toLocalDate() -> getLabel(context.resources, Label.txt_yesterday_on_v2, DateFormat.format("HH:mm", dateTime.toDate()).toString())
                tomorrow.toLocalDate() -> getLabel(context.resources, Label.txt_tomorrow_at_v2, DateFormat.format("HH:mm", dateTime.toDate()).toString())
                else -> {
                    "${DateFormat.format("dd.MM.yyyy", dateTime.toDate())},${DateFormat.format("HH:mm", dateTime.toDate())}"
                }
            }

            return dateString
        }

        /**
         * Joda's Period(long) uses only the time fields, so days are not split out and hours can
         * exceed 24. For example, 3,725,000 ms gives "01:02:05", and 90,000,000 ms gives
         * "25:00:00".
         */
        fun getFormattedPlayerTime(millis: Long): String {
            val period = Period(millis)
            val hours = formatTimeString(period.hours)
            val minutes = formatTimeString(period.minutes)
            val seconds = formatTimeString(period.seconds)
            return "$hours:$minutes:$seconds"
        }

        /**
         * Formats the instant as a clock time rather than a duration. The zone used depends on
         * isUTC, and showSeconds only drops the ":ss" part.
         */
        fun getFormattedPlayerTime24h(millis: Long, isUTC: Boolean, showSeconds: Boolean = true): String {
            val format = if (showSeconds) "HH:mm:ss" else "HH:mm"

            return if (isUTC) {
                return DateTime.now(DateTimeZone.getDefault()).withMillis(millis).toString(format)
            } else {
                DateTime.now(DateTimeZone.UTC).withMillis(millis).toString(format)
            }
        }

        /**
         * Pads to two characters, so 5 becomes "05". Values that already have two or more
         * characters, such as 123 or -5, are left unchanged.
         */
        fun formatTimeString(time: Int): String {
            return time.toString().padStart(2, '0')
        }

        /**
         * Uses the field's text in the default locale, so the padding applies to whatever text
         * that locale produces.
         */
        fun formatTimeString(property: DateTime.Property): String {
            val textValue = property.getAsText(Locale.getDefault())
            return textValue.padStart(2, '0')
        }

        /**
         * Get user folder
         */
        fun getUserPath(context: Context?): String {
            // A null context throws here because of the !! operator.
            val pm = context!!.packageManager
            val name = context.packageName
            try {
                val ai = pm.getPackageInfo(name, 0).applicationInfo

                return ai.dataDir
            } catch (e: PackageManager.NameNotFoundException) {
            }

            // Used only when the package lookup fails. It builds the conventional app data path
            // from the package name.
            return "/data/data/$name"
        }

        /**
         * Get native library folder
         */
        fun getUserNativeLibPath(context: Context): String {
            // The path always ends with a slash, so callers can append a library file name
            // directly.
            val pm = context.packageManager
            val name = context.packageName
            var path: String
            try {
                path = pm.getPackageInfo(name, 0).applicationInfo.dataDir + "/lib/"
            } catch (e: PackageManager.NameNotFoundException) {
                path = "/data/data/$name/lib/"
            }
            val f = File(path)
            // If the "lib" folder under the data directory is missing or cannot be listed, the
            // platform's nativeLibraryDir is used instead. If that lookup fails too, the earlier
            // path is returned unchanged.
            if (!f.exists() || f.listFiles() == null) {
                try {
                    path = pm.getPackageInfo(name, 0).applicationInfo.nativeLibraryDir + "/"
                } catch (e: PackageManager.NameNotFoundException) {
                }

            }
            return path

        }

        /**
         * Copy an asset file into the user folder
         */
        fun copyfile(context: Context?, filename: String, desName: String) {
            try {
                // A null context throws NullPointerException from !!, which the IOException
                // handler does not catch.
                val `is` = context!!.assets.open(filename)
                `is`.use {
                    val destination = File(getUserPath(context) + "/" + desName)
                    destination.createNewFile()
                    val fos = FileOutputStream(destination)
                    fos.use {
                        val buffer = ByteArray(4096)
                        var nbread = 0
                        while (true) {
                            // read returns the number of bytes filled, up to 4096, or -1 at the
                            // end of the asset. Only that many bytes are written, so a short final
                            // chunk is not padded.
                            nbread = `is`.read(buffer)
                            if (nbread == -1)
                                break
                            fos.write(buffer, 0, nbread)
                        }
                        fos.flush()
                        fos.close()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * Function to convert scaled pixels to pixels.
         *
         * @return A float value to represent px equivalent to sp depending on device density
         */
        fun spToPixel(sp: Int, context: Context?): Float =
            if (context != null) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp.toFloat(),
                context!!.resources.displayMetrics
            ) else 0f

        /**
         * Function to convert dp to pixels.
         *
         * @return An int value to represent px equivalent to dp depending on device density
         */
        fun dpToPixel(dp: Int, activity: Activity?): Int {
            // The metrics come from the activity's default display. If either the activity or its
            // display is null, the result is 0.
            val displayMetrics = DisplayMetrics()

            if (activity != null) {
                val display = activity.getWindowManager()?.getDefaultDisplay()

                if (display != null) {
                    display.getMetrics(displayMetrics)

                    return Util.dpToPixel(dp, displayMetrics)
                }
            }

            return 0
        }

        /**
         * Function to convert dp to pixels.
         *
         * @return An int value to represent px equivalent to dp depending on device density
         */
        fun dpToPixel(dp: Int, displayMetrics: DisplayMetrics): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), displayMetrics).toInt()

        /**
         * Divides by densityDpi over the 160 dpi baseline. For example, at 480 dpi the factor is
         * 3, so 90 px becomes 30 dp.
         */
        fun convertPixelsToDp(px: Float, context: Context): Float {
            val metrics = context.resources.displayMetrics
            return px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        /**
         * StateListDrawable picks the first entry whose state spec matches. The negative attribute
         * makes the first entry match only when the view is not focused, so focused views get
         * selectedColor from the second entry.
         */
        fun getStateListDrawable(color: Int, selectedColor: Int): StateListDrawable {
            val states = StateListDrawable()
            states.addState(
                intArrayOf(-android.R.attr.state_focused),
                ColorDrawable(color)
            )
            states.addState(
                intArrayOf(android.R.attr.state_focused),
                ColorDrawable(selectedColor)
            )
            return states

        }

        /**
         * The cache and the stored direct-login credential are cleared before navigating, so the
         * destination starts without them. CLEAR_TASK only takes effect together with NEW_TASK,
         * and together they remove the whole existing task before the destination starts. The
         * calling activity is then finished.
         */
        fun userLogout(activity: Activity, destinationClass: Class<out Any>) {
            clearCache(activity)
            PrefManager.getInstance(activity).setUserCredentialForDirectLogin(null);
            val startIntent = Intent(activity, destinationClass)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(startIntent)
            activity.finish()
        }

        /**
         * Returns false for a null context, a missing cache directory, or a failed deletion.
         */
        fun clearCache(context: Context?) = context?.cacheDir?.deleteRecursively() ?: false

        private fun deleteDir(dir: File): Boolean {
            if (dir.isDirectory) {
                val children = dir.list()
                for (i in children!!.indices) {
                    val success = Util.deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                return dir.delete()
            } else if (dir.isFile) {
                return dir.delete()
            } else {
                return false
            }
        }

        /**
         * Returns null for a null context. Otherwise it returns the width in pixels that
         * Display.getSize reports for the default display.
         */
        fun getScreenWidth(context: Context?) =
            context?.let {
                val wm: WindowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display: Display = wm.defaultDisplay
                val size = Point()
                display.getSize(size)
                size.x
            }

        /**
         * Same lookup as getScreenWidth, but returns the height.
         */
        fun getScreenHeight(context: Context?): Int? {
            return context?.let {
                val wm: WindowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display: Display = wm.defaultDisplay
                val size: Point = Point()
                display.getSize(size)
                size.y
            }
        }

        /**
         * The soft keyboard is hidden through the focused view's window token. If nothing has
         * focus, or the service is unavailable, nothing happens.
         */
        fun hideKeyBoard(activity: Activity?) {
            val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            var view = activity?.currentFocus
            if (view != null && imm != null) imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        }

        /**
         * With specifiedLeadingZeros set, it is the total width: width 3 and value 5 give "006".
         * Otherwise zeros are added for the digit gap between maxValue and value + 1, then prefixed to
         * value + 1. For example, maxValue 100 and value 5 give "006".
         */
        fun formatSorterWithLeadingZeros(maxValue: Int, value: Int, specifiedLeadingZeros: Int = -1): String {
            return if (specifiedLeadingZeros != -1) {
                // Because the format pattern is built from the width, for example "%03d" for a
                // width of 3, the fixed locale keeps the output the same whatever the device
                // locale is.
                String.format(Locale.GERMANY, "%0${specifiedLeadingZeros}d", value + 1)
            } else {
                var current = (value + 1).toString()
                // The padding is based on value + 1. So maxValue 100 with value 9 gives
                // "010", and a negative count adds no zeros.
                val numberOfZeros = maxValue.toString().length - (current.length)
                for( i in 0..(numberOfZeros-1)) {
                    current = "0$current"
                }
                current
            }
        }

        /**
         * Unwraps the entry's epg. A null entry therefore reaches the rights check as null and
         * yields false.
         */
        fun isProgramRecordingAllowed(channel: ChannelData?, entry: ProgramEntry?, deviceType: DeviceType, context: Context): Boolean {
            return isProgramRecordingAllowed(channel, entry?.epg,deviceType, context)
        }

        /**
         * ONLY_SD counts as allowed here, so callers cannot tell an HD right from an SD fallback.
         */
        fun isProgramRecordingAllowed(channel: ChannelData?, entry: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean {
            val rights = getProgramRecordingRights(channel, entry, deviceType, context)
            return rights != Right.NOT_ALLOWED
        }

        /**
         * The checks run in tiers. First, the main channel may record while the program has not
         * yet ended. Second, after the program ends, it may record while the end lies in the
         * channel's timeshift range and timeshift viewing is allowed. Only after both fail is the
         * sub-channel with fallbackEPG tried, with the same two tests, and it can grant only
         * ONLY_SD. Setting seriesPVRFallback skips both main-channel tiers, so only the SD result
         * is possible.
         */
        fun getProgramRecordingRights(
            channel: ChannelData?,
            entry: ProgramEntry.Epg?,
            deviceType: DeviceType,
            context: Context,
            seriesPVRFallback: Boolean = false
        ) :Right {
            if (entry == null || channel == null) {
                return Right.NOT_ALLOWED
            }
            // These log lines build their strings eagerly, so the listed checks, including the
            // timeshift rights check, run even when the later branches do not need them.
            Timber.e("==> getProgramRecordingRights channel.pvr = ${channel.pvr}, Date().before(entry.endDate) = ${Date().before(entry.endDate)}, entry.isNPVRAllowed(deviceType) = ${entry.isNPVRAllowed(deviceType)}, seriesPVRFallback = $seriesPVRFallback")
            Timber.e("==> getProgramRecordingRights channel.pvr = ${channel.pvr}, channel.recordTs = ${channel.recordTs}, channel.isInTimeshiftRange(entry.endDate) = ${channel.isInTimeshiftRange(entry.endDate)}, isWatchingTimeShiftAllowed(channel, entry, deviceType, context) = ${isWatchingTimeShiftAllowed(channel, entry, deviceType, context)}, entry.isNPVRAllowed(deviceType) = ${entry.isNPVRAllowed(deviceType)}, seriesPVRFallback = $seriesPVRFallback\"")
            if (channel.pvr && Date().before(entry.endDate) && entry.isNPVRAllowed(deviceType) && !seriesPVRFallback) {
                //recording allowed up to the endtime of a program: after recording mechanism must be used
                return Right.ALLOWED
            } else if (channel.pvr && channel.recordTs && channel.isInTimeshiftRange(entry.endDate) && isWatchingTimeShiftAllowed(channel, entry, deviceType, context) && entry.isNPVRAllowed(deviceType) && !seriesPVRFallback) {
                //recording allowed from startDate to earliest startDate based on TS support configuration
                return Right.ALLOWED
            } else  if(channel.subChannel != null && entry.fallbackEPG != null) {
                Timber.e("==> FALLBACK getProgramRecordingRights channel.pvr = ${channel.subChannel?.pvr}, Date().before(entry.endDate) = ${Date().before(entry.fallbackEPG?.endDate)}, entry.isNPVRAllowed(deviceType) = ${entry.fallbackEPG?.isNPVRAllowed(deviceType)}")
                Timber.e("==> FALLBACK getProgramRecordingRights channel.pvr = ${channel.subChannel?.pvr}, channel.recordTs = ${channel.subChannel?.recordTs}, channel.isInTimeshiftRange(entry.endDate) = ${channel.subChannel?.isInTimeshiftRange(entry.fallbackEPG?.endDate)}, isWatchingTimeShiftAllowed(channel, entry, deviceType, context) = ${isWatchingTimeShiftAllowed(channel.subChannel!!, entry.fallbackEPG!!, deviceType, context)}, entry.isNPVRAllowed(deviceType) = ${entry.fallbackEPG?.isNPVRAllowed(deviceType)}")
                // The sub-channel tier reuses the main entry's endDate for the timing test. Only
                // the NPVR permission is taken from fallbackEPG.
                if (channel.subChannel!!.pvr && Date().before(entry.endDate)) {
                    //recording allowed up to the endtime of a program: after recording mechanism must be used
                    if (entry.fallbackEPG!!.isNPVRAllowed(deviceType)) return Right.ONLY_SD    //rule "npvr SD" applies
                }
                if (channel.subChannel!!.pvr && channel.subChannel!!.recordTs && channel.subChannel!!.isInTimeshiftRange(entry.endDate) && isWatchingTimeShiftAllowed(channel.subChannel!!, entry.fallbackEPG!!, deviceType, context)) {
                    //recording allowed from startDate to earliest startDate based on TS support configuration
                    if (entry.fallbackEPG!!.isNPVRAllowed(deviceType)) return Right.ONLY_SD    //rule "npvr SD" applies
                }
            }
            return Right.NOT_ALLOWED
        }

        fun isProgramSeriesRecordingAllowed(channel: ChannelData?, entry: ProgramEntry?, deviceType: DeviceType, context: Context): Boolean {
            return isProgramSeriesRecordingAllowed(channel, entry?.epg,deviceType, context)
        }

        fun isProgramSeriesRecordingAllowed(channel: ChannelData?, entry: ProgramEntry.Epg?, deviceType: DeviceType, context: Context): Boolean {
            return getProgramSeriesRecordingRights(channel, entry, deviceType, context) != Right.NOT_ALLOWED
        }

        /**
         * Returns NOT_ALLOWED unless the main channel or its sub-channel has seriesPvr. When only
         * the sub-channel has it, seriesPVRFallback is set, so for example a main channel without
         * seriesPvr and a sub-channel with it can yield at most ONLY_SD.
         */
        fun getProgramSeriesRecordingRights(channel: ChannelData?, entry: ProgramEntry.Epg?, deviceType: DeviceType, context: Context) : Right {
            if (entry == null || channel == null || (!channel.seriesPvr && (channel.subChannel == null || !channel.subChannel!!.seriesPvr))) {
                return Right.NOT_ALLOWED
            }
            return getProgramRecordingRights(channel, entry, deviceType, context, seriesPVRFallback = !channel.seriesPvr && channel.subChannel != null && channel.subChannel!!.seriesPvr)
        }


        fun isWatchingLiveAllowed(
            channel: ChannelData?,
            programEntry: ProgramEntry.Epg?,
            deviceType: DeviceType,
            context: Context
        ) = getWatchingLiveRights(channel, programEntry, deviceType, context) != Right.NOT_ALLOWED

        fun isWatchingLiveAllowed(channel: ChannelData?, programEntry: ProgramEntry?, deviceType: DeviceType, context: Context) : Boolean {
            return isWatchingLiveAllowed(channel, programEntry?.epg, deviceType, context)
        }

        /**
         * The main channel gives ALLOWED when it streams, the entry permits live viewing for the
         * device type, and, for MobileOtt only, network streaming is enabled. Otherwise a
         * streaming sub-channel whose fallbackEPG passes the same device checks gives ONLY_SD.
         */
        fun getWatchingLiveRights(
            channel: ChannelData?,
            programEntry: ProgramEntry.Epg?,
            deviceType: DeviceType,
            context: Context
        ) :Right {
            if (programEntry == null || channel == null) {
                return Right.NOT_ALLOWED
            }
            if (channel.streaming && programEntry.isLiveAllowed(deviceType) && (deviceType != DeviceType.MobileOtt || channel.networkStreaming)) {
                return Right.ALLOWED
            } else if (channel.subChannel != null && programEntry.fallbackEPG != null && channel.subChannel!!.streaming) {
                if (programEntry.fallbackEPG!!.isLiveAllowed(deviceType) && (deviceType != DeviceType.MobileOtt || channel.subChannel!!.networkStreaming)) {
                    return Right.ONLY_SD
                }
            }

            return Right.NOT_ALLOWED
        }


        /**
         * A null channel makes the pvrStreaming comparison false, and the && chain stops there.
         * This lets the last condition use channel without a null check. The recording must
         * already have started and must not be a schedule.
         */
        fun isWatchingAllowed(channel: ChannelData?, recording: Recording, deviceType: DeviceType): Boolean {
            return recording.isNPVRAllowed(deviceType) &&
                    channel?.pvrStreaming == true &&
                    recording.startDate.before(Date()) &&
                    recording.schedule == null && //exclude schedules
                    (deviceType != DeviceType.MobileOtt || channel.networkStreaming)
        }

        fun isWatchingTimeShiftAllowed(
            channel: ChannelData?,
            programEntry: ProgramEntry.Epg?,
            deviceType: DeviceType,
            context: Context,
            ignoreTimeshiftStartDateCheck: Boolean = false
        ) = getWatchingTimeShiftRights(channel, programEntry, deviceType, context, ignoreTimeshiftStartDateCheck) != Right.NOT_ALLOWED


        fun isWatchingTimeShiftAllowed(channel: ChannelData?, programEntry: ProgramEntry?, deviceType: DeviceType, context: Context, ignoreTimeshiftStartDateCheck: Boolean = false) : Boolean {
            return isWatchingTimeShiftAllowed(channel, programEntry?.epg, deviceType, context, ignoreTimeshiftStartDateCheck)
        }

        /**
         *
         * Return certain accessibility level for a particular entry and channel.
         * @return: Right
         *          ALLOWED : full access, ONLY_SD : only the SD fallback may be used, NOT_ALLOWED : No access at all
         */
        fun getWatchingTimeShiftRights(
            channel: ChannelData?,
            programEntry: ProgramEntry.Epg?,
            deviceType: DeviceType,
            context: Context,
            ignoreTimeshiftStartDateCheck: Boolean = false
        ) :Right {
            // Programs that have not started yet can never be replayed, whatever the channel
            // allows.
            if (programEntry == null || channel == null) {
                return Right.NOT_ALLOWED
            } else if (toDateTime(programEntry.startDate) > DateTime.now()) { // is future program
                return Right.NOT_ALLOWED
            }

            // The main channel qualifies if it streams, the program's start or end lies in its
            // timeshift range, replay is allowed for the device, and, on MobileOtt only, network
            // streaming is enabled.
            if (channel.streaming && (channel.isInTimeshiftRange(programEntry.startDate) || channel.isInTimeshiftRange(programEntry.endDate)) && programEntry.isReplayAllowed(deviceType) && (deviceType != DeviceType.MobileOtt || channel.networkStreaming)) {
                //check time shifting rules and define if rule SD applies
                return if (toDateTime(programEntry.startDate) < channel.timeshiftStartDate && !ignoreTimeshiftStartDateCheck && channel.subChannel != null && (channel.subChannel!!.timeshiftDuration) > (channel.timeshiftDuration)) {
                    Right.ONLY_SD
                } else Right.ALLOWED
            } else if (channel.subChannel != null && programEntry.fallbackEPG != null && channel.subChannel!!.streaming && (channel.subChannel!!.isInTimeshiftRange(programEntry.startDate) || channel.subChannel!!.isInTimeshiftRange(programEntry.endDate))) {
                if (programEntry.fallbackEPG!!.isReplayAllowed(deviceType) && (deviceType != DeviceType.MobileOtt || channel.subChannel!!.networkStreaming)) {
                    return Right.ONLY_SD
                }
            }

            return Right.NOT_ALLOWED

        }

        fun isInstantRestartAllowed(channel: ChannelData?, programEntry: ProgramEntry?, deviceType: DeviceType, context: Context, ignoreActualProgramCheck: Boolean = false) = isInstantRestartAllowed(channel, programEntry?.epg, deviceType, context, ignoreActualProgramCheck)
        fun isInstantRestartAllowed(channel: ChannelData?, programEntry: ProgramEntry.Epg?, deviceType: DeviceType, context: Context, ignoreActualProgramCheck: Boolean = false): Boolean = getInstantRestartRights(channel, programEntry, deviceType, context, ignoreActualProgramCheck) != Right.NOT_ALLOWED
        /**
         * Restart also requires the entry to be the program currently on air, unless
         * ignoreActualProgramCheck is set. That requirement applies to both the main channel and
         * the sub-channel.
         */
        fun getInstantRestartRights(channel: ChannelData?, programEntry: ProgramEntry.Epg?, deviceType: DeviceType, context: Context, ignoreActualProgramCheck: Boolean = false) : Right {
            if (channel == null || programEntry == null) {
                return Right.NOT_ALLOWED
            }
            if (channel.instantRestart == true && programEntry.isInstantRestartAllowed(deviceType) && (programEntry.isActualProgram || ignoreActualProgramCheck) && (deviceType != DeviceType.MobileOtt || channel.networkStreaming)) {
                return Right.ALLOWED
            }
            if (channel.subChannel != null && programEntry.fallbackEPG != null &&
                channel.subChannel!!.instantRestart == true && programEntry.fallbackEPG!!.isInstantRestartAllowed(deviceType) && (programEntry.isActualProgram || ignoreActualProgramCheck) && (deviceType != DeviceType.MobileOtt || channel.subChannel!!.networkStreaming)

            ) {
                return Right.ONLY_SD
            }

            return Right.NOT_ALLOWED
        }

        /**
         * False for a null context, or for an Activity that is finishing or already destroyed. Any
         * other context, such as an application context, is accepted.
         */
        fun isValidContextForGlide(context: Context?): Boolean {
            context ?: return false
            if (context is Activity) {
                return !context.isDestroyed && !context.isFinishing
            }
            return true
        }

    }

}
