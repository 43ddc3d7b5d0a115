/*
 * Shows a tabbed pager beside the player whose tabs follow the kind of stream being played. Once
 * the activity exists, the fragment gets an activity-scoped PlayerSiblingViewModel and zips the
 * current and previous stream content into pairs. On the main thread it pushes the channel and the
 * program or recording into the view model and picks the pages to show. The fragment fills the
 * pages list and hands it to the private PlayerPagerAdapter, which builds and caches one child
 * fragment per position and titles each tab from a localized label.
 */
package com.obteria.tvfellow.player

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRadio
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.PlayerSiblingFragmentAltBinding
import com.obteria.tvfellow.programoverview.ProgramEntryView
import com.obteria.tvfellow.recording.PlayerRecordingListFragment
import com.obteria.tvfellow.utils.BaseFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import javax.inject.Inject
import timber.log.Timber

/**
 * Hosts the pager and keeps the one stream subscription that drives it; injection in onCreate must
 * come before onActivityCreated reads programViewModelFactory.
 */
class PlayerSiblingFragment : BaseFragment() {

    private lateinit var binding: PlayerSiblingFragmentAltBinding
    private lateinit var playerSiblingViewModel: PlayerSiblingViewModel
    private lateinit var streamContentDisposable: Disposable

    /**
     * Series job id passed to the recordings page, -1 unless the current recording belongs to a
     * series.
     */
    private var jobId = -1
    /**
     * The same list instance is reused for every adapter; the adapter holds it only weakly, so
     * this field is what keeps it reachable.
     */
    private val pages = mutableListOf<PlayerPagerTypes>()

    @Inject
    lateinit var programViewModelFactory: MobileViewModelFactory

    var adapter: ListAdapter<ProgramEntryView>? = null

    val onProgramSelectionItemClicked = PublishSubject.create<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills programViewModelFactory, which the view model lookup in onActivityCreated depends
        // on.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.player_sibling_fragment_alt, container, false)

        // The tab layout takes its tabs and titles from whatever adapter the pager holds, so each
        // later adapter swap also rebuilds the tabs.
        binding.tabLayout.setupWithViewPager(binding.viewpager)
        binding.tabLayout.setSelectedTabIndicatorColor(Color.WHITE)

        binding.tabLayout.setTabTextColors(
            Color.WHITE,
            Color.WHITE
        )

        binding.tabLayout.setBackgroundColor(Color.TRANSPARENT)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the activity makes this the same view model instance that other fragments of
        // that activity get from the factory.
        playerSiblingViewModel = ViewModelProviders
            .of(
                requireActivity(),
                programViewModelFactory
            )
            .get(PlayerSiblingViewModel::class.java)

        binding.lifecycleOwner = this

        playerSiblingViewModel.channel.observe(viewLifecycleOwner, Observer {
            binding.coordinatorRootLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        })

