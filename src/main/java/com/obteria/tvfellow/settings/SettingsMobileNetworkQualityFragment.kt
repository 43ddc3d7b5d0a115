/*
 * Shows the streaming qualities HIGH, MEDIUM and LOW as a selectable list and stores the one the
 * user picks for mobile networks. The injected factory supplies the SettingsViewModel once the
 * view exists. After the activity is created, the list is built from the quality saved in
 * PrefManager, with a description footer below the rows. A click writes the chosen quality to
 * PrefManager, rebuilds the rows so only it is marked selected, then passes it to the view model.
 */
package com.obteria.tvfellow.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.SettingsParentalControlFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import javax.inject.Inject

class SettingsMobileNetworkQualityFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    val TAG = SettingsMobileNetworkQualityFragment::class.java.name

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var settingsViewModel: SettingsViewModel

    private lateinit var binding: SettingsParentalControlFragmentBinding
    private var listAdapter: ListAdapter<eu.davidea.flexibleadapter.items.IFlexible<*>>? = null

    /**
     * Fixed row order; both setUpList and updateList map over it, so rows always appear as HIGH,
     * MEDIUM, LOW.
     */
    private val qualityList = listOf(StreamingSettingQuality.HIGH, StreamingSettingQuality.MEDIUM, StreamingSettingQuality.LOW)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run here, before onViewCreated reads viewModelFactory.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is assigned here, and onActivityCreated and the list methods depend on it.
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_parental_control_fragment, container, false)
        binding.list.addItemDecoration(FlexibleItemDecoration(context!!).withOffset(2))
        binding.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSupportActionBar(this.view?.findViewById<Toolbar>(R.id.toolbar))

        settingsViewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.toolbar.title = getLabel(Label.txt_setting_streaming_quality_caption)

        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()

        // Builds the list from the stored quality, so the saved choice shows as selected when the
        // screen opens.
        setUpList(PrefManager.getInstance(requireContext()).getMobileNetworkQuality())
    }

    private fun setUpList(selected: StreamingSettingQuality) {
        // Rows are matched by value rather than identity; with MEDIUM stored, the rows become
        // (HIGH, false), (MEDIUM, true), (LOW, false).
        val listData: List<StreamingSettingQualityEntryView> = qualityList.map { quality ->
            StreamingSettingQualityEntryView(quality, selected.value == quality.value)
        }

        // The adapter is created only here; updateList just swaps the data on it, so updateList
        // does nothing before this has run.
        listAdapter = ListAdapter(listData, this, context)
        listAdapter?.addScrollableFooter(MobileQualityDescriptionFooter())
        listAdapter?.showAllHeaders()
        binding.list.adapter = listAdapter
    }

    private fun updateList(selected: StreamingSettingQuality) {
        val listData: List<StreamingSettingQualityEntryView> = qualityList.map { quality ->
            StreamingSettingQualityEntryView(quality, selected.value == quality.value)
        }

        listAdapter?.updateDataSet(listData)
    }


    override fun onItemClick(view: View?, position: Int): Boolean {
        // The cast gives null for a position that is not a quality row, such as the footer, and
        // the click is then ignored.
        val item = listAdapter?.getItem(position) as? StreamingSettingQualityEntryView
        item?.let {
            // Saves first, then redraws, then informs the view model, so the stored preference and
            // the shown selection already agree when the view model is told.
            PrefManager.getInstance(context!!).setMobileNetworkQuality(it.streamingSettingQuality)
            updateList(it.streamingSettingQuality)
            settingsViewModel.changeMobileNetworkQuality(it.streamingSettingQuality)
        }

        // Returning false tells FlexibleAdapter not to activate the clicked row; the selection is
        // shown through the rebuilt rows instead.
        return false
    }
}
