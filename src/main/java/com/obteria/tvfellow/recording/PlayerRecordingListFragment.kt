/*
 * Lists recordings in a RecyclerView built in code and fed by the RecordingViewModel's
 * singleRecordings LiveData. onCreate injects the factory, then onViewCreated registers for
 * clicks, creates the view model, starts observing and calls loadData, which picks a series job or
 * all recordings from the arguments. Each successful result is mapped to Entry items, with the row
 * whose jobId matches the currently streamed recording marked. Tapping a row that is not playing
 * requests its stream and notifies the parent player fragment.
 */
package com.obteria.tvfellow.recording

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.player.PlayerSiblingFragment
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import javax.inject.Inject

/**
 * The player drawer's recordings tab while a recording plays: the recordings, or with a job id the
 * episodes of that series. A tap plays the recording and closes the drawer.
 */
class PlayerRecordingListFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    /**
     * Set by MobileApplication.graph in onCreate; onViewCreated needs it to build the view model,
     * so injection must come first.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var recordingViewModel: RecordingViewModel
    /**
     * Created once with the fragment; each RecyclerView made in onCreateView is handed this same
     * adapter, so its data survives view recreation.
     */
    private val adapter = ListAdapter<Entry>(null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    /**
     * No layout is inflated: the whole view is a bare RecyclerView with a vertical linear layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because inside apply a bare adapter would name the
            // RecyclerView's own property, assigning it to itself.
            adapter = this@PlayerRecordingListFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment so taps on rows arrive in onItemClick.
        adapter.addListener(this)
        // Scoped to this fragment, not the activity, so the loaded list is not shared with other
        // screens.
        recordingViewModel = ViewModelProvider(this, viewModelFactory)[RecordingViewModel::class.java]
        // Tied to viewLifecycleOwner so updates stop with the view; only SUCCESS results replace
        // the list, and any other status leaves the previous rows on screen.
        recordingViewModel.singleRecordings.observe(viewLifecycleOwner) { resource ->
            if (resource?.status == Resource.Status.SUCCESS) {
                // Null when nothing or something other than a recording streams; comparing a jobId
                // with null is then false, so no row is marked.
                val playing = (streamingManager.streamContentSubject.value as? StreamingContentTypeRecording)?.recording
                // Only the first part of each data pair is used; null data gives an empty list,
                // and the false argument makes FlexibleAdapter skip animations.
                adapter.updateDataSet(resource.data.orEmpty().map { Entry(it.first, it.first.jobId == playing?.jobId) }, false)
            }
        }
        loadData()
    }

    private fun loadData() {
        // Missing arguments or key give -1, which means all recordings; e.g. jobId 12 loads the
        // episodes of series job 12.
        val jobId = arguments?.getInt(JOB_ID_KEY, -1) ?: -1
        if (jobId != -1) recordingViewModel.loadSeriesJob(jobId) else recordingViewModel.loadRecordings()
    }

    /**
     * A retry repeats the same load, chosen again from the arguments.
     */
    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        loadData()
    }

    /**
     * Always returns false, so a tap never leaves the row activated in the adapter.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        // Positions holding anything other than an Entry are ignored.
        val entry = adapter.getItem(position) as? Entry ?: return false
        // Tapping the row already playing does nothing, so its stream is not restarted.
        if (!entry.isPlaying) {
            // The parent is only notified, by emitting 0, when it is a PlayerSiblingFragment;
            // otherwise only the stream request happens.
            requestRecordingStream(entry.recording)
            (parentFragment as? PlayerSiblingFragment)?.onProgramSelectionItemClicked?.onNext(0)
        }
        return false
    }

    /** One recording: its title, and its date and time; the playing one is marked. */
    class Entry(val recording: Recording, val isPlaying: Boolean) : AbstractFlexibleItem<Entry.ViewHolder>() {
        /**
         * Two entries are equal when their jobIds match, whatever isPlaying says; hashCode uses
         * the same jobId to stay consistent with it.
         */
        override fun equals(other: Any?) = other is Entry && other.recording.jobId == recording.jobId
        override fun hashCode() = recording.jobId
        override fun getLayoutRes() = R.layout.player_drawer_entry_item
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) = ViewHolder(view, adapter)
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
            holder.title.text = recording.name ?: ""
            // Channel name, two spaces, then start and end times; a null channel name leaves the
            // line starting with the spaces.
            holder.line.text = "${recording.chName ?: ""}  ${recording.getStartTimeFormatted()} - ${recording.getEndTimeFormatted()}"
            // The playing row gets white at alpha 0x66; other rows are set transparent so a
            // recycled holder loses an old mark.
            holder.itemView.setBackgroundColor(if (isPlaying) android.graphics.Color.argb(0x66, 0xFF, 0xFF, 0xFF) else android.graphics.Color.TRANSPARENT)
        }

        class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
            val title: TextView = view.findViewById(R.id.playerDrawerEntryTitle)
            val line: TextView = view.findViewById(R.id.playerDrawerEntryLine)
        }
    }

    /**
     * Argument keys written by newInstance; loadData reads JOB_ID_KEY back.
     */
    companion object {
        private const val RECORDING_TYPE_KEY = "recording_type_key"
        private const val JOB_ID_KEY = "job_id_key"

        /** Recordings of [type]; with [jobId] the episodes of that series job. */
        fun newInstance(type: TYPE, jobId: Int = -1) = PlayerRecordingListFragment().apply {
            arguments = Bundle().apply {
                putInt(RECORDING_TYPE_KEY, type.ordinal)
                putInt(JOB_ID_KEY, jobId)
            }
        }

        /**
         * The only constant, SINGLE, has ordinal 0, which is what newInstance stores.
         */
        enum class TYPE { SINGLE }
    }
}