        // Pair each new stream content with the previous one
            if (::streamContentDisposable.isInitialized) streamContentDisposable.dispose()
            // zip combines the two sources item by item in emission order, so a pair is emitted
            // only after each source has produced its next item.
            streamContentDisposable = Observable.zip(streamingManager.streamContentSubject, streamingManager.streamContentSubjectOldValue, object : BiFunction<StreamingContentType, StreamingContentType, Pair<StreamingContentType, StreamingContentType>> {
                override fun apply(t1: StreamingContentType, t2: StreamingContentType): Pair<StreamingContentType, StreamingContentType> {
                    return Pair(t1, t2)
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe({
                it.apply {
                    when(first) {
                        is StreamingContentTypeTv -> {
                            (first as StreamingContentTypeTv).run {
                                // postValue posts the change to the main thread, so observers such
                                // as the background handler above see it on a later pass, not
                                // during this call.
                                playerSiblingViewModel.channel.postValue(this.channel)
                                playerSiblingViewModel.programEntry.postValue(
                                    this.program
                                )
                                // TV passes only the channel id, while radio passes an extra false
                                // argument to the same lookup.
                                playerSiblingViewModel.findChannelSorter(this.channel.id)

                                Timber.e("adapter.count = ${binding.viewpager.adapter?.count}, pages = ${pages.size}")

                                // A TV-to-TV change keeps the current adapter and its cached page
                                // fragments. The two TV pages are rebuilt only when the previous
                                // content was radio or a recording, or when no pages are shown
                                // yet.
                                if ((second !is StreamingContentTypeTv) || (binding.viewpager.adapter?.count ?: 0) == 0 ) {

                                    pages.apply {
                                        clear()
                                        // Programme page first, channels second. Position 0 gets
                                        // ProgramsOfChannelFragment and position 1 gets
                                        // CurrentProgramFragment, with titles
                                        // txt_button_streaming_programme_v2 and
                                        // txt_streaming_channels.
                                        add(0, PlayerPagerTypes.PROGRAMS_OF_CHANNELS)
                                        add(1, PlayerPagerTypes.CHANNELS)
                                    }

                                    binding.viewpager.adapter = PlayerPagerAdapter(childFragmentManager, pages, requireContext())
                                }
                            }


                        }
                        is StreamingContentTypeRadio -> {
                            (first as StreamingContentTypeRadio).run {
                                playerSiblingViewModel.channel.postValue(
                                    this.channel
                                )
                                playerSiblingViewModel.programEntry.postValue(
                                    this.program
                                )
                                playerSiblingViewModel.findChannelSorter(this.channel.id, false)

                                // Radio always gets a fresh adapter with only the channels page,
                                // even when the previous content was also radio.
                                pages.apply {
                                    clear()
                                    add(PlayerPagerTypes.CHANNELS)
                                }

                                binding.viewpager.adapter = PlayerPagerAdapter(childFragmentManager, pages, requireContext())
                            }
                        }

                        is StreamingContentTypeRecording -> {
                            (first as StreamingContentTypeRecording).run {
                                // A recording may have no channel; the view model then keeps
                                // whatever channel it had before.
                                this.recording.channel?.let {
                                    playerSiblingViewModel.channel.postValue(
                                        it
                                    )
                                }
                                playerSiblingViewModel.programEntry.postValue(this.recording)

                                pages.clear()

                                // For example, a series episode with parentId 42 sets jobId to 42
                                // and shows SERIES_RECORDINGS. A standalone recording sets -1 and
                                // shows RECORDINGS.
                                jobId = if (this.recording.isPartOfSeriesRecording) {
                                    this.recording.parentId
                                } else -1

                                pages.add(
                                    if (this.recording.isPartOfSeriesRecording) {
                                        PlayerPagerTypes.SERIES_RECORDINGS

                                    } else {
                                        PlayerPagerTypes.RECORDINGS
                                    }
                                )

                                // A new adapter is set for every recording, so its cached
                                // fragments start empty and the series id is read again.
                                binding.viewpager.adapter =
                                    PlayerPagerAdapter(
                                        childFragmentManager,
                                        pages,
                                        requireContext(),
                                        jobId
                                    )
                            }

                        }
                    }
                }
            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The stream subscription is created in onActivityCreated, which releases any earlier
        // one; the last is released here, in onDestroy.
        streamContentDisposable.dispose()
    }

    enum class PlayerPagerTypes {
        CHANNELS,
        PROGRAMS_OF_CHANNELS,
        RECORDINGS,
        SERIES_RECORDINGS
    }

    private class PlayerPagerAdapter(fm: FragmentManager,
                                     pages: List<PlayerPagerTypes>,
                                     cont: Context,
                                     jobId: Int = -1
    ) : FragmentStatePagerAdapter(fm) {

        /**
         * Caches the fragment built for each position so repeated getItem calls for a position
         * return the same instance.
         */
        val fragments = SparseArray<Fragment>()

        /**
         * The list is shared with the fragment's pages field, so clearing and refilling that list
         * also changes what this adapter reports.
         */
        var pages = WeakReference(pages)

        private val context = WeakReference(cont)

        val jobId = WeakReference(jobId)

        /**
         * Plain copy of the constructor's jobId, used when building the series recordings page.
         */
        private val seriesJobId: Int = jobId

        override fun getItem(position: Int): Fragment {
            // Builds a page only on a cache miss. The kind of page comes from the type stored at
            // that position in the shared pages list.
            var fragment = fragments.get(position, null)
            if (fragment == null) {
                // When the list has been collected or holds nothing useful, no branch matches and
                // no fragment is created here.
                when (pages.get()?.get(position)) {
                    PlayerPagerTypes.CHANNELS -> fragment = CurrentProgramFragment()
                    PlayerPagerTypes.PROGRAMS_OF_CHANNELS -> fragment = ProgramsOfChannelFragment()
                    PlayerPagerTypes.RECORDINGS -> fragment = PlayerRecordingListFragment.newInstance(PlayerRecordingListFragment.Companion.TYPE.SINGLE)
                    // The job id given to the adapter is passed, -1 when none was given.
                    PlayerPagerTypes.SERIES_RECORDINGS -> fragment = PlayerRecordingListFragment.newInstance(PlayerRecordingListFragment.Companion.TYPE.SINGLE, seriesJobId)
                    else -> {}
                }
                fragments.put(position, fragment)
            }
            return fragment

        }

        /**
         * Returns null when the context is no longer reachable, and an empty string when the
         * position has no known page type.
         */
        override fun getPageTitle(position: Int): CharSequence? {

            return when (pages.get()?.get(position)) {
                PlayerPagerTypes.CHANNELS -> context.get()?.resources?.let {
                    getLabel(
                        it,
                        Label.txt_streaming_channels
                    )
                }
                PlayerPagerTypes.PROGRAMS_OF_CHANNELS -> context.get()?.resources?.let {
                    getLabel(it, Label.txt_button_streaming_programme_v2)
                }
                PlayerPagerTypes.RECORDINGS -> context.get()?.resources?.let {
                    getLabel(it, Label.txt_menu_recordings)
                }
                PlayerPagerTypes.SERIES_RECORDINGS -> context.get()?.resources?.let {
                    getLabel(it, Label.txt_menu_series_recordings)
                }
                else -> ""
            }
        }

        override fun getCount(): Int {
            // Zero pages once the weakly held list has been collected, which leaves the pager and
            // tabs empty.
            return pages.get()?.size ?: 0
        }

    }
}
