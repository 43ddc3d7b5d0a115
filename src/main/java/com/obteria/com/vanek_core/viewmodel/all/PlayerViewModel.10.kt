package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.CustomPlayer
import com.obteria.com.vanek_core.utils.Right
import com.obteria.com.vanek_core.utils.Util
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var uiManager: UIManager
    private lateinit var streamingManager: StreamingManager

    private lateinit var programRepository: ProgramRepository
    private lateinit var channelDataRepository: ChannelDataRepository
    private lateinit var rightsRepository: RightsRepository

    private var customPlayer: CustomPlayer? = null

    private lateinit var context: Context

    private lateinit var program: MutableLiveData<ProgramEntry.Epg?>
    private lateinit var channel: MutableLiveData<ChannelData?>
    private lateinit var channels: MutableLiveData<List<ChannelData>?>
    private lateinit var isPlayingInTimeShift: MutableLiveData<Boolean>

    companion object

    /**
     * Returns true if seeking enabled
     */
    fun isPlayerReadyForSeeking(): Boolean {
        // Seeking waits on the custom player's timer only while it is the active player; any other
        // player may always seek.
        return if (getPlayer() == customPlayer) {
            customPlayer!!.isTimerRunning()
        } else true
    }

    fun isTvContent(): Boolean {
        return streamingManager.streamContentSubject.value is StreamingContentTypeTv
    }

