/*
 * Implements the dialog's click callbacks for one programme and its channel, forwarding each to
 * the hosting BaseFragment or the recording repository. Every handler ends by dismissing the
 * dialog, even when a null programme, channel or EPG entry means nothing else happens.
 */
package com.obteria.tvfellow.search

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The context actions of a programme in a list (search results, the channels tab): watch it, watch
 * its channel, open its detail, record it or its series, delete its recording. Each closes [menu].
 * One implementation for what the channels tab called ContextClickListener.
 */
class ContextMenuClickListener(
    private val programEntry: ProgramEntry?,
    private val menu: ProgramContextActionDialog,
    private val channel: ChannelData?,
    private val view: BaseFragment
) : ProgramContextActionDialog.ClickListener {

    /**
     * A getter: the repository is looked up from the graph on every access rather than stored.
     */
    private val recordingRepository get() = MobileApplication.graph.recordingRepository()

    override fun watchClicked(view: View) {
        // With no programme no stream is requested, but the dialog still closes.
        programEntry?.let { this.view.requestProgramStream(channel, it) }
        menu.dismiss()
    }

    override fun watchChannelClicked(view: View) {
        this.view.requestChannelStream(channel)
        menu.dismiss()
    }

    override fun detailsClicked(view: View) {
        // The SharedProgramViewModel is scoped to the activity, so the posted pair outlives this
        // fragment being replaced below; postValue delivers it asynchronously on the main thread.
        ViewModelProvider(this.view.requireActivity(), MobileApplication.graph.mobileViewModelFactory())[SharedProgramViewModel::class.java]
            .sharedData.postValue(Pair(programEntry, channel))
        this.view.replaceCurrentFragment(ProgramDetailFragment(), true, null)
        menu.dismiss()
    }

    override fun recordClicked(view: View) {
        val epg = programEntry?.epg
        // Both the channel and the EPG entry are required; if either is null the tap only closes
        // the dialog.
        if (channel != null && epg != null) recordingRepository.pushMessageBoxAddRecording(channel, epg)
        menu.dismiss()
    }

    override fun seriesRecordClicked(view: View) {
        val epg = programEntry?.epg
        // Same rule as recordClicked: a series recording needs both channel and EPG entry.
        if (channel != null && epg != null) recordingRepository.pushMessageBoxSeriesEpisode(channel, epg)
        menu.dismiss()
    }

    override fun deleteClicked(view: View) {
        // Deletion needs only the EPG entry, not the channel.
        programEntry?.epg?.let { recordingRepository.pushMessageBoxDeleteRecording(it) }
        menu.dismiss()
    }

    override fun resumeClicked(view: View) {
    }
}
