/*
 * Drives a search screen: each edit in the search field is posted to the search view model's query
 * LiveData, and that LiveData's observer either copies the query back into the field or, once
 * field and query agree, starts the search. Results arrive through epgEntries and are shown in a
 * grid under one sticky header, while an empty or newly focused field reloads the search history,
 * which is shown with a footer for clearing it. All list taps come back to this fragment. A
 * program opens its detail screen or its context menu, a history row searches again or is deleted,
 * and the footer clears the history. The view models are created in onActivityCreated, and the
 * text watcher and click handlers read them.
 */
package com.obteria.tvfellow.search

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.inputmethodservice.InputMethodService
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.infrastructure.SearchService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.SearchFragmentBinding
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramEntryView
import com.obteria.tvfellow.ui_extension.ProgramContextActionDialog
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import javax.inject.Inject
import timber.log.Timber

class SearchFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener,
    FlexibleAdapter.OnItemLongClickListener {

    private lateinit var binding: SearchFragmentBinding

    /**
     * Created in onActivityCreated and shared by history rows and search results; every load of
     * either kind clears it first, so only one kind is shown at a time.
     */
    var listAdapter: ListAdapter<AbstractFlexibleItem<*>>? = null
    /**
     * Returns false so the touch is not consumed and the list still scrolls after the keyboard is
     * hidden.
     */
    private val hideKeyBoard = View.OnTouchListener { _, _ ->
        Util.hideKeyBoard(activity)
        false
    }

    /**
     * Used only for the activity-scoped SharedProgramViewModel; viewModelFactory below builds the
     * fragment-scoped SearchViewModel.
     */
    @Inject
    lateinit var programViewModelFactory: MobileViewModelFactory
    lateinit var searchViewModel: SearchViewModel
    lateinit var sharedProgramViewModel: SharedProgramViewModel

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * Rebuilt from scratch on each successful history emission.
     */
    private var searchHistoryItems = ArrayList<SearchHistoryItemView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs here so both factories are set before onActivityCreated uses them.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.search_fragment, container, false)


        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(value: Editable?) {
                // onTextChanged has already posted the same text with true; postValue keeps only
                // the last value posted before the main thread runs, so the observer normally
                // receives this false pair.
                searchViewModel.searchQuery.postValue(Pair(value.toString(), false))
                // An emptied field swaps the list back to history and hides the stale error and
                // the clear button.
                if (value.toString().isEmpty()) {
                    showSearchHints()
                    binding.errorTextMsg.visibility = View.INVISIBLE
                    binding.searchClearButton.visibility = View.GONE
                } else {
                    binding.searchClearButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                value: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(value: CharSequence?, start: Int, before: Int, count: Int) {
                searchViewModel.searchQuery.postValue(Pair(value.toString(), true))

            }
        })


        // Gaining focus reloads history, and the history observer then replaces whatever the list
        // held.
        binding.editTextSearch.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showSearchHints()
            }
        }

        binding.searchClearButton.setOnClickListener {
            // Setting empty text fires afterTextChanged, which posts the empty query, reloads
            // history and hides this button.
            binding.editTextSearch.setText("", TextView.BufferType.EDITABLE)
            binding.errorTextMsg.visibility = View.INVISIBLE
        }
        // Covers text already present when the view is built, since the watcher fires only on
        // later changes.
        binding.searchClearButton.visibility =
            if (binding.editTextSearch.text.toString().isEmpty()) View.GONE else View.VISIBLE
        binding.editTextSearch.hint = getLabel(Label.txt_enter_search_phrase)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = resources.getLabel(Label.txt_menu_search)
        initSupportActionBar(toolbar)

        binding.programListRecyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Checks for real movement because RecyclerView can also report a zero scroll
                // after layout changes.
                if (dx != 0 || dy != 0) Util.hideKeyBoard(activity)
            }
        })

        // Scoped to the activity so the pair posted in onItemClick is still held after this
        // fragment is replaced.
        sharedProgramViewModel = ViewModelProvider(requireActivity(), programViewModelFactory).get(
            SharedProgramViewModel::class.java
        )

        searchViewModel = ViewModelProvider(this, viewModelFactory).get(
            SearchViewModel::class.java
        )


        val isTablet = resources.getBoolean(R.bool.isTablet)
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example: a phone in portrait gets 1 column, a tablet in landscape gets 3.
        val spanCount = if (isLandscape) {
            if (isTablet) 3 else 2
        } else {
            if (isTablet) 2 else 1
        }



        listAdapter = ListAdapter(null, context)

        val layoutManager = GridLayoutManager(context, spanCount).apply {
            // Header rows take the full row width: with spanCount 3 a header uses 3 spans and each
            // entry uses 1.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(pos: Int): Int {
                    if (listAdapter?.getItemViewType(pos) == R.layout.header_title_item) {
                        return spanCount
                    }
                    if (listAdapter?.getItemViewType(pos) == R.layout.setting_header_item) {
                        return spanCount
                    }
                    return 1
                }
            }
        }

        binding.programListRecyclerView.also {
            it.setOnTouchListener(hideKeyBoard)
            it.layoutManager = layoutManager
            it.adapter = listAdapter
            listAdapter?.addListener(this)
        }


        // Only SUCCESS is handled. The whole adapter, search results included, is replaced by
        // history rows, and the footer is added only when there is at least one row.
        searchViewModel.searchHistory.observe(viewLifecycleOwner, { resource ->
            if (resource?.status == Resource.Status.SUCCESS) {
                listAdapter?.clear()
                searchHistoryItems.clear()
                resource.data?.forEach {
                    searchHistoryItems.add(SearchHistoryItemView(SearchService.HistoryItem(it)))
                }
                listAdapter?.addItems(0, searchHistoryItems.toList())
                listAdapter?.addListener(this)

                if (searchHistoryItems.size > 0)
                    listAdapter?.addScrollableFooter(SearchHistoryFooter())
            }
        })


        // Loop example: tapping history "news" posts ("news", false) while the field is empty, so
        // setText runs. The watcher posts again, the field and query now match, and search("news",
        // false) runs. An empty query never starts a search.
        searchViewModel.searchQuery.observe(viewLifecycleOwner, { searchQuery ->
            val editTextQuery = binding.editTextSearch.text.toString()
            val query = searchQuery?.first ?: ""

            if (editTextQuery != query) {
                binding.editTextSearch.setText(query, TextView.BufferType.EDITABLE)
            } else if (searchQuery != null && searchQuery.first.isNotEmpty()) {
                searchViewModel.search(searchQuery.first, searchQuery.second)
            }
        })

        searchViewModel.epgEntries.observe(viewLifecycleOwner, { resource ->
            when (resource?.status) {
                Resource.Status.ERROR -> onError(resource)
                // SUCCESS assumes data is non-null; a null would throw here.
                Resource.Status.SUCCESS -> successfulDataCallback(resource.data!!)
                // LOADING and a null status are only logged, so the list keeps its current
                // content.
                Resource.Status.LOADING -> Timber.e("Resource.Status.LOADING")
                null -> Timber.e("searchViewModel.epgEntries.observe = error null")
            }
        })
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.toolbar.setBackgroundColor(ColorManager.primary())


        binding.editTextSearch.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
        binding.editTextSearch.setTextColor(ColorManager.primaryText())
        binding.editTextSearch.setHintTextColor(ColorManager.primaryText())
        binding.editTextSearch.highlightColor = ColorManager.accent()
        binding.errorTextMsg.setTextColor(ColorManager.windowBackgroundText())

        // Loads history on start, so the empty field first shows past searches.
        searchViewModel.getSearchHistory()
    }

    /**
     * A service error is shown inline only while the field has text, and the message falls back to
     * the error code. Any other case goes to the throwable overload.
     */
    private fun onError(errorResource: Resource<*>) {

        errorResource.serviceError?.let {
            if (binding.editTextSearch.text.toString().isNotEmpty()) {
                val msg = it.message ?: "Error: ${it.code}"
                listAdapter?.clear()
                binding.errorTextMsg.visibility = View.VISIBLE
                binding.errorTextMsg.text = msg
                return
            }
        }

        onError(errorResource.throwable)
    }

    private fun successfulDataCallback(result: List<Pair<ChannelData, ProgramEntry>>) {
        binding.errorTextMsg.visibility = View.INVISIBLE
        listAdapter?.clear()

        // Counted right after clear(), so with no headers left the id becomes "H1".
        val nextSectionID = listAdapter?.let {
            1 + it.getItemCountOfTypes(R.layout.header_title_item)
        }
        // One header is shared by all results, and its label carries the count, for example "12"
        // for twelve results.
        val headerItem =
            HeaderItem(
                "H$nextSectionID",
                getLabel(Label.txt_x_results, "${result.size}"),
                R.layout.header_title_item
            )
        val records = ArrayList<ProgramEntryView>()
        for ((channel, entry) in result) {
            records.add(
                ProgramEntryView(
                    entry,
                    channel,
                    headerItem,
                    isSearchEntry = true,
                    isLive = true,
                    isShownFefa = true
                )
            )
         }
        listAdapter?.addItems(0, records.toList())
        listAdapter?.addListener(this)
        // Makes the header sticky and visible from the start; setUnlinkAllItemsOnRemoveHeaders is
        // also switched on.
        listAdapter?.setUnlinkAllItemsOnRemoveHeaders(true)
            ?.setDisplayHeadersAtStartUp(true)
            ?.setStickyHeaders(true)
            ?.setDisplayHeadersAtStartUp(true)
            ?.showAllHeaders()
    }


    /**
     * A long press opens the same menu as the entry's context button.
     */
    override fun onItemLongClick(position: Int) {

        val item = listAdapter?.getItem(position)
        if (item is ProgramEntryView) {
            showBottomContextMenu(item.channel, item.entry)
        }
    }


    /**
     * Returns false for every item.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val item = listAdapter?.getItem(position)

        if (item is ProgramEntryView) {

            if (view?.id == R.id.program_overview_context_button) {
                showBottomContextMenu(item.channel, item.entry)
            } else {
                val sharedData = sharedProgramViewModel.sharedData
                sharedData.postValue(Pair(item.entry, item.channel))
                replaceCurrentFragment(ProgramDetailFragment(), true, null)
            }
        } else if (item is SearchHistoryItemView) {
            if (view?.id == R.id.deleteButton) {
                // A row without a value asks for deletion of an empty string.
                searchViewModel.deleteItemFromSearchHistory(item.historyItem?.value ?: "")
            } else {
                Util.hideKeyBoard(activity)
                // Posting the value makes the query observer fill the field, and the search then
                // runs through the loop described at the observer.
                searchViewModel.searchQuery.postValue(Pair(item.historyItem?.value!!, false))
            }
        } else if (item is SearchHistoryFooter) {
            // The footer clears the whole history, not a single entry.
            searchViewModel.deleteSearchHistory()
        }


        return false
    }

    private fun showSearchHints() {
        searchViewModel.getSearchHistory()
    }

    private fun showBottomContextMenu(channelData: ChannelData?, programEntry: ProgramEntry?) {
        val context = requireContext()
        // Prefers the program now running on the channel and falls back to the entry's own epg
        // when none is found.
        val programNow = (playerViewModel.getProgramNow(channelData) ?: programEntry?.epg)

        // Uses MobileOtt while no emission device type has been set.
        val deviceType = mainViewModel.emissionDeviceType.value ?: DeviceType.MobileOtt

        val menu = ProgramContextActionDialog(
            context,
            programEntry = programEntry,
            channel = channelData,
            epg = programNow,
            type = deviceType
        )
        // The listener gets the menu and this fragment so it can handle the chosen action from
        // here.
        menu.setOnclickListener(
            ContextMenuClickListener(
                programEntry, menu, channel = channelData, view = this
            )
        )
        menu.show()
    }
}
