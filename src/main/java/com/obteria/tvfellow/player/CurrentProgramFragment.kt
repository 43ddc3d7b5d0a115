/*
 * Shows a list of current program entries, one per channel, next to the player, and keeps that
 * list fresh. Loading goes through the activity-scoped ProgramViewModel. The radio or TV variant
 * is chosen by streamingManager.isRadio, and the matching LiveData observer turns the
 * channel/entry pairs into PlayerProgramEntryView rows. Those rows replace the adapter contents,
 * and the list scrolls to the channel now playing. Reloads come from a once-a-minute timer (active
 * between onResume and onPause), swipe-to-refresh and the retry action. Tapping a row starts that
 * channel's stream unless it is already playing.
 */
package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.CurrentProgramFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class CurrentProgramFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var programViewModel: ProgramViewModel
    private lateinit var binding: CurrentProgramFragmentBinding

    private val compositeDisposable = CompositeDisposable()
    /**
     * The first tick comes 60 seconds after subscribing, then one every 60 seconds; nothing runs
     * until onResume subscribes.
     */
    private val timer: Observable<Long> = Observable.interval(60, 60, TimeUnit.SECONDS)
    /**
     * Kept apart from compositeDisposable so onPause can stop the timer, while compositeDisposable
     * is cleared only in onDestroy.
     */
    private var updateProgramDisposable: Disposable? = null

    private val TAG = this.javaClass.name
    /**
     * The last full row list built by either data callback.
     */
    private var originalList: List<PlayerProgramEntryView>? = null
    /**
     * Only the TV observer writes this, so radio loads never change the status overlay.
     */
    private var statusResource = MutableLiveData<Resource<*>?>()

    var adapter: ListAdapter<PlayerProgramEntryView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onActivityCreated, which uses viewModelFactory.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
                inflater,
                R.layout.current_program_fragment,
                container,
                false
        )

        // The overlay gets the shared status LiveData and this fragment, whose onTryAgainClicked
        // triggers a reload.
        binding.statusOverlay.setContent {
            ProgressLayout(statusResource, this, true)
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = ListAdapter(null, context)

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.separator, null))

        binding.programListRecyclerView.addItemDecoration(dividerItemDecoration)
        binding.programListRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.programListRecyclerView.adapter = adapter
        // Rows are swapped wholesale on every reload, so no item animations are played.
        binding.programListRecyclerView.itemAnimator = null
        binding.swipeRefreshLayout.setOnRefreshListener { loadData(isSwipeToRefresh = true) }

        // region == Init viewmodels ==

        programViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(ProgramViewModel::class.java)

        // Failures and loading states leave the current rows in place here. On SUCCESS the data is
        // asserted non-null.
        programViewModel.currentRadioProgramEntries.observe(viewLifecycleOwner, { contentData ->
            if (contentData?.status == Resource.Status.SUCCESS) {
                successfulDataCallbackRadio(contentData.data!!)
            }

            // The refresh spinner stops on every emission, whatever its status.
            binding.swipeRefreshLayout.isRefreshing = false
        })

        // Any non-success status, including null, empties the list while the overlay shows that
        // status.
        programViewModel.currentProgramEntries.observe(viewLifecycleOwner, { contentData ->
            statusResource.value = contentData

            if (contentData?.status == Resource.Status.SUCCESS) {
                contentData.data?.let {
                    successfulDataCallback(it)
                }
            } else {
                adapter?.clear()
            }

            binding.swipeRefreshLayout.isRefreshing = false
        })

        // endregion

        loadData()
    }

    /**
     * Every row carries the same StreamingContentType, plus the device type, which falls back to
     * MobileOtt when mainViewModel has none. The scroll target is the last row whose channel id
     * equals the playing radio channel's id. For example, a match on the third pair leaves count
     * at 3 and position at 2. With no match, position stays -1 and no scroll happens.
     */
    private fun successfulDataCallbackRadio(it: Pair<StreamingContentType, List<Pair<ChannelData, ProgramEntry>>>) {
        adapter?.clear()
        val data = mutableListOf<PlayerProgramEntryView>()
        val type = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

        it.second.forEach { pair ->
            data.add(PlayerProgramEntryView(pair.second, pair.first, type, it.first))
        }

        originalList = data

        adapter?.updateDataSet(data.toList(), false)
        adapter?.addListener(this)
        // The list can be pulled to refresh once it has data.
        binding.swipeRefreshLayout.isEnabled = true

        // scroll to actually playing channel
        var position = -1
        var count: Int = 0
        for (channel in it.second) {
            count += 1
            if ((it.first as? StreamingContentTypeRadio)?.channel?.id == channel.first.id) {
                position = count - 1
            }
        }

        if (position > -1) adapter?.recyclerView?.scrollToPosition(position)
    }

    /**
     * Works like the radio callback, except the playing channel must be a StreamingContentTypeTv.
     * The two clauses joined by || are identical, so a row matches only when both its id and its
     * internalId equal the playing TV channel's.
     */
    private fun successfulDataCallback(it: Pair<StreamingContentType, List<Pair<ChannelData, ProgramEntry>>>) {
        adapter?.clear()
        val data = mutableListOf<PlayerProgramEntryView>()
        val type = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

        it.second.forEach { pair ->
            data.add(PlayerProgramEntryView(pair.second, pair.first, type, it.first))
        }

        originalList = data

        adapter?.updateDataSet(data.toList(), false)
        adapter?.addListener(this)
        binding.swipeRefreshLayout.isEnabled = true

        // scroll to actually playing channel
        var position = -1
        var count: Int = 0
        for (channel in it.second) {
            count += 1
            if ((it.first as? StreamingContentTypeTv)?.channel?.id == channel.first.id &&
                    (it.first as? StreamingContentTypeTv)?.channel?.internalId == channel.first.internalId ||
                    (it.first as? StreamingContentTypeTv)?.channel?.id == channel.first.id &&
                    (it.first as? StreamingContentTypeTv)?.channel?.internalId == channel.first.internalId) {
                position = count - 1
            }
        }

        if (position > -1) adapter?.recyclerView?.scrollToPosition(position)
    }

    // region == FlexibleAdapter ==

    override fun onItemClick(view: View?, position: Int): Boolean {
        // Items of any other type are ignored.
        val epgProgramEntry = adapter?.getItem(position) as? PlayerProgramEntryView
        if (epgProgramEntry != null) {
            // A channel without an internalId counts as radio, so only the id decides whether it
            // is the same channel.
            val isRadio = epgProgramEntry.channel?.internalId == null
            val isSameChannel = playerViewModel.channel.value?.internalId == epgProgramEntry.channel?.internalId
            val currentEpg = playerViewModel.program.value?.startDate
            val epg = epgProgramEntry.entry?.epg?.startDate
            // Start dates are compared directly, so two null dates also count as the same program.
            val isSameEpg = currentEpg == epg

            // Ignore click on the item that is already playing
            if (isSameEpg && playerViewModel.channel.value?.id == epgProgramEntry.channel?.id && (isRadio || isSameChannel)) {
                // Tapping the entry that is already playing does nothing.
                return false
            }

            // Only channels flagged as streaming start playback. The parent PlayerSiblingFragment
            // is then notified with 0 after the stream request.
            if (epgProgramEntry.channel?.streaming == true) {
                requestChannelStream(epgProgramEntry.channel!!, epgProgramEntry.entry?.epg)
                (parentFragment as? PlayerSiblingFragment)?.onProgramSelectionItemClicked?.onNext(0)
            }

        }
        // The click is never consumed, whichever branch ran.
        return false
    }

    // endregion

    // region == ProgressLayout ==

    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        // Retries with a non-swipe load.
        loadData()
    }

    // endregion

    // region == Lifecycle ==

    override fun onResume() {
        super.onResume()
        val observable =
                timer
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
        // Ticks are handled on the main thread, and each one reloads the branch chosen by
        // streamingManager.isRadio.
        updateProgramDisposable = observable.subscribe { loadData() }
    }

    override fun onPause() {
        super.onPause()
        // Each onResume creates a fresh subscription, so after resuming the first timed reload
        // comes 60 seconds later.
        updateProgramDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the disposables gathered for the fragment's whole life.
        compositeDisposable.clear()
    }

    // endregion

    private fun loadData(isSwipeToRefresh: Boolean = false) {
        // Results come back only through the two LiveData observers set up in onActivityCreated.
        val isRadio = streamingManager.isRadio
        if (isRadio) {
            programViewModel.loadCurrentRadioPlayerProgram(isSwipeToRefresh)
        } else {
            programViewModel.loadCurrentPlayerProgram(isSwipeToRefresh = isSwipeToRefresh)
        }
    }
}
