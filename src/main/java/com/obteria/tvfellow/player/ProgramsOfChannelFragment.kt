/*
 * Shows the playing channel's programmes in a plain RecyclerView fed by a FlexibleAdapter. The
 * channel comes from the activity-scoped PlayerSiblingViewModel. Each new channel clears
 * ProgramPerChannelViewModel and asks it for today's data. The programOfChannel observer turns
 * each successful result into PlayerProgramRowView rows, grouped under one HeaderItem per day, and
 * then scrolls to the programme on air. Row clicks come back here through the adapter listener.
 */
package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.programoverview.PlayerProgramRowView
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.Date
import javax.inject.Inject

/**
 * The player drawer's programmes tab: today's programmes of the channel that plays, under a day
 * header. A tap on a programme that has begun plays it and closes the drawer.
 */
class ProgramsOfChannelFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var programPerChannelViewModel: ProgramPerChannelViewModel
    private val adapter = ListAdapter<IFlexible<*>>(null, null)
    /**
     * Null until PlayerSiblingViewModel posts a channel. Results that arrive before then are
     * dropped by the observer.
     */
    private var channel: ChannelData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which uses viewModelFactory.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ProgramsOfChannelFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.addListener(this)
        programPerChannelViewModel = ViewModelProvider(this, viewModelFactory)[ProgramPerChannelViewModel::class.java]
        programPerChannelViewModel.programOfChannel.observe(viewLifecycleOwner) { resource ->
            val channel = channel ?: return@observe
            // Loading and error results are ignored, so the previous list stays on screen until a
            // success arrives.
            if (resource?.status != Resource.Status.SUCCESS) return@observe
            // Falls back to MobileOtt while the main view model has no emission device type.
            val type = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt
            val rows = mutableListOf<IFlexible<*>>()
            // Each day gets one HeaderItem that all its rows share, so the adapter groups them
            // under that day.
            resource.data?.forEach { (day, programs) ->
                val header = HeaderItem(day, day)
                programs.forEach { epg ->
                    rows.add(PlayerProgramRowView(ProgramEntry(channel.systemName ?: "", epg), channel, type, header,
                        streamingManager.streamContentSubject))
                }
            }
            adapter.updateDataSet(rows, false)
            val now = Date()
            // Finds the programme on air: it started at or before now and ends after now. A
            // 20:00–21:00 slot matches at 20:30, but not at exactly 21:00.
            val playing = rows.indexOfFirst { (it as PlayerProgramRowView).entry?.epg?.let { e -> !e.startDate.after(now) && e.endDate.after(now) } == true }
            // If nothing is on air, the list keeps its position.
            if (playing >= 0) (view as RecyclerView).scrollToPosition(playing)
        }
        // The channel is the one PlayerSiblingFragment posts for the content that plays.
        ViewModelProvider(requireActivity(), viewModelFactory)[PlayerSiblingViewModel::class.java].channel
            .observe(viewLifecycleOwner) { playingChannel ->
                if (playingChannel != null && playingChannel.id != channel?.id) {
                    // Reloads only when the id changes, so a repost of the same channel does not
                    // refetch. Clearing first drops the old channel's days before the new
                    // channel's load starts.
                    channel = playingChannel
                    programPerChannelViewModel.clearData()
                    programPerChannelViewModel.loadDateForChannel(playingChannel.id, Date())
                }
            }
    }

    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        // Retries today's load for the current channel. With no channel yet there is nothing to
        // retry.
        channel?.let { programPerChannelViewModel.loadDateForChannel(it.id, Date()) }
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        val row = adapter.getItem(position) as? PlayerProgramRowView ?: return false
        val epg = row.entry?.epg ?: return false
        // Only a programme that has started, on a streaming channel, plays. Future programmes and
        // non-streaming channels are ignored.
        if (row.channel?.streaming == true && !epg.startDate.after(Date())) {
            // After the stream is requested, the parent is signalled, but only when it is a
            // PlayerSiblingFragment.
            requestChannelStream(row.channel, epg)
            (parentFragment as? PlayerSiblingFragment)?.onProgramSelectionItemClicked?.onNext(0)
        }
        // Every path returns false, so the adapter never activates the clicked row.
        return false
    }
}
