/*
 * Shows the settings screen as one flat list built from ordered groups of items, and sends each
 * row tap to a screen, dialog, switch or action. onCreate fixes the group order, and onCreateView
 * seeds item values and visibility flags from PrefManager. onActivityCreated connects the
 * ViewModels; their LiveData observers change item and group fields, then emit itemsChangedEvent.
 * A 500 ms debounced subscriber on that event calls setupItemsAndView, which rebuilds the adapter
 * contents from the groups. Switch rows report back through onSwitchChanged, which writes the new
 * value to PrefManager; binding must be inflated in onCreateView before onActivityCreated or
 * onCreateOptionsMenu use it.
 */
package com.obteria.tvfellow.settings

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.artitk.licensefragment.model.License
import com.artitk.licensefragment.model.LicenseType
import com.artitk.licensefragment.support.v4.ScrollViewLicenseFragment
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.provider.SDFallbackValue
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.databinding.ReplayActivationBinding
import com.obteria.tvfellow.databinding.SettingsFragmentBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.messages.MessagesFragment
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.ui_extension.PinCodeDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.BaseInterface
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * The fragment is both the adapter's click listener and the SettingsListener that switch items
 * hold, so row taps and switch changes both come back here.
 */
class SettingsFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener, SettingsListener {

    /**
     * Used only as the log tag for errors raised by the debounced rebuild stream.
     */
    val TAG = SettingsFragment::class.java.name!!
    private lateinit var settingsViewModel: SettingsViewModel
    private lateinit var messagesViewModel: MessagesViewModel
    private lateinit var channelDataViewModel: ChannelDataViewModel
    /**
     * Filled by MobileApplication.graph.inject in onCreate; onActivityCreated needs it to build
     * all three ViewModels.
     */
    @Inject lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var binding: SettingsFragmentBinding
    /**
     * Null until onActivityCreated creates it; setupItemsAndView reaches it only through safe
     * calls.
     */
    var listAdapter: ListAdapter<SettingEntryView>? = null
    /**
     * Latest value from replayActivationData, kept so the replay dialog can bind it, pick its date
     * label and decide when confirm is allowed.
     */
    private var rights: Rights? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Naming the lazy groups here creates every group and item at once; the beta item calls
        // getString, which works because the fragment is attached during onCreate.
        MobileApplication.graph.inject(this)
        //The order of the groups manages the display order of the settings
        groups = mutableListOf(
                infoGroup,
                safetyGroup,
                channelGroup,
                streamingGroup,
                replayActivationGroup,
                imprintGroup,
                cacheGroup,
                betaGroup
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is never called and the logout action never appears.
        setHasOptionsMenu(true)
        if (showFontTest) {
            return inflater.inflate(R.layout.test_layout, container, false)
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.settings_fragment, container, false)
        // The refresh spinner is turned off only in setupItemsAndView, so it stays on until some
        // observer emits after the reload and the debounced rebuild runs.
        binding.swipeRefreshLayout.setOnRefreshListener { this.settingsViewModel.loadSettings () }
        // These reads set starting values before the first rebuild; touching the lazy items here
        // also creates them if onCreate had not.
        betaGroup.isActive = PrefManager.getInstance(requireContext()).isBetaMenuEnabled
        useMobileNetworkItem.value = PrefManager.getInstance(requireContext()).isMobileNetworkEnabled
        // The quality row is enabled exactly when mobile streaming is on; onSwitchChanged keeps
        // the two in step afterwards.
        mobileNetworkBitrate.isEnabled = PrefManager.getInstance(requireContext()).isMobileNetworkEnabled
        videoAnalyticsItem.value = PrefManager.getInstance(requireContext()).showVideoAnalytics()
        pipModeItem.value = PrefManager.getInstance(requireContext()).isPictureInPictureModeEnabled
        val quality = PrefManager.getInstance(requireContext()).mobileNetworkQuality
        // The when has no else, so it covers every StreamingSettingQuality value; for example,
        // MEDIUM shows the "standard" quality label.
        mobileNetworkBitrate.value = when(quality) {
            StreamingSettingQuality.LOW -> getLabel(Label.txt_setting_streaming_quality_low)
            StreamingSettingQuality.MEDIUM -> getLabel(Label.txt_setting_streaming_quality_standard)
            StreamingSettingQuality.HIGH -> getLabel(Label.txt_setting_streaming_quality_best)
        }
        // When providerParams is null, the SD fallback row is hidden, its value is the empty
        // string and the privacy row is hidden.
        val providerParams = PrefManager.getInstance(requireContext()).providerParams
        sdFallbackItem.isActive = providerParams?.sdFallbackActive ?: false
        // Only ASK and YES get a label; any other value, or missing params, leaves the row text
        // empty.
        sdFallbackItem.value = when (providerParams?.sdFallbackValue) {
            SDFallbackValue.ASK -> getLabel(Label.txt_setting_sd_fallback_value_ask)
            SDFallbackValue.YES -> getLabel(Label.txt_yes)
            else -> ""
        }
        // The privacy row is shown only when a URL exists, which is the same condition onItemClick
        // checks before opening a browser.
        privacyPolicyItem.isActive = providerParams?.privacyURL != null
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The logout action is added in code under LOGOUT_ITEM_ID instead of from a menu resource,
        // so onOptionsItemSelected must match that same id.
        val item = menu.add(0, LOGOUT_ITEM_ID, 0, getLabel(Label.txt_setting_logout_caption))
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.exit_to_app_24dp)
        // SRC_IN keeps the drawable's shape and fills it with the primary text color, so the icon
        // follows the app color scheme.
        icon?.colorFilter = PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
        item?.icon = icon
        // Screen and toolbar colors are applied each time the menu is built, which relies on
        // binding already being set in onCreateView.
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))
        binding.toolbar.setBackgroundColor(ColorManager.primary())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the logout item is handled here; every other item goes straight to the superclass.
        if (item.itemId == LOGOUT_ITEM_ID) {
            ColoredAlertDialog(requireContext())
                    .setMessage(getLabel(Label.txt_setting_logout_question))
                    .setPositiveButton(getLabel(Label.txt_yes)) { dialog, _ ->
                        dialog.dismiss()
                        // The logout() call runs before Util.userLogout hands over to
                        // LaunchActivity, and only after the user confirms with yes.
                        logout()
                        Util.userLogout(requireActivity(), LaunchActivity::class.java)
                    }
                    .setNegativeButton(getLabel(Label.txt_no)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        }
        // Returns the superclass result for every item, including after the logout dialog is
        // shown.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Null before onCreate assigns it; the list order is the order in which groups appear on
     * screen.
     */
    private var groups: List<SettingGroup>? = null
    /**
     * Flat copy of the rows given to the adapter. onItemClick indexes it by adapter position, so
     * it must keep the same order as the adapter's items.
     */
    private val viewItems: MutableList<SettingEntryView> = mutableListOf()
    /**
     * A BehaviorSubject replays its latest emission to a new subscriber, so a signal sent before
     * resubscribing is not lost; the Boolean value itself is never read.
     */
    private val itemsChangedEvent: BehaviorSubject<Boolean> = BehaviorSubject.create()
    /**
     * Holds the debounced rebuild subscription and the PIN dialog result subscriptions until
     * onDestroy clears them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from the composite so a repeated onActivityCreated can drop the old debounce
     * subscription before making a new one.
     */
    private var itemsChangedDisposable: Disposable? = null

    /**
     * Rebuilds the full list from the groups. For example, one active group with a header, two
     * items (one inactive) and no footer gives SPACE, HEADER, ITEM, then the final SPACE: four
     * rows.
     */
    private fun setupItemsAndView() {
        // Both the adapter and viewItems are cleared first, so repeated rebuilds do not stack
        // duplicate rows.
        listAdapter?.clear()
        viewItems.clear()
        groups?.forEach { group ->
            if (group.isActive) {
                // Every active group starts with a SPACE row; an inactive group adds nothing at
                // all, not even its spacer.
                viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.SPACE, null, null))
                if (group.header != null) {
                    viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.HEADER, null, group.header))
                }
                // Inactive items are skipped, while a disabled but active item still gets a row.
                group.items.forEach { item ->
                    if (item.isActive) {
                        viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.ITEM, item, null))
                    }
                }
                // A footer row is added only when the group defines footer text.
                group.footer?.let {
                    viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.FOOTER, null, group.footer))
                }
            }
        }
        // A closing SPACE always ends the list, so even with no active groups the adapter gets one
        // row.
        viewItems.add(SettingEntryView(SettingEntryView.Companion.EntryViewType.SPACE, null, null))
        // The rows are inserted from position 0 as a snapshot list, which keeps adapter positions
        // equal to viewItems indices for onItemClick.
        listAdapter?.addItems(0, viewItems.toList())
        // Ends both pull-to-refresh and the spinner started in onActivityCreated.
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title is set before the toolbar is handed to initSupportActionBar.
        binding.toolbar.title = getLabel(Label.txt_menu_settings)
        (this as BaseInterface).initSupportActionBar(binding.toolbar)
        // CompositeDisposable.remove also disposes the removed subscription, so only one rebuild
        // subscription stays alive.
        itemsChangedDisposable?.let { compositeDisposable.remove(it) }
        // Debounce turns bursts into one rebuild; three observer emissions 200 ms apart lead to
        // one rebuild 500 ms after the last. Debounce emits on a computation thread by default, so
        // observeOn brings the rebuild back to the main thread for view work.
        itemsChangedDisposable = itemsChangedEvent
                .debounce(500, java.util.concurrent.TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ setupItemsAndView() }, { t -> Log.e(TAG, t.localizedMessage ?: t.toString()) }).addTo(compositeDisposable)
        // The settings and channel ViewModels are scoped to this fragment, while the messages
        // ViewModel is scoped to the activity and so shared with other fragments that ask for it
        // there.
        settingsViewModel = ViewModelProvider(this, viewModelFactory).get(SettingsViewModel::class.java)
        channelDataViewModel = ViewModelProvider(this, viewModelFactory).get(ChannelDataViewModel::class.java)
        messagesViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MessagesViewModel::class.java)
        messagesViewModel.messages.observe(viewLifecycleOwner, Observer {
            // Counts only messages whose confirmed field equals false; for example, five messages
            // with two unconfirmed give a badge of 2.
            val unconfirmedMessages = it.count { message -> message.confirmed == false }
            messagesItem.badgeValue = unconfirmedMessages
            itemsChangedEvent.onNext(true)
        })

        settingsViewModel.replayActivationData.observe(viewLifecycleOwner, Observer {
            // Stored for the replay dialog before any fields derived from it are updated.
            rights = it
            // The radio channel order row appears only when rights reports radio; a null value
            // hides it.
            channelRadioSortingItem.isActive = it?.radio ?: false
            replayActivationItem.value = getLabel(resources, it?.replayActivationStringRes!!)
            // The replay group is hidden only for UNUSED; activated and deactivated states both
            // show it.
            replayActivationGroup.isActive = !(it.replayActivation == ReplayActivation.UNUSED)
            itemsChangedEvent.onNext(true)
        })
        settingsViewModel.fskLevelList.observe(viewLifecycleOwner, Observer { fsks ->
            val level = fsks.find { level -> level.selected }
            parentalControlItem.value = level?.name
            itemsChangedEvent.onNext(true)
        })
        settingsViewModel.parentalControlObject.observe(viewLifecycleOwner, Observer {
            // This observer emits itemsChangedEvent, so the security group's visibility and
            // the adult PIN item's visibility take effect at the next debounced rebuild.
            safetyGroup.isActive = it.data != null
            // The adult PIN row follows hideAdultPin only when data is present; with no data its
            // flag is left as it was, while the whole group is hidden.
            it.data?.let {details ->  changeAdultPin.isActive = !details.hideAdultPin }
            itemsChangedEvent.onNext(true)
        })

        // Loading starts the data that feeds the observers above; the spinner set next stays on
        // until the first rebuild.
        settingsViewModel.loadSettings()
        binding.swipeRefreshLayout.isRefreshing = true
        // Observers registered with viewLifecycleOwner deliver only once the view is started, and
        // rebuilds wait out the debounce, so the adapter set up here exists before
        // setupItemsAndView runs.
        listAdapter = ListAdapter<SettingEntryView>(null, requireContext())
        listAdapter?.addListener(this@SettingsFragment)
        // Adds a 2-unit gap between rows, including after the last one, drawn over the item
        // content.
        binding.settingsList.addItemDecoration(FlexibleItemDecoration(binding.settingsList.context).withBottomEdge(true).withDrawOver(true).withOffset(2))
        binding.settingsList.adapter = listAdapter
        binding.settingsList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(binding.settingsList.context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        // Whether the reset row is shown is read once here from provider params; a pull-to-refresh
        // does not update it.
        channelResetSortingItem.isActive = PrefManager.getInstance(requireContext()).providerParams?.supportsChannelSortingReset ?: false
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription it holds but leaves the composite usable, unlike
        // dispose.
        compositeDisposable.clear()
    }

    /**
     * Only ITEM rows react; taps on SPACE, HEADER or FOOTER rows do nothing. The method always
     * reports the click as handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val entry = viewItems[position]
        if (entry.viewType == SettingEntryView.Companion.EntryViewType.ITEM) {
            when (entry.entry?.tagID) {
                INFO_ITEM_TAG -> replaceCurrentFragment(SettingsInformationFragment(), true)
                RECORDER_ITEM_TAG -> replaceCurrentFragment(SettingsRecorderFragment(), true)
                MESSAGING_ITEM_TAG -> replaceCurrentFragment(MessagesFragment(), true)
                // Tapping a switch row toggles its switch instead of opening a screen; if the row
                // view is null nothing happens.
                STREAMING_ITEM_TAG -> view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
                MOBILE_STREAM_QUALITY_TAG -> replaceCurrentFragment(SettingsMobileNetworkQualityFragment(), true)
                // The channel order screen gets 0 for the TV list here and 1 for the radio list on
                // the next line.
                CHANNEL_ORDER_TV_ITEM_TAG -> replaceCurrentFragment(SettingsChannelOrderFragment.newInstance(0), true)
                CHANNEL_ORDER_RADIO_ITEM_TAG -> replaceCurrentFragment(SettingsChannelOrderFragment.newInstance(1), true)
                SDFALLBACK_ITEM_TAG -> replaceCurrentFragment(SettingsSDFallbackFragment(), true)
                CHANNEL_RESET_SORTING -> {
                    ColoredAlertDialog(requireContext())
                            .setMessage(getLabel(Label.txt_channel_sorting_reset_channelorder))
                            .setPositiveButton(getLabel(Label.txt_yes)) { dialog, _ ->
                                channelDataViewModel.resetChannelSorting()
                                dialog.dismiss()
                            }
                            .setNegativeButton(getLabel(Label.txt_no)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                }
                REPLAY_ACTIVATION_ITEM_TAG -> {
                    // Inflated with no parent because the view becomes the dialog content.
                    val replayActivationBinding: ReplayActivationBinding = DataBindingUtil.inflate(layoutInflater, R.layout.replay_activation, null, false)
                    replayActivationBinding.rights = rights
                    replayActivationBinding.lifecycleOwner = viewLifecycleOwner
                    replayActivationBinding.replayActivationDescription.text = getLabel(Label.txt_setting_replay_activated_description)
                    replayActivationBinding.replayActivationSwitch.text = getLabel(Label.txt_replay_button_activate_description)
                    // An activated state shows the activated-date caption; every other state,
                    // including null rights, shows the deactivated one.
                    val labelID = if (rights?.replayActivation == ReplayActivation.ACTIVATED) Label.txt_replay_activated_date else Label.txt_replay_deactivated_date
                    replayActivationBinding.replayActivationChangedLabel.text = getLabel(labelID)
                    // The first matching state wins, so checked rows get the accent color and
                    // unchecked rows get the primary text color.
                    val tintList = ColorStateList(
                            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_checked)),
                            intArrayOf(ColorManager.accent(), ColorManager.primaryText())
                    )
                    // The tint lists are set only on API 23 and higher; older devices get just the
                    // accent highlight color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        replayActivationBinding.replayActivationSwitch.trackTintList = tintList
                        replayActivationBinding.replayActivationSwitch.thumbTintList = tintList
                    } else {
                        replayActivationBinding.replayActivationSwitch.highlightColor = ColorManager.accent()
                    }
                    val replayActivationDialog = ColoredAlertDialog(requireContext())
                            .setTitle(getLabel(Label.txt_replay_activation_caption))
                            .setView(replayActivationBinding.root)
                            .setCancelable(false)
                            .setPositiveButton(getLabel(Label.txt_replay_button_confirm)) { _, _ ->
                                settingsViewModel.setReplayActivation(replayActivationBinding.replayActivationSwitch.isChecked)
                            }
                            .setNegativeButton(getLabel(Label.txt_cancel)) { dialog, _ ->
                                dialog.dismiss()
                            }.create()
                    // AlertDialog creates its buttons only when shown, so getButton must come
                    // after show; the safe call covers a missing button.
                    replayActivationDialog.show()
                    // Confirm starts disabled, so nothing can be sent until the switch differs
                    // from the stored state.
                    replayActivationDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let { it.isEnabled = false }
                    replayActivationBinding.replayActivationSwitch.setOnCheckedChangeListener { _, state ->
                        if (!state) {
                            val confirmationDialog = ColoredAlertDialog(requireContext())
                                    .setMessage(getLabel(Label.txt_replay_deactivation_confirm))
                                    .setPositiveButton(getLabel(Label.txt_ok)) { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .setNegativeButton(getLabel(Label.txt_cancel)) { dialog, _ ->
                                        replayActivationBinding.replayActivationSwitch.isChecked = true
                                        dialog.dismiss()
                                    }
                                    .create()
                            confirmationDialog.show()
                        }
                        // The confirm button is only enabled when the switch differs from the current activation state
                        if ((state && rights?.replayActivation!= ReplayActivation.ACTIVATED) || (!state && rights?.replayActivation == ReplayActivation.ACTIVATED)) {
                            // With rights ACTIVATED, switching off enables confirm and switching
                            // back on disables it; with null rights, switching on enables it
                            // because null is not ACTIVATED.
                            replayActivationDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let {
                                it.isEnabled = true
                            }
                        } else {
                            replayActivationDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.let {
                                it.isEnabled = false
                            }
                        }
                    }
                }
                PARENTAL_CONTROL_ITEM_TAG -> {
                    // take(1) reads only the first PIN result and then completes; the parental
                    // control screen opens only when that result is true.
                    val dialog = PinCodeDialog.newInstance(ParentalControlManager.PinDialogType.ParentalMenuPinProtection)
                    dialog.resultSubject.take(1).subscribe {
                        if (it) {
                            replaceCurrentFragment(SettingsParentalControlFragment(), true)
                        }
                    }.addTo(compositeDisposable)
                    // All PIN dialogs are shown under the same "pinDialog" tag on the activity's
                    // fragment manager.
                    dialog.show(activity?.supportFragmentManager!!, "pinDialog")
                }
                CHANGE_PARENTAL_PIN_TAG -> {
                    // The three change-PIN rows open the same dialog with a different PIN_TYPE and
                    // do not wait for any result here.
                    val dialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN)
                    dialog.show(activity?.supportFragmentManager!!, "pinDialog")
                }
                CHANGE_PIN_TAG -> {
                    val dialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.PIN)
                    dialog.show(activity?.supportFragmentManager!!, "pinDialog")
                }
                CHANGE_ADULT_PIN_TAG -> {
                    val dialog = ChangePinCodeDialog.newInstance(ParentalControlViewModel.PIN_TYPE.ADULT_PIN)
                    dialog.show(activity?.supportFragmentManager!!, "pinDialog")
                }
                IMPRINT_ITEM_TAG -> {
                    // Opens the imprint in a browser only when the build flavor defines a URL;
                    // otherwise the tap does nothing.
                    VanekCore.default?.buildFlavor?.imprintUrl?.let {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        startActivity(browserIntent)
                    }
                }
                PRIVACY_POLICY_ITEM_TAG -> {
                    // The privacy URL is read again from preferences at tap time rather than from
                    // the value checked in onCreateView.
                    PrefManager.getInstance(requireContext()).providerParams?.privacyURL?.let {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        startActivity(browserIntent)
                    }
                }
                LICENSE_ITEM_TAG -> {
                    val customLicenses = mutableListOf<License>()
                    customLicenses.add(License(context, "Firebase Core", LicenseType.APACHE_LICENSE_20, "2014", "Google, Inc."))
                    customLicenses.add(License(context, "Firebase Messaging", LicenseType.APACHE_LICENSE_20, "2014", "Google, Inc."))
                    customLicenses.add(License(context, "Dagger 2", LicenseType.APACHE_LICENSE_20, "", "Google, Inc."))
                    customLicenses.add(License(context, "Crashlytics", R.raw.crashlytics_license, "", ""))
                    customLicenses.add(License(context, "Glide", R.raw.glide_license, "2014", "Google, Inc."))
                    customLicenses.add(License(context, "Zxing", LicenseType.APACHE_LICENSE_20, "2014", "Dushyanth Maguluru"))
                    customLicenses.add(License(context, "Play Services Vision", LicenseType.APACHE_LICENSE_20, "", "Google, Inc."))
                    customLicenses.add(License(context, "Play Services Cast Framework", LicenseType.APACHE_LICENSE_20, "", "Google"))
                    customLicenses.add(License(context, "Leakcanary", LicenseType.APACHE_LICENSE_20, "", "Square, Inc."))
                    customLicenses.add(License(context, "Jackson JSON", R.raw.jackson_json_license, "", "FasterXML"))
                    customLicenses.add(License(context, "Attribution Presenter", LicenseType.APACHE_LICENSE_20, "2017", "Francisco José Montiel Navarro"))
                    customLicenses.add(License(context, "RxJava", LicenseType.APACHE_LICENSE_20, "2016-present", "RxJava Contributors"))
                    customLicenses.add(License(context, "Reactive Network", LicenseType.APACHE_LICENSE_20, "2016", "Piotr Wittchen"))
                    customLicenses.add(License(context, "Android Device Names", LicenseType.APACHE_LICENSE_20, "2015", "Jared Rummler"))
                    customLicenses.add(License(context, "Joda Time", LicenseType.APACHE_LICENSE_20, "", ""))
                    customLicenses.add(License(context, "FlexibleAdapter & Extensions", LicenseType.APACHE_LICENSE_20, "2015-2018", "Davide Steduto, Davidea Solutions Sprl"))
                    customLicenses.add(License(context, "FastScroller", LicenseType.APACHE_LICENSE_20, "2016-2017", "AndroidDeveloperLB, Davide Steduto & Arpinca"))
                    customLicenses.add(License(context, "FABToolbar for Android", LicenseType.MIT_LICENSE, "2015", "Rafal Tulaza"))
                    val licenseFragment = ScrollViewLicenseFragment.newInstance()
                    licenseFragment.addLicense(arrayListOf(131072, 262144, 0))
                    licenseFragment.addCustomLicense(customLicenses)
                    // The license screen is added with addFragment rather than replacing the
                    // current fragment like the other screens.
                    addFragment(licenseFragment)
                }
                CACHE_CLEAR_ITEM_TAG -> {
                    // clearCache reports success as a Boolean, which picks the success or failure
                    // message for the snackbar.
                    val text = if (Util.clearCache(requireContext())) getLabel(Label.txt_settings_clear_cache_success_message) else getLabel(Label.txt_settings_clear_cache_failed_message)
                    Snackbar.make(binding.coordinatorRootLayout, text, Snackbar.LENGTH_SHORT).show()
                }
                // Video analytics and picture-in-picture rows toggle their switches the same way
                // as the mobile network row.
                VIDEO_ANALYTICS_ITEM_TAG -> view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
                ENABLE_PIP_MODE_ITEM_TAG -> view?.findViewById<SwitchCompat>(R.id.switchButton)?.toggle()
            }
        }
        return true
    }

    /**
     * Called by switch items that hold this fragment as their listener; each known tag writes its
     * new value to PrefManager, and other tags are ignored.
     */
    override fun onSwitchChanged(tagID: Int, value: Boolean) {
        if (tagID == STREAMING_ITEM_TAG) {
            PrefManager.getInstance(requireContext()).setMobileNetworkIsEnabled(value)
            // Keeps the quality row enabled only while mobile streaming is on, matching how
            // onCreateView seeds it.
            mobileNetworkBitrate.isEnabled = value
            // A new entry wrapping the same mobileNetworkBitrate item is passed to updateItem, so
            // the row shows the item's changed enabled flag.
            val entryView = SettingEntryView(SettingEntryView.Companion.EntryViewType.ITEM, mobileNetworkBitrate, getLabel(Label.txt_setting_streaming_quality_caption))
            // Posting defers the adapter update to a later main-thread pass instead of changing
            // the adapter inside the switch callback.
            binding.settingsList.post {
                listAdapter?.updateItem(entryView)
            }
        } else if (tagID == VIDEO_ANALYTICS_ITEM_TAG) {
            PrefManager.getInstance(requireContext()).setShowVideoAnalytics(value)
        } else if (tagID == ENABLE_PIP_MODE_ITEM_TAG) {
            PrefManager.getInstance(requireContext()).setPictureInPictureMode(value)
        }
    }

    /**
     * A group with isActive false is left out entirely by setupItemsAndView; header and footer
     * become HEADER and FOOTER rows only when non-null.
     */
    data class SettingGroup(val items: List<SettingItem>, val header: String?, val footer: String?, var isActive: Boolean = true)
    /**
     * isActive decides whether the item gets a row at all, while isEnabled only marks it; value,
     * badgeValue and the flags are changed later by preference reads and observers.
     */
    data class SettingItem(val name: String, val tagID: Int, val type: SettingViewType, var value: Any? = null, val listener: SettingsListener? = null, var isEnabled: Boolean = true, var isActive: Boolean = true, var badgeValue: Int = 0)

    enum class SettingViewType {
        MORE, SWITCH, ACTION
    }

    /**
     * A menu item id for the toolbar action, kept apart from the row tags below.
     */
    private val LOGOUT_ITEM_ID = 11334
    /**
     * Row tags identify the tapped or switched item in onItemClick and onSwitchChanged, so each
     * value must stay distinct.
     */
    private val INFO_ITEM_TAG = 901
    private val CHANNEL_ORDER_TV_ITEM_TAG = 911
    private val CHANNEL_ORDER_RADIO_ITEM_TAG = 912
    private val CHANNEL_RESET_SORTING = 913
    private val STREAMING_ITEM_TAG = 921
    private val MOBILE_STREAM_QUALITY_TAG = 922
    private val CACHE_CLEAR_ITEM_TAG = 931
    private val LICENSE_ITEM_TAG = 941
    private val IMPRINT_ITEM_TAG = 981
    private val PRIVACY_POLICY_ITEM_TAG = 982
    private val REPLAY_ACTIVATION_ITEM_TAG = 951
    private val VIDEO_ANALYTICS_ITEM_TAG = 961
    private val ENABLE_PIP_MODE_ITEM_TAG = 971
    private val PARENTAL_CONTROL_ITEM_TAG = 991
    private val CHANGE_PARENTAL_PIN_TAG = 992
    private val CHANGE_PIN_TAG = 993
    private val CHANGE_ADULT_PIN_TAG = 994
    private val RECORDER_ITEM_TAG = 955
    private val MESSAGING_ITEM_TAG = 956
    private val SDFALLBACK_ITEM_TAG = 957

    private val showFontTest: Boolean = false
    /**
     * Items are lazy because getLabel and getString are called when they are created, which first
     * happens in onCreate once the fragment is attached.
     */
    private val infoItem: SettingItem by lazy {SettingItem(getLabel(Label.txt_information), INFO_ITEM_TAG, SettingViewType.MORE) }
    private val recorderItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_general), RECORDER_ITEM_TAG, SettingViewType.MORE) }
    private val messagesItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_messaging), MESSAGING_ITEM_TAG, SettingViewType.MORE) }
    private val parentalControlItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_parentalcontrol), PARENTAL_CONTROL_ITEM_TAG, SettingViewType.MORE) }
    private val changeParentalPinItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_change_parentalpin), CHANGE_PARENTAL_PIN_TAG, SettingViewType.MORE) }
    private val changePinItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_change_pin), CHANGE_PIN_TAG, SettingViewType.MORE) }
    private val changeAdultPin: SettingItem by lazy { SettingItem(getLabel(Label.txt_change_epin), CHANGE_ADULT_PIN_TAG, SettingViewType.MORE) }
    private val channelSortingItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_tv_channel_order), CHANNEL_ORDER_TV_ITEM_TAG, SettingViewType.MORE) }
    private val channelRadioSortingItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_radio_channel_order), CHANNEL_ORDER_RADIO_ITEM_TAG, SettingViewType.MORE) }
    private val channelResetSortingItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_help_channels_yellow), CHANNEL_RESET_SORTING, SettingViewType.ACTION) }
    /**
     * Switch items pass this fragment as listener; their default value of false is replaced in
     * onCreateView from preferences.
     */
    private val useMobileNetworkItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_setting_use_mobile_network), STREAMING_ITEM_TAG, SettingViewType.SWITCH, value = false, listener = this) }
    private val mobileNetworkBitrate: SettingItem by lazy { SettingItem(getLabel(Label.txt_setting_streaming_quality_caption), MOBILE_STREAM_QUALITY_TAG, SettingViewType.MORE) }
    private val pipModeItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_setting_pip), ENABLE_PIP_MODE_ITEM_TAG, SettingViewType.SWITCH, value = false, listener = this) }
    private val replayActivationItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_replay_activation_caption), REPLAY_ACTIVATION_ITEM_TAG, SettingViewType.ACTION) }
    private val sdFallbackItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_setting_sd_fallback_displayname), SDFALLBACK_ITEM_TAG, SettingViewType.MORE)}
    private val imprintItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_setting_imprint), IMPRINT_ITEM_TAG, SettingViewType.MORE) }
    private val licenseItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_licences), LICENSE_ITEM_TAG, SettingViewType.MORE) }
    private val privacyPolicyItem: SettingItem by lazy { SettingItem(getLabel(Label.txt_menu_privacy_policy), PRIVACY_POLICY_ITEM_TAG, SettingViewType.MORE) }
    private val clearImageCacheItem: SettingItem by lazy {SettingItem(getLabel(Label.txt_clear_shared_cache), CACHE_CLEAR_ITEM_TAG, SettingViewType.ACTION) }
    /**
     * Unlike the other items, this caption comes from app string resources through getString
     * instead of getLabel.
     */
    private val videoAnalyticsItem: SettingItem by lazy { SettingItem(getString(R.string.settings_video_analyse_item), VIDEO_ANALYTICS_ITEM_TAG, SettingViewType.SWITCH, value = false, listener = this) }
    private val infoGroup: SettingGroup by lazy { SettingGroup(listOf(infoItem, recorderItem, messagesItem), null, null) }
    /**
     * Whether the whole security group shows depends on parentalControlObject having data, set in
     * its observer.
     */
    private val safetyGroup: SettingGroup by lazy { SettingGroup(listOf(parentalControlItem, changePinItem, changeParentalPinItem, changeAdultPin), getLabel(Label.txt_menu_setting_security), null) }
    private val channelGroup: SettingGroup by lazy { SettingGroup(listOf(channelSortingItem, channelRadioSortingItem, channelResetSortingItem), getLabel(Label.txt_setting_channel_caption), null) }
    private val streamingGroup: SettingGroup by lazy { SettingGroup(listOf(useMobileNetworkItem, mobileNetworkBitrate, sdFallbackItem), getLabel(Label.txt_setting_streaming_caption), null) }
    /**
     * Hidden when replay activation is UNUSED, as set in the replayActivationData observer.
     */
    private val replayActivationGroup: SettingGroup by lazy { SettingGroup(listOf(replayActivationItem), null, null) }
    private val imprintGroup: SettingGroup by lazy {SettingGroup(listOf(imprintItem, licenseItem, privacyPolicyItem), null, null) }
    private val cacheGroup: SettingGroup by lazy { SettingGroup(listOf(clearImageCacheItem), getLabel(Label.txt_setting_cache_caption), null) }
    /**
     * Shown only while the beta menu preference is on, as read in onCreateView.
     */
    private val betaGroup: SettingGroup by lazy { SettingGroup(mutableListOf<SettingItem>().apply {
            this.add(videoAnalyticsItem)
        }, getString(R.string.settings_beta_menu_header), null) }
}
