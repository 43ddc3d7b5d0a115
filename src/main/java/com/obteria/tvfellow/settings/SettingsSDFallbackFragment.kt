/*
 * Lists every SDFallbackValue as a choice row and checks the one stored in PrefManager's provider
 * parameters. A tap sends the value to a fragment-scoped SettingsViewModel. The list is then
 * rebuilt at once with the tapped value checked, so the check reflects the tap and not a confirmed
 * save. It inflates the parental-control layout and uses its binding.
 */
package com.obteria.tvfellow.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.SettingsParentalControlFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import javax.inject.Inject

/**
 * The SD fallback setting: whether a stream falls back to the SD channel by itself (YES) or asks
 * first (ASK). Like the mobile quality page it reuses the settings list layout.
 */
class SettingsSDFallbackFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var settingsViewModel: SettingsViewModel
    /**
     * Typed as the parental-control binding because that is the layout inflated in onCreateView.
     */
    private lateinit var binding: SettingsParentalControlFragmentBinding
    private var listAdapter: ListAdapter<SettingChoiceEntryView<SDFallbackValue>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_parental_control_fragment, container, false)
        binding.list.addItemDecoration(FlexibleItemDecoration(requireContext()).withOffset(2))
        binding.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.title = getLabel(Label.txt_setting_sd_fallback_displayname)
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.root.setBackgroundColor(ColorManager.windowBackground(true))
        // Fragment-scoped; it is only used here to send the chosen value.
        settingsViewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)

        // If the provider parameters or their sdFallbackValue are null, no row is checked.
        listAdapter = ListAdapter(items(PrefManager.getInstance(requireContext()).providerParams?.sdFallbackValue), this, context)
        binding.list.adapter = listAdapter
    }

    /**
     * Builds one row per enum constant, in declaration order. The when is an expression over the
     * enum, so it must cover every constant and a new constant needs a title here before this
     * compiles. With selected YES, ASK comes out unchecked and YES checked.
     */
    private fun items(selected: SDFallbackValue?) = SDFallbackValue.values().map {
        val title = when (it) {
            SDFallbackValue.ASK -> getLabel(Label.txt_setting_sd_fallback_value_ask)
            SDFallbackValue.YES -> getLabel(Label.txt_yes)
        }
        SettingChoiceEntryView(it, title, it == selected)
    }

    /**
     * Unlike the parental-control page, a tap on the row that is already checked sends its value
     * again.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        @Suppress("UNCHECKED_CAST")
        val item = listAdapter?.getItem(position) as? SettingChoiceEntryView<SDFallbackValue> ?: return false
        // The view model stores the value in the provider parameters once the server has taken it.
        settingsViewModel.setSDFallback(item.value)
        // Redrawn from the tapped value, not reread from PrefManager, so the check moves even
        // before the view model has stored anything.
        listAdapter?.updateDataSet(items(item.value))
        return false
    }
}
