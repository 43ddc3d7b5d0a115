/*
 * Shows the FSK levels from an activity-scoped ParentalControlViewModel as choice rows and sends a
 * tap on an unchosen level back to that view model. Three LiveData feed the screen: the level
 * list, the settings (for the toolbar subtitle) and the save feedback (for an error snackbar). The
 * adapter must exist before the observers are registered, and loadAllParentalControlSettings runs
 * last so that every emission it causes reaches a registered observer.
 */
package com.obteria.tvfellow.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.FskLevel
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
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
 * The parental control settings, reached from SettingsFragment behind the parental PIN: the FSK
 * levels to pick from (the chosen one checked; "off" turns parental control off) and, under the
 * title, how many wrong PINs lock the input for how long.
 */
class SettingsParentalControlFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {

    /**
     * Filled by MobileApplication.graph in onCreate, which runs before onViewCreated reads it.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var parentalControlViewModel: ParentalControlViewModel
    private lateinit var binding: SettingsParentalControlFragmentBinding
    /**
     * Stays null until onViewCreated, so the observers and click handler reach it through safe
     * calls.
     */
    private var listAdapter: ListAdapter<SettingChoiceEntryView<FskLevel>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is not attached to container here; the fragment returns it as its
        // root.
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_parental_control_fragment, container, false)
        // Puts a 2-unit gap between the level rows.
        binding.list.addItemDecoration(FlexibleItemDecoration(requireContext()).withOffset(2))
        binding.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.title = getLabel(Label.txt_menu_parentalcontrol)
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.root.setBackgroundColor(ColorManager.windowBackground(true))

        // Starts empty (null items); the first FSK level emission fills it.
        listAdapter = ListAdapter(null, this, context)
        binding.list.adapter = listAdapter

        // Scoped to the activity, not the fragment, so any fragment of the same activity that asks
        // for ParentalControlViewModel gets this instance and its loaded data.
        parentalControlViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(ParentalControlViewModel::class.java)
        // Each emission replaces the whole list; a level with a null name gets an empty title, and
        // its selected flag sets the radio check.
        parentalControlViewModel.getFskLevels().observe(viewLifecycleOwner, Observer { levels ->
            listAdapter?.updateDataSet(levels.map { SettingChoiceEntryView(it, it.name ?: "", it.selected) })
        })
        // A resource without data is ignored, and the subtitle is only set when both numbers are
        // present. For pinLockedDur 10 and maxUnlockTries 3, the label receives "10" and then "3".
        parentalControlViewModel.getParentalControlObject().observe(viewLifecycleOwner, Observer { resource ->
            val settings = resource.data ?: return@Observer
            if (settings.maxUnlockTries != null && settings.pinLockedDur != null) {
                binding.toolbar.subtitle = getLabel(Label.txt_pinunlock_disabled_message_long_minutes,
                        settings.pinLockedDur.toString(), settings.maxUnlockTries.toString())
            }
        })
        // Only the first element of the pair is used; only an ERROR status gives feedback, and
        // success relies on the reload.
        parentalControlViewModel.getFskLevelFeedback().observe(viewLifecycleOwner, Observer { (result, _) ->
            if (result.status == Resource.Status.ERROR) {
                Snackbar.make(binding.root, getLabel(Label.txt_saving_failed), Snackbar.LENGTH_SHORT).show()
            }
        })
        // Called after all three observers are registered.
        parentalControlViewModel.loadAllParentalControlSettings()
    }

    /**
     * The row's check changes only when the reloaded level list arrives, not when it is tapped.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        @Suppress("UNCHECKED_CAST")
        val item = listAdapter?.getItem(position) as? SettingChoiceEntryView<FskLevel> ?: return false
        // The FSK levels and the parental control settings are reloaded once the server has taken it.
        if (!item.selected) parentalControlViewModel.setFskLevel(item.value)
        return false
    }
}
