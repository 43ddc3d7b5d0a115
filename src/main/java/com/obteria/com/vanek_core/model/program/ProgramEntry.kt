/*
 * Pairs a channel key with a program guide entry (Epg) that Jackson builds from JSON, and sorts
 * entries by their search order. Epg's init derives the parsed id, the effective start, end and
 * duration, the emission rights, and a fallback copy that links back through parentProgram.
 * Assigning recordingMapping recomputes recordingType, mappingJobId and the subchannel and series
 * flags. It matches mappings against channel's systemName or its subchannel's, so channel must be
 * set first. The other methods turn the nominal or corrected times into formatted strings,
 * progress values and localized series and rating labels.
 */
package com.obteria.com.vanek_core.model.program

import android.content.Context
import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.obteria.com.vanek_core.model.IContentType
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.EmissionRights
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.encodeUrl
import com.obteria.com.vanek_core.utils.toDateTime
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Duration

private val imgPath = "http://app.dummy.url:8080/images/epg/files/"

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class ProgramEntry(
    @JsonProperty("ch") var channel: String = "",
    @JsonProperty("epg") var epg: Epg,
    @JsonProperty("order") val searchOrder: Int? = 0
) : Serializable, IContentType {
    /**
     * A null "order" from JSON sorts as 0, the same as an absent one.
     */
    override fun getSorter(): Int = searchOrder ?: 0

    /**
     * Jackson supplies the constructor values, and init then fills the derived properties.
     * fallbackEPG is built before parentProgram is linked, and id is parsed only after both.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    open class Epg(
        @JsonProperty("id")
        private val _id: String?,
        @JsonProperty("start") val startDate: Date = Date(),
        @JsonProperty("dur") val duration: Int,
        @JsonProperty("corrStart") val correctedStartDate: Date? = null,
        @JsonProperty("corrDur") val correctedDuration: Int? = null,
        @JsonProperty("pRat") val parentalRating: Int? = -1,
        val name: String?,
        val subname: String?,
        val year: String?,
        @JsonProperty("img") val img: String?,
        @JsonProperty("shortDesc") val shortDescription: String?,
        val series: Series? = null,
        val rights: Int? = null,
        var details: Details? = null,
        @JsonProperty("fallbackProgram") val _fallbackProgram: FallbackEpg? = null
    ) : Serializable {

        override fun equals(other: Any?): Boolean {
            // Only id and startDate count, so corrections, details or rights don't affect
            // equality. Ids that fail to parse all become 0, so two such entries with the same
            // start compare equal.
            return other is Epg && other.id == id && other.startDate == startDate
        }

        /**
         * Combines the same two fields as equals, so equal entries hash alike.
         */
        override fun hashCode(): Int = 31 * id.hashCode() + startDate.hashCode()

        /**
         * The subname is appended only after a non-empty name. Name "News" with subname "Weather"
         * gives "News | Weather", while a null name gives "" even when a subname exists.
         */
        fun getProgramInfo(): String {
            var re = name ?: ""
            if (re.isNotEmpty() && subname != null)
                re += " | $subname"
            return re
        }

        /**
         * A null or empty img yields "". Anything else is passed through encodeUrl on every
         * access.
         */
        val image: String
            get() = if (img != null && img.isNotEmpty())
                img.encodeUrl()
            else
                ""

        // service properties

        @get:JsonIgnore // the JSON "id" is _id
        val id: ULong
        /**
         * Set once in init from _fallbackProgram, or null. The copy's parentProgram points back to
         * this entry.
         */
        var fallbackEPG: Epg?
        var parentProgram: Epg? = null

        /**
         * Uses correctedStartDate when present, otherwise startDate.
         */
        val actualStartDate: Date

        // Some callers use the getter form.
        @JvmName("actualStartDateOf")
        fun getActualStartDate(): Date = actualStartDate

        /**
         * Uses the corrected end only when both the corrected start and the corrected duration
         * exist. A corrected start alone leaves this at the nominal endDate.
         */
        val actualEndDate: Date

        /**
         * Uses correctedDuration whenever it is present, even without a corrected start.
         */
        val actualDuration: Int


        @Transient // not kept when serialized: its ULong keys are not Serializable
        var recordingMapping: List<RecordingMapping>? = null
            set(mappping) {
                // Reset first, so a null list or one with no matching channel leaves None.
                recordingType = RecordingType.None

                // Results collect in locals and are published only after the loop. A later mapping
                // that matches overwrites the flags set by an earlier one.
                var isFromSubCh = false
                var isSeriesActive = false
                var recJobId: Int? = null
                mappping?.forEach {m ->
                    if (m.chName != null && m.chName == channel?.systemName) {
                        // A match on the main channel looks up this program's own series id and
                        // event id.
                        isFromSubCh = false
                        // False when the program has no series, or when the mapping has no entry
                        // for its id.
                        isSeriesActive = m.seriesIdsMapping?.get(series?.id)?.active ?: false
                        if (m.seriesIdsMapping?.containsKey(series?.id) == true) {
                            // For a program starting after the mapping's timestamp, the job id is
                            // read even when the event is not listed, and then falls back to -1.
                            if (startDate.after(m.timestamp))
                                recJobId = m.seriesIdsMapping?.get(series?.id)?.eventIds?.get(id) ?: -1
                            else if (m.seriesIdsMapping?.get(series?.id)?.eventIds?.containsKey(id) == true)
                                // For an earlier program, a job id is taken only if the event id
                                // is listed under the series.
                                recJobId = m.seriesIdsMapping?.get(series?.id)?.eventIds?.get(id) ?: -1
                            // Series when the program is future and the series is active, or when
                            // its event is listed. Otherwise None, even though the series key
                            // exists.
                            recordingType =
                                if (startDate.after(m.timestamp) && m.seriesIdsMapping?.get(series?.id)?.active == true)
                                    RecordingType.Series
                                else if (m.seriesIdsMapping?.get(series?.id)?.eventIds?.containsKey(id) == true)
                                    RecordingType.Series
                                else
                                    RecordingType.None
                        }
                        else if (m.eventIds?.containsKey(id) == true) {
                            // Without a series entry, an event id listed directly in the mapping
                            // marks a single recording. Its job id falls back to -1.
                            recordingType = RecordingType.Single
                            recJobId = m.eventIds?.get(id) ?: -1
                        }

                    }
                    else if (m.chName != null && m.chName == channel?.subChannel?.systemName) {
                        // A subchannel match uses fallbackEPG's id. Its series and startDate are
                        // copies of this program's, so the rules mirror the main-channel branch.
                        isFromSubCh = true
                        isSeriesActive = m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.active ?: false
                        if (m.seriesIdsMapping?.containsKey(fallbackEPG?.series?.id) == true) {
                            if (fallbackEPG?.startDate?.after(m.timestamp) == true)
                                // ?: 0UL supplies a lookup key when fallbackEPG is null.
                                recJobId = m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.eventIds?.get(fallbackEPG?.id ?: 0UL) ?: -1
                            else if (m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.eventIds?.containsKey(fallbackEPG?.id) == true)
                                recJobId = m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.eventIds?.get(fallbackEPG?.id ?: 0UL) ?: -1

                            recordingType =
                                if (fallbackEPG?.startDate?.after(m.timestamp) == true && m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.active == true)
                                    RecordingType.Series
                                else if (m.seriesIdsMapping?.get(fallbackEPG?.series?.id)?.eventIds?.containsKey(fallbackEPG?.id) == true)
                                    RecordingType.Series
                                else
                                    RecordingType.None
                        }
                        else if (m.eventIds?.containsKey(fallbackEPG?.id) == true) {
                            // Same single-recording rule, keyed by the fallback copy's id.
                            recordingType = RecordingType.Single
                            recJobId = m.eventIds?.get(fallbackEPG?.id ?: 0UL) ?: -1
                        }
                    }
                }

                // With no matching mapping, these stay false, false and null.
                isRecordingFromSubChannel = isFromSubCh
                isActiveSeriesSchedule = isSeriesActive
                mappingJobId = recJobId

                // The backing field is stored last, after the derived state.
                field = mappping
            }

        /**
         * Null when nothing set it. -1 when a mapping matched but had no job id for the event.
         */
        var mappingJobId: Int? = null
        var isRecordingFromSubChannel: Boolean = false
        var isActiveSeriesSchedule: Boolean = false

        //recordingType belongs entire series for series from parent epg, otherwise single
        var recordingType: RecordingType = RecordingType.None

        /**
         * Not read from JSON. recordingMapping matching needs it to be assigned first, and
         * getFskText reads its adult flag.
         */
        var channel: ChannelData? = null
        /**
         * Null when rights is null. The four is...Allowed checks then return true.
         */
        private var emissionRights: EmissionRights? = null

        init {
            // The fallback copy is built with _fallbackProgram = null, so its own init creates no
            // further copy.
            fallbackEPG = if ( _fallbackProgram == null ) null
                        else fromFallbackEPG( this,  _fallbackProgram)

            if (rights != null) {
                // The rights bit mask is passed as a binary string, for example 5 becomes "101".
                val arights = Integer.toBinaryString(rights)
                emissionRights = EmissionRights(arights)
            }

            // The link is set after construction, because fromFallbackEPG creates the copy without
            // a parent.
            fallbackEPG?.parentProgram = this

            // Resolved once here, so this value doesn't follow later changes.
            actualStartDate = if (correctedStartDate != null) correctedStartDate
                                else startDate

            // getCorrectedEndDate and endDate read only constructor values, so they can be called
            // during init.
            actualEndDate = getCorrectedEndDate() ?: endDate

            actualDuration = correctedDuration ?: duration

            // A null or non-numeric id becomes 0.
            id = _id?.toULongOrNull() ?: 0UL

            recordingType = RecordingType.None
        }


        /**
         * The end is the corrected start plus the corrected duration in seconds. A start of 20:00
         * with 3600 s gives 21:00.
         */
        fun getCorrectedEndDate(): Date? =
            if (correctedStartDate != null && correctedDuration != null) {
                val date = Date()
                date.time = correctedStartDate.time + (correctedDuration * 1000)
                date
            }
            else null

        /**
         * Recomputed on every access as startDate plus the duration in seconds, returning a new
         * Date each time.
         */
        val endDate: Date
            get() {
                val date = Date()
                date.time = startDate.time + (duration * 1000)
                return date
            }

        /**
         * Copies the timing and content fields from the program but takes id and rights from the
         * fallback entry.
         */
        private fun fromFallbackEPG(program: Epg, fallbackEpg: FallbackEpg): Epg =
            Epg (
                _id = fallbackEpg._id,
                startDate = program.startDate,
                duration = program.duration,
                correctedStartDate = program.correctedStartDate,
                correctedDuration = program.correctedDuration,
                parentalRating = program.parentalRating,
                name = program.name,
                subname = program.subname,
                year = program.year,
                img = program.img,
                shortDescription = program.shortDescription,
                series = program.series,
                rights = fallbackEpg.rights,
                details = program.details,
                _fallbackProgram = null
            )

        /**
         * All four checks delegate to EmissionRights for the device type and allow by default when
         * no rights were given.
         */
        fun isLiveAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkLive(deviceType) ?: true

        fun isReplayAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkReplay(deviceType) ?: true

        fun isInstantRestartAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkInstantRestart(deviceType) ?: true

        fun isNPVRAllowed(deviceType: DeviceType): Boolean =
            emissionRights?.checkNpvr(deviceType) ?: true

        /**
         * Strict comparisons against the nominal start and end, not the corrected ones, so the
         * exact start or end instant counts as not current.
         */
        fun isActualProgram(): Boolean {
            val nowTime = DateTime.now()
            return nowTime > startDate.toDateTime() && nowTime < endDate.toDateTime()
        }

        // Some callers use the property form.
        @get:JvmName("actualProgram")
        val isActualProgram: Boolean get() = isActualProgram()

        /**
         * @return Start time in form 20:15
         */
        fun getStartTimeFormatted() : String = SimpleDateFormat("HH:mm", Locale.GERMANY).format(startDate)

        /**
         * Formats the corrected start time when one exists.
         */
        fun getActualStartTimeFormatted() : String = SimpleDateFormat("HH:mm", Locale.GERMANY).format(actualStartDate)

        /**
         * @return End time in form 20:15
         */
        fun getEndTimeFormatted() : String = SimpleDateFormat("HH:mm", Locale.GERMANY).format(endDate)

        /**
         * Formats the end, which differs from the nominal end only when both corrections exist.
         */
        fun getActualEndTimeFormatted() : String = SimpleDateFormat("HH:mm", Locale.GERMANY).format(actualEndDate)

        /**
         * @return Start date time in form 22.01.2021, 20:15
         */
        fun getStartDateFormatted(view: View? = null, withWeekDay: Boolean = false) : String =
            if (view != null)
                /**
                 * With a view, formatting is delegated to Util with the view's context. Without
                 * one, a fixed German pattern is used.
                 */
                Util.getFormattedDate(view.context, startDate.time, true, withWeekDay)
            else
                SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.GERMANY).format(startDate)

        /**
         * Explicit no-argument overload, equivalent to passing a null view.
         */
        fun getStartDateFormatted() : String = getStartDateFormatted(null)

        /**
         * @return Start date in form 22.01.2021
         */
        fun getStartDateFormattedShort() : String = SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(startDate)


        /**
         * @return Duration in minutes
         */
        fun getDurationInMin(): String = (duration / 60).toString()

        /**
         * @return Program's duration time in form 1h 24m
         */
        fun getDurationFormatted(inMin: Boolean = false, showOnlyInMinutes: Boolean = false): String =
            (duration / 60)
                .let { if ((duration % 60) < 30) it else it + 1 }
                .let { minutes ->
                    val unit = if (inMin) "min" else "m"
                    // The total rounds up when 30 or more seconds are left over. For 5070 s, 84
                    // min plus 30 s becomes 85, which gives "1h 25m", or "85m" with
                    // showOnlyInMinutes. 7200 s gives "2h".
                    if (minutes >= 60 && !showOnlyInMinutes)
                    {
                        // Minutes left after whole hours, for example 85 gives 25.
                        val min = minutes % 60 //get count of minutes without hours e.g. 120 -> 0, 125 -> 5
                        if (min == 0) "${minutes / 60}h" else "${minutes / 60}h $min$unit"
                    }
                    else
                        "$minutes$unit"
                }

        /**
         * Uses the nominal startDate and duration, not the corrected values.
         */
        fun currentDurationInPercent(): Int {
            val currentTime = Calendar.getInstance().timeInMillis
            // Elapsed seconds since the start, truncated. Negative before the start.
            val durationUntilNow = (currentTime - startDate.time) / 1000
            return when {
                // 900 s into a 3600 s program gives 25. After the end it gives 100, and otherwise
                // -1, including before the start.
                durationUntilNow in 1..duration - 1 -> (durationUntilNow * 100 / duration).toInt()
                endDate.time < Calendar.getInstance().timeInMillis -> 100
                else -> -1
            }
        }

        /**
         * Time elapsed since the nominal start. Negative before the start.
         */
        fun getProgress() : Duration =
                Duration.millis(DateTime.now().millis - startDate.time)

        fun getCurrentDurationAsFloat(): Float =
            (((DateTime.now().millis - startDate.time)).toFloat() / 1000f)
                .let {
                    // Inside the program this is a fraction, so 900 of 3600 s gives 0.25. After
                    // the end it is 100f, otherwise -1f.
                    if (it > 1 && it <= duration)
                        it / duration
                    else if (endDate.time < Calendar.getInstance().timeInMillis)
                        100f
                    else
                        -1f
                }

        fun getSeriesText(context: Context, isEpgItem: Boolean = true): String? =
            series
                ?.let {
                    // Two-digit padding, so episode 3 becomes "03". The season comes from relay.
                    val episode = it.number.toString().padStart(2, '0')
                    val season = it.relay.toString().padStart(2, '0')

                    // Short form: "S02 E03", or "E03" when relay is 0 or less.
                    if (isEpgItem) {
                        if (it.relay > 0)
                            "S$season E$episode"
                        else
                            "E$episode"
                    }
                    else {
                        // Long form: the season label plus "02,", then the episode label plus
                        // "03". It is episode only when there is no positive season.
                        if (it.relay > 0) { //if series has season number
                            "${
                                getLabel(
                                    resources = context.resources,
                                    key = Label.txt_season
                                )
                            } $season,"
                                .plus(
                                    " ${
                                        getLabel(
                                            context = context,
                                            key = Label.txt_episode
                                        )
                                    } $episode"
                                )
                        } else {
                            "${
                                getLabel(
                                    context = context,
                                    key = Label.txt_episode
                                )
                            } $episode"
                        }
                    }
                }

        /**
         * An adult channel takes precedence over any rating. A null channel counts as not adult.
         */
        fun getFskText(context: Context): String =
            if ((channel?.adult ?: false))
                getLabel(context = context, key = Label.txt_adult_locked_content)
            else if ((parentalRating ?: -1) > 0)
                /**
                 * A rating above 0 is shown with its value. A null or non-positive rating falls
                 * through to the not-rated label.
                 */
                getLabel(context = context, key = Label.txt_parental_rating_short, parentalRating.toString())
            else
                getLabel(context = context, key = Label.txt_not_parental_rating_short)

        /**
         * Widget form separates the parts with a bar, for example "S02 | E03".
         */
        fun getSeriesTextForWidget(context: Context): String? =
            series?.let {
                val episode = it.number.toString().padStart(2, '0')
                val season = it.relay.toString().padStart(2, '0')
                if (it.relay > 0)
                    "S$season | E$episode"
                else
                    "E${episode}"
        }

        /**
         * Serializable, so it survives Java serialization of Epg, unlike the transient
         * recordingMapping.
         */
        enum class RecordingType : Serializable { None, Single, Series }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(JsonInclude.Include.ALWAYS)
        data class Details(
            @JsonProperty("desc") val description : String?,
            @JsonProperty("image") private val image: List<String>?,
            @JsonProperty("cat") val category: String?,
            @JsonProperty("genre") val genre: String?,
            @JsonProperty("actors") val actors: List<String>? = null,
            @JsonProperty("presenter") val presenter: List<String>? = null,
            @JsonProperty("director") val director: List<String>? = null,
            @JsonProperty("author") val author: List<String>? = null,
            @JsonProperty("music") val music: List<String>? = null,
            @JsonProperty("camera") val camera: List<String>? = null,
            @JsonProperty("production") val production: List<String>? = null,
            @JsonProperty("guest") val guest: List<String>? = null,
            @JsonProperty("producer") val producer: List<String>? = null,
            @JsonProperty("cutter") val cutter: List<String>? = null,
        ) : Serializable {
            /**
             * Built fresh on every access, with each entry URL-encoded. A null image list gives an
             * empty list.
             */
            val imageList: List<String>
                get() {
               val list = ArrayList<String>()
               image?.forEach {
                   list.add(it.encodeUrl())
               }
               return list
            }

            //SERVICE FUN
            val personsByCategory: List<Pair<String, List<String>>> by lazy {
                // Computed once. Categories follow a fixed order from actors to presenter, and
                // each is paired with its Label key. Null lists are skipped, but empty lists are
                // kept.
                val list = ArrayList<Pair<String, List<String>>>()
                actors?.let {
                    list.add(Pair(Label.txt_actors, it))
                }
                director?.let {
                    list.add(Pair(Label.txt_direction, it))
                }
                author?.let {
                    list.add(Pair(Label.txt_program_author_caption, it))
                }
                music?.let {
                    list.add(Pair(Label.txt_program_music_caption, it))
                }
                camera?.let {
                    list.add(Pair(Label.txt_program_camera_caption, it))
                }
                production?.let {
                    list.add(Pair(Label.txt_production, it))
                }
                producer?.let {
                    list.add(Pair(Label.txt_program_producer_caption, it))
                }
                cutter?.let {
                    list.add(Pair(Label.txt_program_cutter_caption, it))
                }
                guest?.let {
                    list.add(Pair(Label.txt_program_guest_caption, it))
                }
                presenter?.let {
                    list.add(Pair(Label.txt_program_presenter_caption, it))
                }
                list
            }

            /**
             * Category and genre are joined by " - ", as in "Film - Drama". Either one appears
             * alone when the other is null, and an empty category adds no separator.
             */
            val detailTextGenreCategory: String by lazy {
                var text = ""
                category?.let { text = "$text$it" }
                genre?.let {
                    if (text.isNotEmpty()) {
                        text = "$text - "
                    }
                    text = "$text$it"
                }
                text
            }
        }

        /**
         * The text methods print relay as the season and numb as the episode.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonInclude(JsonInclude.Include.ALWAYS)
        data class Series(
            @JsonProperty("id") val id: Int,
            @JsonProperty("relay") val relay: Int,
            @JsonProperty("count") val count: Int,
            @JsonProperty("numb") val number: Int,
            @JsonProperty("name") val name: String?
        ) : Serializable
    }

    /**
     * Groups a program's episodes as past and future lists around a current one. Each part is
     * nullable.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    data class EpisodesProxy(
        @JsonProperty("past") val pastProgramEpisodes: List<Epg>?,
        @JsonProperty("current") val currentEpisode: Epg?,
        @JsonProperty("future") val futureProgramEpisodes: List<Epg>?
    )

    /**
     * A program's alternative entry, which supplies only an id and rights. fromFallbackEPG merges
     * these into a copy of the parent program.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.ALWAYS)
    open class FallbackEpg(
        @JsonProperty("id")
        val _id: String?,
        val rights: Int?
    ): Serializable {
        @get:JsonIgnore // the JSON "id" is _id
        val id: ULong

        private var emissionRights: EmissionRights? = null

        init {
            // A null or non-numeric id becomes 0, as in Epg.
            id = _id?.toULongOrNull() ?: 0UL

            if (rights != null) {
                val arights = Integer.toBinaryString(rights)
                emissionRights = EmissionRights(arights)
            }
        }
    }
}