// --------------------------------
// --------- Program  -------------
// --------------------------------

    fun getParentProgram(
        channel: ChannelData?,
        program: ProgramEntry.Epg?
    ): Pair<ChannelData?, ProgramEntry.Epg?> {

        // Walks up the channel and program parent chains in lockstep and stops as soon as either
        // has no parent, so both results come from the same depth. Null input comes back
        // unchanged.
        var finalChannel = channel
        var finalProgram = program

        while(
            finalChannel?.parentChannel != null &&
            finalProgram?.parentProgram != null
        ) {
            finalChannel = finalChannel.parentChannel
            finalProgram = finalProgram.parentProgram
        }

        return Pair(finalChannel, finalProgram)
    }

    /**
     * Steps backwards through the TV or radio list, wrapping from the first entry to the last. It
     * skips channels that cannot be played and recurses with count + 1.
     */
    fun switchToPreviousChannel(currentChannel: ChannelData, count: Int = 0) {

        val allChannels = if (currentChannel.isTV) channelDataRepository.tvChannels
        else channelDataRepository.radioChannels

        // every channel has been checked already
        if (count == allChannels.value?.size) return

        val currentIndex = getChannelIndex(currentChannel) ?: return

        var nextIndex = currentIndex - 1
        // An index of 0, or -1 for a channel not in the list, wraps to the last entry.
        if (nextIndex < 0) nextIndex = allChannels.value?.lastIndex!!

        val nextChannel = allChannels.value?.get(nextIndex) ?: return

        // A TV channel is taken only if it has a current program and live watching is allowed for
        // it. Otherwise the search moves on to the next candidate.
        if (nextChannel.isTV) {
            val programNow = getProgramNow(nextChannel)

            if (programNow != null) {
                // Falls back to MobileOtt while the device type is not yet known.
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

                val rights = Util.isWatchingLiveAllowed(
                    nextChannel,
                    programNow,
                    deviceType,
                    context
                )

                if (rights) {

                    // Leaving time shift drops the replay, so the user confirms first. "No" has no
                    // action and keeps the current stream.
                    if (isPlayingInTimeShift.value == true) {
                        // ask first if user really wants to cancel replay & switch the channel
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(getApplication(), Label.txt_messagebox_title_replay),
                                message = getLabel(
                                    getApplication(),
                                    Label.txt_replay_active_switch_to_livetv
                                ),
                                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        action = {
                                            switchToChannel(nextChannel)
                                            toggleWidgetVisibility(true)
                                        },
                                        text = getLabel(getApplication(), Label.txt_yes)
                                    ),
                                    MessageBoxModel.ActionData(
                                        action = null,
                                        text = getLabel(getApplication(), Label.txt_no)
                                    )
                                )
                            )
                        )
                    } else {
                        // switch the channel
                        switchToChannel(nextChannel)
                        toggleWidgetVisibility(true)
                    }

                    return
                }
            }

            switchToPreviousChannel(nextChannel, count + 1)

        } else if (nextChannel.streaming) {
            switchToChannel(nextChannel)
            toggleWidgetVisibility(true)

            return

        } else {
            switchToPreviousChannel(nextChannel, count + 1)
        }

    }

    /**
     * Mirror of switchToPreviousChannel going forwards, wrapping from the last entry to the first.
     */
    fun switchToNextChannel(currentChannel: ChannelData, count: Int = 0) {

        val allChannels = if (currentChannel.isTV) channelDataRepository.tvChannels
        else channelDataRepository.radioChannels

        // every channel has been checked already
        if (count == allChannels.value?.size) return

        val currentIndex = getChannelIndex(currentChannel) ?: return

        var nextIndex = currentIndex + 1
        // Past the last entry wraps to 0. A channel missing from the list (index -1) starts the
        // search at 0.
        if (nextIndex > allChannels.value?.lastIndex!!) nextIndex = 0

        val nextChannel = allChannels.value?.get(nextIndex) ?: return

        if (nextChannel.isTV) {
            val programNow = getProgramNow(nextChannel)

            if (programNow != null) {
                val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

                val rights = Util.isWatchingLiveAllowed(
                    nextChannel,
                    programNow,
                    deviceType,
                    context
                )

                if (rights) {

                    if (isPlayingInTimeShift.value == true) {
                        // ask first if user really wants to cancel replay & switch the channel
                        uiManager.messageBoxSubject.onNext(
                            MessageBoxModel(
                                title = getLabel(getApplication(), Label.txt_messagebox_title_replay),
                                message = getLabel(
                                    getApplication(),
                                    Label.txt_replay_active_switch_to_livetv
                                ),
                                orientation = MessageBoxModel.Companion.Orientation.HORIZONTAL,
                                actions = listOf(
                                    MessageBoxModel.ActionData(
                                        action = {
                                            switchToChannel(nextChannel)
                                            toggleWidgetVisibility(true)
                                        },
                                        text = getLabel(getApplication(), Label.txt_yes)
                                    ),
                                    MessageBoxModel.ActionData(
                                        action = null,
                                        text = getLabel(getApplication(), Label.txt_no)
                                    )
                                )
                            )
                        )
                    } else {
                        // switch the channel
                        switchToChannel(nextChannel)
                        toggleWidgetVisibility(true)
                    }
                    return
                }
            }

            switchToNextChannel(nextChannel, count + 1)

        } else if (nextChannel.streaming) {
            switchToChannel(nextChannel)
            toggleWidgetVisibility(true)
            return

        } else {
            switchToNextChannel(nextChannel, count + 1)
        }

    }

    fun startChannelWithProgram(channel: ChannelData, program: ProgramEntry.Epg?) {
        streamingManager.startChannelAction(channel, program)
    }

    private fun switchToChannel(channel: ChannelData) {
        streamingManager.startChannelAction(channel, endOfCurrentProgram = true)
    }

    /**
     * Returns the index of the channel in its list, -1 if it is not in the list,
     * or null if the list is not loaded.
     */
    private fun getChannelIndex(channel: ChannelData): Int? {
        // A TV entry also matches when its subChannel is the given channel, so a sub channel
        // resolves to its parent's position.
        if (channel.isTV) {
            channelDataRepository.tvChannels.value?.let { tvChannels ->
                return tvChannels.indexOfFirst { channelData ->
                    channelData == channel || channelData.subChannel == channel
                }
            }
        } else {
            channelDataRepository.radioChannels.value?.let { radioChannels ->
                return radioChannels.indexOfFirst { channelData -> channelData == channel }
            }
        }

        return null
    }

    fun loadProgramDetails() {
        if (
            channel.value == null ||
            program.value == null
        ) return

        // Blocks the calling thread for at most 2 seconds. On timeout or any error the failure is
        // only logged and details keep their old value.
        try {
            program.value!!.details = programRepository.getProgramEntryDetails(
                channel.value!!.id, program.value!!.id
            )
                .timeout(2L, TimeUnit.SECONDS)
                .blockingGet()
        } catch (ex: Exception) {
            Timber.e(ex.localizedMessage)
        }
    }

    /**
     * Returns the logo of the nearest previous channel the user may watch live, or null when none
     * qualifies or the list is not loaded.
     */
    fun getPreviousChannelLogo(
        channel: ChannelData,
        inverted: Boolean = false,
        count: Int = 0
    ): String? {
        if (channels.value == null) return null
        // The elvis binds before ==, so a null size returns null here. Otherwise the search stops
        // once count reaches the list size.
        if (count == channels.value?.size ?: return null) return null

        val currentIndex = getChannelIndex(channel) ?: return null

        var nextIndex = currentIndex - 1
        if (nextIndex < 0) nextIndex = channels.value?.lastIndex!!

        val nextChannel = channels.value?.get(nextIndex) ?: return null

        val programNow = getProgramNow(nextChannel)

        if (programNow != null) {
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val watchingLiveRights =
                Util.isWatchingLiveAllowed(nextChannel, programNow, deviceType, context)

            if (watchingLiveRights) {
                return nextChannel.getChannelLogo(inverted)
            }
        }

        return getPreviousChannelLogo(nextChannel, inverted, count + 1)
    }

    fun getNextChannelLogo(
        channel: ChannelData,
        inverted: Boolean = false,
        count: Int = 0
    ): String? {
        if (channels.value == null) return null
        if (count == channels.value?.size ?: return null) return null

        val currentIndex = getChannelIndex(channel) ?: return null

        var nextIndex = currentIndex + 1
        if (nextIndex > channels.value?.lastIndex!!) nextIndex = 0

        val nextChannel = channels.value?.get(nextIndex) ?: return null

        val programNow = getProgramNow(nextChannel)

        if (programNow != null) {
            val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt
            val watchingLiveRights =
                Util.isWatchingLiveAllowed(nextChannel, programNow, deviceType, context)

            if (watchingLiveRights) {
                return nextChannel.getChannelLogo(inverted)
            }
        }

        return getNextChannelLogo(nextChannel, inverted, count + 1)
    }

    fun goToLive() {
        val channel = channel.value
        val program = program.value
        val deviceType = rightsRepository.deviceType.value ?: DeviceType.MobileOtt

        if (channel == null || program == null) return

        var newChannel = channel

        // Goes up only one parent level, and only if both channel and program have a parent.
        if (channel.parentChannel != null && program.parentProgram != null) {

            val parentChannel = channel.parentChannel!!
            // Uses the parent channel's current program and falls back to the stored parent
            // program when there is none.
            val parentProgram = getProgramNow(channel.parentChannel!!) ?: program.parentProgram!!

            val watchingLiveRights = Util.getWatchingLiveRights(
                parentChannel,
                parentProgram,
                deviceType,
                getApplication<Application>().applicationContext
            )

            // Any right other than ALLOWED keeps playback on the current channel.
            if (watchingLiveRights == Right.ALLOWED) {
                newChannel = channel.parentChannel!!
            }
        }

        streamingManager.startChannelAction(newChannel)
    }

    fun restartProgram() {
        // TV content restarts through the streaming manager, using the parent pair when both
        // exist. Other content just seeks to position 0.
        if (isTvContent()) {
            val channel = channel.value
            val program = program.value

            if (channel != null && program != null) {
                if (channel.parentChannel != null && program.parentProgram != null) {
                    streamingManager.startProgramAction(channel.parentChannel!!, program.parentProgram!!)
                } else {
                    streamingManager.startProgramAction(channel, program)
                }
            }
        } else {
            getPlayer().setPosition(0L)
        }
    }

}
