/*
 * Attaches channel data and recording mappings to electronic program guide entries fetched from
 * the EPG and channel services. Most queries follow one pattern: fetch entries, pair them with a
 * channel source and usually recordingMappingSubject, then set channel and recordingMapping on
 * each entry in place and return the same list. Observable variants re-run this join whenever any
 * source emits again; Single variants wrap the channel and mapping sources with toSingle and read
 * their current value once. Timed queries turn local times into UTC minute-precision strings
 * through the private date helpers. Per-channel day ranges are memoised in cachedChannelProgram
 * until invalidateEpgCache clears them.
 */
package com.obteria.com.vanek_core.model.program

import android.util.Log

import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.infrastructure.EpgEntriesService
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.toSingle

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TreeMap

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton, so cachedChannelProgram is shared by every caller that gets this instance
 * injected.
 */
@Singleton
class ProgramRepository @Inject constructor(
        private val apiService: EpgEntriesService,
        private val channelsService: ChannelService,
        private val channelDataRepository: ChannelDataRepository,
        private val recordingRepository: RecordingRepository
) {

    /**
     * Per channel id, a sorted map from the start-of-day string built by getStartOfDate to that
     * day's entries; only getProgramRangeForChannel fills it. Stored lists keep the channel and
     * recording mapping attached when they were fetched, so a cache hit does not refresh the
     * mapping.
     */
    private val cachedChannelProgram = mutableMapOf<Int, TreeMap<String, List<ProgramEntry.Epg>>>()

    fun invalidateEpgCache() {
        // Drops every channel's cached days at once; there is no per-channel or per-day removal,
        // so the next getProgramRangeForChannel call for any day goes back to the service.
        cachedChannelProgram.clear()
    }

    fun programNow(): Observable<List<ProgramEntry>> {
        // combineLatest emits nothing until every source has emitted at least once, so when the
        // mapping subject is still empty a fetch is requested first; until the subject gets a
        // value no program list comes out.
        if (recordingRepository.recordingMappingSubject.value == null)
            recordingRepository.fetchRecordingMapping(0L)

        // Re-runs the join whenever the now-entries, the TV channels or the mapping emit again,
        // and mutates the entry objects of the latest list each time.
        return Observable.combineLatest(
                apiService.epgEntriesNow,
                channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject,
                { list, channels, mappings ->
                    list.forEach { entry ->
                        (channels.firstOrNull { it.systemName == entry.channel }
                                ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    // The lookup tries top-level channels by systemName first,
                                    // then falls back to a channel whose subChannel has that
                                    // systemName and uses that subChannel; for example, an entry
                                    // naming only channel A's subChannel gets A.subChannel. let
                                    // also runs on null, so an unmatched entry has its channel set
                                    // to null.
                                    entry.epg.channel = it
                                    entry.epg.recordingMapping = mappings
                                }
                    }
                    // Returns the input list itself; its entries were changed in place, not
                    // copied.
                    list
                })
    }

    /**
     * Radio variant without a recording mapping. It matches only top-level radio channels by
     * systemName and has no subChannel fallback, so an entry naming a sub-channel ends up with a
     * null channel.
     */
    fun programNowRadio(): Observable<List<ProgramEntry>> {
        return Observable.combineLatest(
                apiService.epgEntriesNow,
                channelDataRepository.radioChannels
        ) { list, channels ->
            list.forEach { entry ->
                channels.firstOrNull { it.systemName == entry.channel }
                        .let {
                            entry.epg.channel = it
                        }
            }
            list
        }
    }

    /**
     * toSingle wraps the radioChannels source itself, which is why the zipper reads
     * channels.value: the channel list is whatever the source holds when the entries arrive. If it
     * holds nothing, the safe calls yield null and every entry gets a null channel.
     */
    fun programNowRadioAsSingle(): Single<List<ProgramEntry>> {
        return Single.zip(
                apiService.epgEntriesNowAsSingle,
                channelDataRepository.radioChannels.toSingle(),
                BiFunction { list, channels ->
                    list.forEach { entry ->
                        (channels.value?.firstOrNull { it.systemName == entry.channel }
                                ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                }
                    }
                    list
                })
    }

    /**
     * One-shot TV now-list. Unlike programNow it never requests a mapping fetch, so if the subject
     * is empty mappings.value is null and null is stored on every entry.
     */
    fun programNowAsSingle(): Single<List<ProgramEntry>> {
        return Single.zip(
                apiService.epgEntriesNowAsSingle,
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { list, channels, mappings ->
                    list.forEach { entry ->
                        (channels.value?.firstOrNull { it.systemName == entry.channel }
                                ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                    entry.epg.recordingMapping = mappings.value
                                }
                    }
                    list
                })
    }

    /**
     * One-shot next-entry list for TV, built like programNowAsSingle but from the next-entry
     * endpoint.
     */
    fun getProgramNextAsSingle(): Single<List<ProgramEntry>> {
        return Single.zip(
                apiService.epgEntriesNextAsSingle,
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { list, channels, mappings ->
                    list.forEach { entry ->
                        (channels.value?.firstOrNull { it.systemName == entry.channel }
                                ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                    entry.epg.recordingMapping = mappings.value
                                }
                    }
                    list
                })
    }

    /**
     * Radio next entries with the subChannel fallback, which programNowRadio lacks, and with no
     * recording mapping attached.
     */
    fun getProgramRadioNextAsSingle(): Single<List<ProgramEntry>> {
        return Single.zip(
                apiService.epgEntriesNextAsSingle,
                channelDataRepository.radioChannels.toSingle(),
                BiFunction { list, channels ->
                    list.forEach { entry ->
                        (channels.value?.firstOrNull { it.systemName == entry.channel }
                                ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                }
                    }
                    list
                })
    }

    /**
     * Live TV next-entry list. Nothing here requests a mapping fetch, so it stays silent until the
     * mapping subject has a value from elsewhere.
     */
    fun getProgramNext(): Observable<List<ProgramEntry>> {
        return Observable.combineLatest(
                apiService.epgEntriesNext,
                channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject,
                Function3 { list, channels, mappings ->
                    list.forEach { entry ->
                        (channels.firstOrNull { it.systemName == entry.channel }
                                ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                    entry.epg.recordingMapping = mappings
                                }
                    }
                    list
                })
    }

    /**
     * Live radio next-entry list with the subChannel fallback and no recording mapping.
     */
    fun getProgramRadioNext(): Observable<List<ProgramEntry>> {
        return Observable.combineLatest(
                apiService.epgEntriesNext,
                channelDataRepository.radioChannels
        ) { list, channels ->
            list.forEach { entry ->
                (channels.firstOrNull { it.systemName == entry.channel }
                        ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                        .let {
                            entry.epg.channel = it
                        }
            }
            list
        }
    }

    /**
     * Fetches the entry that follows eventId on one channel; the ULong is sent as its decimal
     * string. The channel is matched by numeric id instead of systemName, first among top-level
     * channels and then among subChannels.
     */
    fun nextProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> {
        return Single.zip(
                channelsService.getChannelEpgEntryNext(channelId, eventId.toString()),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epgEntry, channels, mappings ->
                    (channels.value?.firstOrNull { it.id == channelId }
                            ?: channels.value?.firstOrNull { it.subChannel?.id == channelId }?.subChannel)
                            .let {
                                epgEntry.channel = it
                                epgEntry.recordingMapping = mappings.value
                            }

                    epgEntry
                })
    }

    /**
     * Same as nextProgramEntry, but for the entry before eventId.
     */
    fun prevProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> {
        return Single.zip(
                channelsService.getChannelEpgEntryPrev(channelId, eventId.toString()),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epgEntry, channels, mappings ->
                    (channels.value?.firstOrNull { it.id == channelId }
                            ?: channels.value?.firstOrNull { it.subChannel?.id == channelId }?.subChannel)
                            .let {
                                epgEntry.channel = it
                                epgEntry.recordingMapping = mappings.value
                            }

                    epgEntry
                })
    }

    /**
     * Targets today at 20:15 local time. Seconds and milliseconds keep the current clock values,
     * but the minute-precision format drops them; on a device at UTC+1 the request ends in
     * T19:15Z. A new calendar and stream are built on every read of this property.
     */
    val programPrimeTime2: Observable<List<ProgramEntry>>
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 20
            calendar[Calendar.MINUTE] = 15

            return Observable.combineLatest(
                    apiService.getEpgEntriesForDate(getISO8601DateString(calendar.time)),
                    channelDataRepository.tvChannels,
                    recordingRepository.recordingMappingSubject,
                    Function3 { epgEntries, channels, mappings ->
                        epgEntries.forEach { entry ->
                            (channels.firstOrNull { it.systemName == entry.channel }
                                    ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                    .let {
                                        entry.epg.channel = it
                                        entry.epg.recordingMapping = mappings
                                    }
                        }
                        epgEntries
                    })
        }

    /**
     * One-shot form of programPrimeTime2, with the same 20:15 local-time computation.
     */
    val programPrimeTime: Single<List<ProgramEntry>>
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 20
            calendar[Calendar.MINUTE] = 15

            return Single.zip(
                    apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(calendar.time)),
                    channelDataRepository.tvChannels.toSingle(),
                    recordingRepository.recordingMappingSubject.toSingle(),
                    Function3 { epgEntries, channels, mappings ->
                        epgEntries.forEach { entry ->
                            (channels.value?.firstOrNull { it.systemName == entry.channel }
                                    ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                    .let {
                                        entry.epg.channel = it
                                        entry.epg.recordingMapping = mappings.value
                                    }
                        }
                        epgEntries
                    })
        }

    /**
     * Live query for today at 22:00 local time; at UTC+2 the request string ends in T20:00Z.
     */
    val programLateTime2: Observable<List<ProgramEntry>>
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 22
            calendar[Calendar.MINUTE] = 0

            return Observable.combineLatest(
                    apiService.getEpgEntriesForDate(getISO8601DateString(calendar.time)),
                    channelDataRepository.tvChannels,
                    recordingRepository.recordingMappingSubject,
                    Function3 { epgEntries, channels, mappings ->
                        epgEntries.forEach { entry ->
                            (channels.firstOrNull { it.systemName == entry.channel }
                                    ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                    .let {
                                        entry.epg.channel = it
                                        entry.epg.recordingMapping = mappings
                                    }
                        }
                        epgEntries
                    })
        }

    /**
     * One-shot form of programLateTime2, with the same 22:00 local-time computation.
     */
    val programLateTime: Single<List<ProgramEntry>>
        get() {
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 22
            calendar[Calendar.MINUTE] = 0

            return Single.zip(
                    apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(calendar.time)),
                    channelDataRepository.tvChannels.toSingle(),
                    recordingRepository.recordingMappingSubject.toSingle(),
                    Function3 { epgEntries, channels, mappings ->
                        epgEntries.forEach { entry ->
                            (channels.value?.firstOrNull { it.systemName == entry.channel }
                                    ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                    .let {
                                        entry.epg.channel = it
                                        entry.epg.recordingMapping = mappings.value
                                    }
                        }
                        epgEntries
                    })
        }

    /**
     * Searches allChannels rather than the TV or radio list alone, matching by id with the
     * subChannel fallback.
     */
    fun getProgramEntry(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg> {
        Log.e("ProgramRepo", "getProgramEntry = channelId = $channelId, eventId = $eventId")

        return Single.zip(
                channelsService.getChannelEpgEntryOverview(channelId, eventId.toString()),
                channelDataRepository.allChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epg, channels, mappings ->

                    (channels.value?.firstOrNull { it.id == channelId }
                            ?: channels.value?.firstOrNull { it.subChannel?.id == channelId }?.subChannel)
                            .let {
                                epg.channel = it
                                epg.recordingMapping = mappings.value
                            }

                    epg
                })
    }

    /**
     * forRadio only chooses which channel source is searched; the recording mapping is attached in
     * both cases.
     */
    fun getProgramForDate(date: Date, forRadio: Boolean = false): Single<List<ProgramEntry>> {
        return Single.zip(
                apiService.getEpgEntriesForDateAsSingle(getISO8601DateString(date)),
                if (forRadio)
                    channelDataRepository.radioChannels.toSingle()
                else
                    channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { epgEntries, channels, mappings ->
                    epgEntries.forEach { entry ->
                        (channels.value?.firstOrNull { it.systemName == entry.channel }
                                ?: channels.value?.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                                .let {
                                    entry.epg.channel = it
                                    entry.epg.recordingMapping = mappings.value
                                }
                    }
                    epgEntries
                })
    }

    /**
     * Live form of getProgramForDate; it re-joins whenever entries, the chosen channel list or the
     * mapping emit.
     */
    fun getProgramForDateObservable(date: Date, forRadio: Boolean = false): Observable<List<ProgramEntry>> {
        return Observable.combineLatest(
                apiService.getEpgEntriesForDate(getISO8601DateString(date)),
                if (forRadio)
                    channelDataRepository.radioChannels
                else
                    channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject) { list, channels, mappings ->
            list.forEach { entry ->
                (channels.firstOrNull { it.systemName == entry.channel }
                        ?: channels.firstOrNull { it.subChannel?.systemName == entry.channel }?.subChannel)
                        .let {
                            entry.epg.channel = it
                            entry.epg.recordingMapping = mappings
                        }
            }
            list
        }
    }

    /**
     * Uses zip rather than combineLatest: the n-th entry list pairs with the n-th channel and
     * mapping emissions, so a later channel or mapping update on its own produces nothing. The
     * range runs from local midnight of date to the next local midnight.
     */
    fun getProgramForWholeDay(channelId: Int, date: Date, forRadio: Boolean = false): Observable<List<ProgramEntry.Epg>> {
        return Observable.zip(
                channelsService.getChannelEpgEntries(channelId, getStartOfDate(date), getEndOfDate(date)),
                if (forRadio)
                    channelDataRepository.radioChannels
                else
                    channelDataRepository.tvChannels,
                recordingRepository.recordingMappingSubject,
                Function3 { epg, channels, mappings ->
                    epg?.forEach {
                        (channels.firstOrNull { it.id == channelId }
                                ?: channels.firstOrNull { it.subChannel?.id == channelId }?.subChannel)
                                .let { channelData ->
                                    it.channel = channelData
                                    it.recordingMapping = mappings
                                }
                    }
                    epg!!
                })
    }

    /**
     * Formats in UTC at minute precision with a literal Z suffix, so 20:15 local at UTC+1 becomes
     * T19:15Z. Every date string in this class goes through here, so cache keys and request
     * parameters share one format.
     */
    private fun getISO8601DateString(date: Date): String {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'")
        df.timeZone = tz
        return df.format(date)
    }

    /**
     * Local midnight of the given day, rendered in UTC; at UTC+2 that is 22:00Z on the previous
     * calendar day. Milliseconds are not reset, but the minute-precision format hides them. The
     * result also serves as the cache key in getProgramRangeForChannel.
     */
    private fun getStartOfDate(start: Date): String {
        val cal = Calendar.getInstance()
        cal.time = start

        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0

        return getISO8601DateString(cal.time)
    }

    /**
     * The next local midnight after the given day; add on DAY_OF_MONTH carries over into the next
     * month or year at a month's end. At UTC+2 the result is 22:00Z on the same calendar day as
     * the date.
     */
    private fun getEndOfDate(end: Date): String {
        val cal = Calendar.getInstance()
        cal.time = end

        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal.add(Calendar.DAY_OF_MONTH, 1)

        return getISO8601DateString(cal.time)
    }

    /**
     * Passes straight through to the channel service; no channel or recording mapping is attached
     * to the details.
     */
    fun getProgramEntryDetails(channelId: Int, eventId: ULong): Single<ProgramEntry.Epg.Details> {
        return channelsService.getChannelEpgEntryDetails(channelId, eventId.toString())
    }

    /**
     * Serves one local day of one TV channel from cache when that day's key exists. Otherwise it
     * fetches the day, attaches the single channel found by id to every entry, and stores the list
     * under the same key on success. A failed fetch stores nothing, so the next call tries again.
     */
    fun getProgramRangeForChannel(channelId: Int, date: Date): Single<List<ProgramEntry.Epg>> {
        val rangeKey = getStartOfDate(date)
        // Both checks are needed because a channel may have a map that lacks this day. Since the
        // key is the UTC string of local midnight, any two times on the same local day hit the
        // same cache entry.
        if (cachedChannelProgram.containsKey(channelId) && cachedChannelProgram[channelId]?.containsKey(rangeKey) == true)
            return Single.just(cachedChannelProgram[channelId]?.get(rangeKey)!!)

        return Single.zip(
                channelsService.getChannelEpgEntriesAsSingle(channelId, getStartOfDate(date), getEndOfDate(date)),
                channelDataRepository.tvChannels.toSingle(),
                recordingRepository.recordingMappingSubject.toSingle(),
                Function3 { list, channels, mappings ->
                    val channel = channels.value?.firstOrNull { it.id == channelId }
                            ?: channels.value?.firstOrNull { it.subChannel?.id == channelId }?.subChannel

                    // The channel is looked up once, outside the loop, because every entry in this
                    // list belongs to channelId.
                    list.forEach {
                        it.channel = channel
                        it.recordingMapping = mappings.value
                    }

                    list
                }).doOnSuccess { cachedChannelProgram.getOrPut(channelId) { TreeMap() }.put(rangeKey, it) }
    }

}
