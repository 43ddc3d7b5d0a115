/*
 * Tests core rules under Robolectric, which provides a real application Context: how emission
 * rights are read per device type, how recording mappings classify a programme, when time-shift
 * viewing is allowed, how dates and labels are formatted, and how Resource reads a service error
 * from an HTTP failure. Programme entries are parsed from JSON with Jackson, so they go through
 * the same deserialization as service data. The date test fixes the Joda clock, and the @After
 * hook puts it back.
 */
package com.obteria.com.vanek_core

import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.recording.SeriesMapping
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.EmissionRights
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.Localization
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import okhttp3.ResponseBody.Companion.toResponseBody
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.util.Date

/**
 * Robolectric supplies the Context that Util and Localization need for labels, formatting and
 * rights checks.
 */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val mapper = jacksonObjectMapper()

    /**
     * Runs after every test, since test order is not fixed and a clock frozen by the date test
     * would otherwise carry into the tests after it.
     */
    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * Builds a one-hour programme named News that starts at start. A null rights is written as
     * JSON null, fallbackRights adds a fallbackProgram whose id is id + 1, and seriesId adds a
     * series object. For example, epg(30, now, 15, fallbackRights = 15) gives id 30 with fallback
     * id 31.
     */
    private fun epg(id: Long, start: DateTime, rights: Int?, fallbackRights: Int? = null, seriesId: Int? = null): ProgramEntry.Epg =
        mapper.readValue(
            """{"id":"$id","start":${start.millis},"dur":3600,"name":"News","rights":$rights""" +
                (fallbackRights?.let { ""","fallbackProgram":{"id":"${id + 1}","rights":$it}""" } ?: "") +
                (seriesId?.let { ""","series":{"id":$it}""" } ?: "") + "}"
        )

    /**
     * One binary rights string is read with the device type as selector, so the same bits give
     * opposite answers for mobile and TV.
     */
    @Test
    fun emissionRightsAreReadPerDeviceType() {
        // 0b0110_1001: mobile live and nPVR; TV replay and instant restart.
        val rights = EmissionRights(Integer.toBinaryString(0b0110_1001))
        assertTrue(rights.checkLive(DeviceType.MobileOtt) && rights.checkNpvr(DeviceType.MobileOtt))
        assertFalse(rights.checkReplay(DeviceType.MobileOtt) || rights.checkInstantRestart(DeviceType.MobileOtt))
        assertTrue(rights.checkReplay(DeviceType.TvOtt) && rights.checkInstantRestart(DeviceType.TvOtt))
        assertFalse(rights.checkLive(DeviceType.TvOtt) || rights.checkNpvr(DeviceType.TvOtt))
    }

    @Test
    fun recordingMappingMarksSingleSeriesAndSubChannelRecordings() {
        val channel = ChannelData(id = 1, systemName = "one", subChannel = ChannelData(id = 2, systemName = "one_sd"))
        val past = Date(System.currentTimeMillis() - 86_400_000L)

        val single = epg(10, DateTime.now(), 15).apply { this.channel = channel }
        // The mapping is keyed by the channel's systemName and maps programme id 10 to job 77,
        // which makes the entry a single recording with job id 77.
        single.recordingMapping = listOf(RecordingMapping("one", mutableMapOf(10UL to 77), null, past))
        assertEquals(ProgramEntry.Epg.RecordingType.Single, single.recordingType)
        assertEquals(77, single.mappingJobId)

        // A later episode of an active series schedule counts as a series recording not yet made.
        val episode = epg(20, DateTime.now(), 15, seriesId = 5).apply { this.channel = channel }
        episode.recordingMapping = listOf(RecordingMapping("one", null, mapOf(5 to SeriesMapping(true)), past))
        assertEquals(ProgramEntry.Epg.RecordingType.Series, episode.recordingType)
        // A series episode with no job of its own is expected to report -1, unlike the null seen
        // further down when no mapping exists at all.
        assertEquals(-1, episode.mappingJobId)
        assertTrue(episode.isActiveSeriesSchedule)

        // Recorded on the SD sub channel: found by the fallback programme's id.
        val onSd = epg(30, DateTime.now(), 15, fallbackRights = 15).apply { this.channel = channel }
        // The key is 31, the fallback's id (30 + 1 from epg), under systemName one_sd, so the
        // match can only come through the sub channel.
        onSd.recordingMapping = listOf(RecordingMapping("one_sd", mutableMapOf(31UL to 88), null, past))
        assertTrue(onSd.isRecordingFromSubChannel)
        assertEquals(88, onSd.mappingJobId)

        // Clearing the mapping drops the classification back to None with no job id.
        onSd.recordingMapping = null
        assertEquals(ProgramEntry.Epg.RecordingType.None, onSd.recordingType)
        assertNull(onSd.mappingJobId)
    }

    @Test
    fun timeshiftRightsFollowWindowEmissionRightsAndFallback() {
        // The main channel's window is 7200, which is two hours in the units of the 6 * 3600
        // beside it, and the SD sub channel's window is six hours, so a start four hours back
        // falls only inside SD.
        val channel = ChannelData(id = 1, systemName = "one", tsDuration = 7200,
            subChannel = ChannelData(id = 2, systemName = "one_sd", tsDuration = 6 * 3600))
        val mobile = DeviceType.MobileOtt
        // A start one hour back with both rights bits lies inside the two-hour window and is
        // allowed.
        assertEquals(Right.ALLOWED, Util.getWatchingTimeShiftRights(channel, epg(1, DateTime.now().minusHours(1), 0b11), mobile, context))
        // Live only, no replay bit.
        assertEquals(Right.NOT_ALLOWED, Util.getWatchingTimeShiftRights(channel, epg(2, DateTime.now().minusHours(1), 0b01), mobile, context))
        // The same rights with a start one hour ahead are refused.
        assertEquals(Right.NOT_ALLOWED, Util.getWatchingTimeShiftRights(channel, epg(3, DateTime.now().plusHours(1), 0b11), mobile, context))
        // Older than the HD window but within the SD channel's longer one.
        assertEquals(Right.ONLY_SD, Util.getWatchingTimeShiftRights(channel, epg(4, DateTime.now().minusHours(4), 0b11, 0b11), mobile, context))
    }

    @Test
    fun formattedDateNamesNeighbouringDaysAcrossMonths() {
        // No map is passed, so labels fall back to their keys, which is why the assertions compare
        // with Label constants.
        Localization.setLocalizedMap(null, context, Localization.AppLanguage.ENGLISH)
        // Now is fixed on the first day of a month, so the last day of the month before must still
        // be named yesterday although the day numbers are far apart.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 3, 1, 12, 0).millis)
        val lastOfFebruary = DateTime(2026, 2, 28, 20, 0).millis
        assertEquals(Label.txt_yesterday, Util.getFormattedDate(context, lastOfFebruary, "dd.MM."))
        // The pattern overload and the flag overloads both return the neighbour-day label when it
        // applies.
        assertEquals(Label.txt_tomorrow, Util.getFormattedDate(context, DateTime(2026, 3, 2, 9, 0).millis, false))
        // The same day of another month is not "today".
        assertEquals("01.02.2026", Util.getFormattedDate(context, DateTime(2026, 2, 1, 12, 0).millis, false, false))
    }

    @Test
    fun labelsAreLookedUpAndFormatted() {
        // The placeholders {0} and {1} are filled with the extra arguments in order.
        Localization.setLocalizedMap(mapOf(Label.txt_pvr_delete to "Delete {0} from {1}?"), context, Localization.AppLanguage.GERMAN)
        assertEquals("Delete News from today?", getLabel(context, Label.txt_pvr_delete, "News", "today"))
        // Without a text the key stands in; a stored map is used when no new one arrives.
        assertEquals(Label.txt_ok, getLabel(Label.txt_ok))
        Localization.setLocalizedMap(null, context, Localization.AppLanguage.GERMAN)
        // The Resources overload finds the same stored German text as the Context overload.
        assertEquals("Delete A from B?", context.resources.let { getLabel(it, Label.txt_pvr_delete, "A", "B") })
    }

    @Test
    fun resourceReadsTheServiceErrorOfAnHttpError() {
        val body = """{"code":401,"message":"Wrong password"}""".toResponseBody()
        // Resource.error reads the service's JSON error out of the HttpException's error body.
        val error = Resource.error<String>(HttpException(Response.error<String>(401, body)))
        assertEquals(Resource.Status.ERROR, error.status)
        assertEquals("Wrong password", error.serviceError?.message)
        // A throwable that is not an HTTP error has no body to read, so serviceError stays null.
        assertNull(Resource.error<String>(IllegalStateException()).serviceError)
    }
}
