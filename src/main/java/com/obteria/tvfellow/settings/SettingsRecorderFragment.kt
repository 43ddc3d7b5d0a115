/*
 * Edits the lead and trail minutes of recordings with two NumberPickers backed by a
 * fragment-scoped SettingsViewModel. The pickers stay disabled until prePostFix delivers the
 * stored values. After that, each picker move asks the view model whether the values differ and
 * shows or hides the save button. The save button sends the picker values. A successful save
 * writes those values back into prePostFix, which runs its observer again and re-evaluates the
 * button against the new stored values.
 */
package com.obteria.tvfellow.settings

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.settings.PrePostFix
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.SettingsRecorderFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import javax.inject.Inject

/**
 * The recorder settings (SettingsFragment's "general" item): how many minutes a recording starts
 * before and ends after its programme. The save button shows while the pickers differ from the
 * stored values.
 */
class SettingsRecorderFragment : BaseFragment() {

    /**
     * Injected in onCreate; it must be set before onViewCreated builds the view model.
     */
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var binding: SettingsRecorderFragmentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_recorder_fragment, container, false)
        binding.prefixLabel.setText(R.string.settings_recorder_prefix)
        binding.postfixLabel.setText(R.string.settings_recorder_postfix)
        // Both pickers offer 0..MAX_MINUTES and start disabled, so nothing can be edited before
        // the stored values are known.
        listOf(binding.prefixPicker, binding.postfixPicker).forEach {
            it.minValue = 0
            it.maxValue = MAX_MINUTES
            it.isEnabled = false
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.title = getLabel(Label.txt_menu_general)
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.prefixLabel.setTextColor(ColorManager.windowBackgroundText())
        binding.postfixLabel.setTextColor(ColorManager.windowBackgroundText())

        // The check icon is tinted with the accent text colour and the button with the accent
        // colour, so the button follows ColorManager's theme.
        val fabDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.done__24dp)
        fabDrawable?.setColorFilter(ColorManager.accentText(), PorterDuff.Mode.SRC_IN)
        binding.fab.setImageDrawable(fabDrawable)
        binding.fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())

        // Scoped to this fragment, so the stored values are loaded again each time the screen is
        // created.
        settingsViewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)
        // A null prefix or postfix shows as 0. The save button is re-checked because the pickers
        // now match whatever was stored.
        settingsViewModel.prePostFix.observe(viewLifecycleOwner, Observer {
            binding.prefixPicker.value = it.prefix ?: 0
            binding.postfixPicker.value = it.postfix ?: 0
            binding.prefixPicker.isEnabled = true
            binding.postfixPicker.isEnabled = true
            updateSaveButton()
        })
        settingsViewModel.prePostFixSaving.observe(viewLifecycleOwner, Observer {
            // Both the resource status and the response must be successful; any other result,
            // including a SUCCESS whose response is not successful, shows the failure snackbar and
            // leaves prePostFix unchanged.
            if (it.status == Resource.Status.SUCCESS && it.data?.isSuccessful == true) {
                // The values now stored on the server are the ones the pickers show.
                settingsViewModel.prePostFix.value = PrePostFix(binding.prefixPicker.value, binding.postfixPicker.value)
            } else {
                // The pickers keep the unsaved values, so the save button stays visible and the
                // save can be tried again.
                Snackbar.make(binding.coordinatorRootLayout, getLabel(Label.txt_saving_failed), Snackbar.LENGTH_SHORT).show()
            }
        })
        // Every move of either picker re-checks the save button.
        binding.prefixPicker.setOnValueChangedListener { _, _, _ -> updateSaveButton() }
        binding.postfixPicker.setOnValueChangedListener { _, _, _ -> updateSaveButton() }
        // The button stays visible after this tap until a successful save updates prePostFix.
        binding.fab.setOnClickListener {
            settingsViewModel.storeCommonSettings(binding.prefixPicker.value, binding.postfixPicker.value)
        }
    }

    /**
     * Before the stored values arrive, prePostFix is null, so the button stays hidden whatever the
     * pickers show.
     */
    private fun updateSaveButton() {
        val changed = settingsViewModel.prePostFix.value != null &&
                settingsViewModel.checkChangedPrePostfixValues(binding.prefixPicker.value, binding.postfixPicker.value)
        if (changed) binding.fab.show() else binding.fab.hide()
    }

    /**
     * MAX_MINUTES is the maxValue of both pickers.
     */
    companion object {
        /** The largest lead or trail time the pickers offer, in minutes. */
        const val MAX_MINUTES = 60
    }
}
