package com.obteria.com.vanek_core.utils

import android.content.Context
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType

/**
 * Which actions of program_context_view a programme or a recording allows, by the channel's and
 * the entry's rights (Util's rights helpers) and the recording state.
 *
 * A programme: watch while it runs (live) or after it (timeshift/replay); watch the channel when
 * the entry is not the running one; record and series-record while recording is allowed and it is
 * not recorded yet (series-record on a single recording only with showSeriesRecordOnExistingRecording);
 * delete once it is recorded. A recording: watch when its recording may be streamed, resume when
 * part of it was watched, delete always. Details only with showDetails (a detail screen hides it).
 */
class ContextActionVisibility private constructor(
    val watch: Boolean,
    val resume: Boolean,
    val watchChannel: Boolean,
    val record: Boolean,
    val seriesRecord: Boolean,
    val delete: Boolean,
    val details: Boolean
) {
    /** Neither the entry nor its channel may be watched: the "no permissions" text shows. */
    val noPermissions: Boolean get() = !watch && !resume && !watchChannel

    /** For a programme entry; currentTime is the programme running now on the channel. */
    constructor(
        programEntry: ProgramEntry?,
        currentTime: ProgramEntry.Epg?,
        channel: ChannelData?,
        deviceType: DeviceType,
        showSeriesRecordOnExistingRecording: Boolean = false,
        context: Context,
        showDetails: Boolean = false
    ) : this(programEntry?.epg, currentTime, channel, deviceType, showSeriesRecordOnExistingRecording, context, showDetails)

    private constructor(
        epg: ProgramEntry.Epg?,
        currentTime: ProgramEntry.Epg?,
        channel: ChannelData?,
        deviceType: DeviceType,
        showSeriesRecordOnExistingRecording: Boolean,
        context: Context,
        showDetails: Boolean
    ) : this(
        watch = epg != null && when {
            epg.isActualProgram -> Util.isWatchingLiveAllowed(channel, epg, deviceType, context)
            else -> Util.isWatchingTimeShiftAllowed(channel, epg, deviceType, context)
        },
        resume = false,
        watchChannel = epg != null && !epg.isActualProgram && epg.id != currentTime?.id &&
            Util.isWatchingLiveAllowed(channel, currentTime, deviceType, context),
        record = epg != null && epg.recordingType == ProgramEntry.Epg.RecordingType.None &&
            Util.isProgramRecordingAllowed(channel, epg, deviceType, context),
        seriesRecord = epg?.series != null && epg.recordingType != ProgramEntry.Epg.RecordingType.Series &&
            (epg.recordingType == ProgramEntry.Epg.RecordingType.None || showSeriesRecordOnExistingRecording) &&
            Util.isProgramSeriesRecordingAllowed(channel, epg, deviceType, context),
        delete = epg != null && epg.recordingType != ProgramEntry.Epg.RecordingType.None,
        details = showDetails
    )

    /** For a recording (a scheduled one is not watchable yet). */
    constructor(
        recording: Recording?,
        channel: ChannelData?,
        deviceType: DeviceType,
        showSeriesRecordOnExistingRecording: Boolean = false,
        showDetails: Boolean = false,
        showWatchChannel: Boolean = false,
        showRecord: Boolean = false,
        context: Context
    ) : this(
        watch = recording != null && Util.isWatchingAllowed(channel, recording, deviceType),
        resume = recording != null && recording.watchedSeconds > 0 && Util.isWatchingAllowed(channel, recording, deviceType),
        watchChannel = showWatchChannel && channel != null &&
            Util.isWatchingLiveAllowed(channel, recording, deviceType, context),
        record = showRecord && recording != null && Util.isProgramRecordingAllowed(channel, recording, deviceType, context),
        seriesRecord = showSeriesRecordOnExistingRecording && recording?.series != null &&
            !recording.isPartOfSeriesRecording && Util.isProgramSeriesRecordingAllowed(channel, recording, deviceType, context),
        delete = recording != null,
        details = showDetails
    )
}
