/*
 * Lists the radio channels with their current and next programmes and starts a channel's stream on
 * tap. loadRadioProgram fetches the channels, then zips the now and next radio programme lists
 * into RadioEntryView rows. The work runs on an IO thread and the rows reach the adapter on the
 * main thread. Both the first view creation and pull to refresh call it, and any pending load is
 * disposed when the view goes.
 */
package com.obteria.tvfellow.programoverview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * The radio channels with what runs on each now and next; a tap starts that radio channel.
 * Reached from the Radio menu item of the channels and guide tabs.
 */
class RadioProgramFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    private var listAdapter: ListAdapter<RadioEntryView>? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Holds the load in flight. It is disposed before a new load starts and when the view is
     * destroyed.
     */
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.radio_program_fragment, container, false)
        view.setBackgroundColor(ColorManager.windowBackground())
        listAdapter = ListAdapter(null, this, context)
        view.findViewById<RecyclerView>(R.id.programListRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
        swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            // Pull to refresh reruns the whole load, channels included.
            setOnRefreshListener { loadRadioProgram() }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Radio"
        toolbar.setBackgroundColor(ColorManager.primary())
        toolbar.setTitleTextColor(ColorManager.primaryText())
        // The toolbar must become the action bar before the back arrow can be shown on it.
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
        loadRadioProgram()
    }

    /**
     * The radio channels in their order, each with its programme now and next (matched by the
     * channel's system name; null where the guide has none).
     */
    private fun loadRadioProgram() {
        val graph = MobileApplication.graph
        val programRepository = graph.programRepository()
        swipeRefreshLayout?.isRefreshing = true
        // Cancels an earlier load so that a slower one cannot overwrite newer rows.
        loading?.dispose()
        // Channels load first, then both programme lists are fetched together. If any of the three
        // sources fails, the chain goes to the error branch.
        loading = graph.channelDataRepository().getRadioChannels_2()
            .flatMap { channels ->
                Single.zip(programRepository.programNowRadioAsSingle(), programRepository.getProgramRadioNextAsSingle(),
                    BiFunction<List<ProgramEntry>, List<ProgramEntry>, List<RadioEntryView>> { now, next ->
                        channels.map { channel -> radioEntry(channel, now, next, channels.size) }
                    })
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The spinner stops on success and on failure alike.
                swipeRefreshLayout?.isRefreshing = false
                listAdapter?.updateDataSet(it)
            }, {
                swipeRefreshLayout?.isRefreshing = false
                onError(it)
            })
    }

    /**
     * Takes the first guide entry whose channel equals the system name. Every row also receives
     * the total channel count.
     */
    private fun radioEntry(channel: ChannelData, now: List<ProgramEntry>, next: List<ProgramEntry>, count: Int) =
        RadioEntryView(now.firstOrNull { it.channel == channel.systemName },
            next.firstOrNull { it.channel == channel.systemName }, channel, channel.streaming, count)

    override fun onItemClick(view: View?, position: Int): Boolean {
        (listAdapter?.getItem(position) as? RadioEntryView)?.let {
            // Disabled rows do nothing. An enabled row streams its channel with the current
            // programme's EPG, which may be null.
            if (it.enabled) requestChannelStream(it.channel, it.entryNow?.epg)
        }
        // Returning false leaves the row unactivated in the adapter.
        return false
    }

    override fun onDestroyView() {
        // Disposing before super keeps a late result from reaching the destroyed list.
        loading?.dispose()
        super.onDestroyView()
    }
}
