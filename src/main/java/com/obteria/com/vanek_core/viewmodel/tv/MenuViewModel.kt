/*
 * Loads the provider's menu tree and publishes the items for the current level into LiveData. A
 * navigation stack of (menu, focused item, selected widget) triples is pushed, rewritten, popped
 * and replayed through setMenu. The widget screen reloads its bundles through getWidgetGroup
 * whenever widgetGroupId emits a new id, and each per-widget loader returns a fresh LiveData fed
 * by its own Rx subscription. Subscriptions from setMenu and most widget loaders go to
 * widgetsCompositeDisposable, which stopLoadingWidgets clears. Subscriptions from init,
 * getWidgetGroup and addStack's id lookup go to compositeDisposable, and onCleared clears both.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.menu.ActionType
import com.obteria.com.vanek_core.model.menu.EEpgWidgetChannelSource
import com.obteria.com.vanek_core.model.menu.EEpgWidgetChannelType
import com.obteria.com.vanek_core.model.menu.EEpgWidgetTime
import com.obteria.com.vanek_core.model.menu.ItemAction
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.Widget
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.provider.StartScreen
import com.obteria.com.vanek_core.model.provider.StartUpEntryPoint
import com.obteria.com.vanek_core.model.provider.WidgetSettings
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.recording.RecordingSpace
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.ui.widgets.BaseWidget
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Shared state is the navigation stack in historyTest and the LiveData fields that views observe.
 * Every result is delivered with postValue, so callbacks on io threads can publish them.
 */
class MenuViewModel(
        private val app: Application,
        private val rightsRepository: RightsRepository,
        internal val streamingManager: StreamingManager,
        private val providerRepository: ProviderRepository,
        private val settingsRepository: SettingsRepository,
        internal val programRepository: ProgramRepository,
        private val recordingRepository: RecordingRepository,
        private val channelDataRepository: ChannelDataRepository,
        private val utilRepository: UtilRepository
) : AndroidViewModel(app) {

        private val TAG = this.javaClass.simpleName
        private val widgetsCompositeDisposable = CompositeDisposable()
        private val compositeDisposable = CompositeDisposable()
        var setMenuOnResume: Int? = null
        var selectedMenuPosition = 0
        var menuDisposable: Disposable? = null
        /**
         * Items of the level currently shown, set only by setMenu.
         */
        val menu = MutableLiveData<List<MenuItem>>()
        val startScreenParams = MutableLiveData<StartScreen>()
        val titleString = MutableLiveData<String>()
        val logoURL = MutableLiveData<String>()
        /**
         * init subscribes with distinctUntilChanged, so pushing the same id twice in a row does
         * not reload the widget group.
         */
        val widgetGroupId: BehaviorSubject<Int> = BehaviorSubject.create()
        /**
         * Entry point and optional start-up channel id, taken from the common section of the
         * provider parameters.
         */
        val startUpEntryPoint: MutableLiveData<Pair<StartUpEntryPoint, Int?>> = MutableLiveData()
        /**
         * Starts as a default instance and is replaced only when the provider parameters carry
         * widget settings; getWidgetGroup reads it at posting time, so bundles posted before the
         * parameters arrive carry the default.
         */
        private var widgetSettings: WidgetSettings? = WidgetSettings()
        val directNumberInputAlphaMask: MutableLiveData<String> = MutableLiveData()
        /**
         * Every TV channel paired with its current program, or with null when no program matches;
         * filled by loadEpgTest.
         */
        var epgEntries: MutableLiveData<Resource<List<Pair<ChannelData, ProgramEntry?>>>> = MutableLiveData()
        /**
         * Widget bundles of the current group, paired with the widget settings in effect when they
         * were posted.
         */
        var widgetBundles: MutableLiveData<Resource<Pair<List<WidgetBundle>, WidgetSettings?>>> = MutableLiveData()

        /**
         * A null argument publishes the top level with synthetic entries appended. A non-null
         * argument publishes that item's sub-items, wherever in the tree it sits, and posts
         * nothing when the item is not found or has no sub-items.
         */
        fun setMenu(menuItem: MenuItem?) {

                providerRepository.getProviderMenus().subscribe { menuItems, error ->

                        if (menuItems != null) {

                                // The search is recursive, so a Logout action nested in any
                                // submenu also suppresses the synthetic logout entry.
                                val hasLogout = containsActionType(menuItems, ActionType.Logout)

                                // The synthetic entries are appended to this new list, not to the
                                // list the repository emitted.
                                val menuItemsTest = ArrayList<MenuItem>()
                                menuItemsTest.addAll(menuItems)

                                if (menuItem != null) {
                                        // Matching uses ==, so the result depends on MenuItem's
                                        // equals; the first match in flattenMenu order wins.
                                        val foundMenuItem = flattenMenu(menuItemsTest).firstOrNull { it == menuItem }
                                        foundMenuItem?.subItems?.let {
                                                menu.postValue(it)
                                        }
                                } else {

                                        if (!hasLogout) {
                                                // Logout entry with a fixed id, added only at the
                                                // top level and only when the tree has no Logout
                                                // action.
                                                menuItemsTest.add(MenuItem(
                                                        22229,
                                                        ItemAction(null, null, null, null, null, null, null, null, ActionType.Logout.value),
                                                        null,
                                                        getLabel(app, Label.txt_setting_logout_caption),
                                                        null,
                                                        null,
                                                        null
                                                ))
                                        }

                                        // Exit entry with a Finish action, appended at the top
                                        // level on every load.
                                        menuItemsTest.add(MenuItem(
                                                33339,
                                                ItemAction(null, null, null, null, null, null, null, null, ActionType.Finish.value),
                                                null,
                                                getLabel(app, Label.txt_menu_exit),
                                                null,
                                                null,
                                                null
                                        ))

                                        menu.postValue(menuItemsTest)
                                }
                        }
                        // Errors are only logged; menu keeps whatever it held before.
                        if (error != null) {
                                Timber.e(error)
                        }
                }.addTo(widgetsCompositeDisposable)
        }

        /**
         * Posting an empty list first clears the widgets of the previous group before the new
         * group arrives. A failed load is only logged, so the empty list stays.
         */
        fun getWidgetGroup(id: Int) {

                widgetBundles.postValue(Resource.success(Pair(emptyList(), widgetSettings)))

                providerRepository.getWidgetGroup(id)
                        .subscribeOn(Schedulers.io())
                        .subscribe { list, error ->
                                if (list != null) {
                                        widgetBundles.postValue(Resource.success(Pair(list, widgetSettings)))
                                }
                                if (error != null) {
                                        Timber.e(error)
                                }
                        }.addTo(compositeDisposable)
        }

        /**
         * True with zero or one entries, for example right after the root entry pushed by
         * rebuildStack on an empty stack.
         */
        fun isRoot(): Boolean = historyTest.size <= 1

        /**
         * Returns the given items first, then each item's flattened subtree in order; [A with
         * sub-items [A1], B] becomes [A, B, A1].
         */
        private fun flattenMenu(items: List<MenuItem>): List<MenuItem> {
                return items + items.map {
                        it.subItems?.let { flattenMenu(it) } ?: emptyList()
                }.flatten()
        }

        /**
         * Depth-first search that returns at the first item whose action type matches.
         */
        private fun containsActionType(items: List<MenuItem>, actionType: ActionType): Boolean {
                items.forEach { item ->
                        if (item.action?.type == actionType) {
                                return true
                        }
                        item.subItems?.let {
                                if (containsActionType(it, actionType)) return true
                        }
                }
                return false
        }

        /**
         * These two mirror the focused item and widget of the top stack entry after
         * updateHistoryStack, popStack or rebuildStack.
         */
        var historyMenuItem: MenuItem? = null
        var historyWidgetItem: BaseWidget<*>? = null
        /**
         * Each triple holds the menu whose sub-items are shown (null for the top level), the
         * focused item and the selected widget; the top of the stack is the last element.
         */
        var historyTest = mutableListOf<Triple<MenuItem?, MenuItem?, BaseWidget<*>?>>()
        /**
         * Looks the id up only among top-level items, not in submenus, and pushes when the
         * repository emits. An unknown id or a null result pushes nothing.
         */
        fun addStack(menuId: Int, focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {
                providerRepository.getProviderMenus()
                        .subscribe { menus, _ ->
                                if (menus == null) return@subscribe
                                val menuItem = menus.firstOrNull { it.id == menuId }
                                Timber.e("setMenuItem, menuItem = ${menuItem?.name}, subitemsize = ${menuItem?.subItems?.size}")
                                menuItem?.let { addStack(menuItem, focusedMenuItem, selectedWidget) }
                        }.addTo(compositeDisposable)
        }

        /**
         * The focus is recorded on the current top entry before the new level is loaded. The new
         * entry is then pushed carrying the same focused item and widget.
         */
        fun addStack(menuItem: MenuItem?, focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {

                Timber.e("addStack, historyTest.size = ${historyTest.size}, focusedMenuItem = ${focusedMenuItem?.name}, " +
                        ", selectedWidget = ${selectedWidget?.baseWidget?.action?.type?.name}")
                updateHistoryStack(focusedMenuItem, selectedWidget)

                setMenu(menuItem)
                historyTest.add(Triple(menuItem, focusedMenuItem, selectedWidget))
        }

        /**
         * Replaces the top triple while keeping its menu; does nothing on an empty stack.
         */
        fun updateHistoryStack(focusedMenuItem: MenuItem?, selectedWidget: BaseWidget<*>? = null) {
                if (historyTest.isEmpty()) return
                val pair = historyTest.last()
                historyTest.removeAt(historyTest.lastIndex)
                historyTest.add(Triple(pair.first, focusedMenuItem, selectedWidget))
                historyMenuItem = focusedMenuItem
                historyWidgetItem = selectedWidget
                Timber.e("rewrite stack: historyTest.size = ${historyTest.size}, menuItem = ${pair.first?.name}, focusedMenuItem = ${focusedMenuItem?.name}," +
                        " selectedWidget = ${selectedWidget?.baseWidget?.action?.type?.name}")
        }

        /**
         * Popping an empty stack leaves it empty. When the pop empties the stack, no menu is
         * loaded and historyMenuItem and historyWidgetItem keep their old values.
         */
        fun popStack() {
                Timber.e("popStack, historyTest.size = ${historyTest.size}")
                historyTest = historyTest.dropLast(1).toMutableList()
                if (historyTest.isEmpty()) return
                val pair = historyTest.last()
                val menuItem = pair.first
                val focusedMenuItem = pair.second
                val widget = pair.third
                historyMenuItem = focusedMenuItem
                historyWidgetItem = widget
                Timber.e("historyMenuItem = ${historyMenuItem?.name}")
                setMenu(menuItem)
        }

        /**
         * On an empty stack it pushes a root entry, which loads the top level. Otherwise it
         * reloads the top entry's menu and restores its focus fields without changing the stack.
         */
        fun rebuildStack() {

                if (historyTest.isEmpty()) {
                        addStack(null, null)
                } else {
                        val pair = historyTest.last()
                        val menuItem = pair.first
                        val focusedMenuItem = pair.second
                        val widget = pair.third
                        historyMenuItem = focusedMenuItem
                        historyWidgetItem = widget
                        setMenu(menuItem)
                }
        }

        /**
         * combineLatest reruns the pairing whenever either source emits. Channel order is kept,
         * and each channel gets the first program whose channel equals its systemName. Example:
         * channels [X, Y] with only X airing gives [(X, program), (Y, null)].
         */
        fun loadEpgTest() {

                epgEntries.postValue(Resource.loading())

                // Held in widgetsCompositeDisposable, so stopLoadingWidgets ends these updates.
                widgetsCompositeDisposable += Observable.combineLatest(
                        programRepository.programNow(),
                        channelDataRepository.tvChannels,
                        BiFunction<List<ProgramEntry>, List<ChannelData>, Pair<List<ProgramEntry>, List<ChannelData>>> { programEntries, channelList ->
                                Pair(programEntries, channelList)
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe({

                                val map = mutableListOf<Pair<ChannelData, ProgramEntry?>>()

                                it.second.forEach { channelData ->
                                        val programEntry = it.first.firstOrNull { it.channel == channelData.systemName }
                                        map.add(Pair(channelData, programEntry))
                                }

                                map.forEach {
                                        it.second?.epg?.let { epg ->

                                                programRepository.getProgramEntryDetails(it.first.id, epg.id)
                                                        .subscribeOn(Schedulers.io())
                                                        .subscribe({ epgDetail ->

                                                        }, { error ->

                                                        })
                                        }
                                }

                                epgEntries.postValue(Resource.success(map))

                        }, { error ->
                                epgEntries.postValue(Resource.error(error))
                        })
        }

        /**
         * Each call returns its own LiveData. isTv selects TV or radio sources, timeType selects
         * the program feed, a timer picks the channel's system name, and combineLatest matches the
         * two.
         */
        fun loadEpgWidget(widget: Widget): MutableLiveData<Resource<Pair<ProgramEntry.Epg, ChannelData?>>> {

                Timber.e("loadEpgWidget")

                val data = MutableLiveData<Resource<Pair<ProgramEntry.Epg, ChannelData?>>>()
                data.postValue(Resource.loading())

                // Active follows whether streamingManager is playing radio, Radio means radio, and
                // any other or missing source means TV.
                val isTv = when (widget.channelSource) {
                        EEpgWidgetChannelSource.Active -> {
                                !streamingManager.isRadio()
                        }
                        EEpgWidgetChannelSource.Radio -> false
                        else -> true
                }

                // Time expects widget.time to yield a date, because toDate()'s result is asserted
                // non-null.
                val channelRequestObservable = when (widget.timeType) {
                        EEpgWidgetTime.Now -> {
                                when (isTv) {
                                        true -> programRepository.programNow()
                                        false -> programRepository.programNowRadio()
                                }
                        }
                        EEpgWidgetTime.Next -> {
                                when (isTv) {
                                        true -> programRepository.getProgramNext()
                                        false -> programRepository.getProgramRadioNext()
                                }
                        }
                        EEpgWidgetTime.Time -> {
                                programRepository.getProgramForDateObservable(widget.time?.toDate()!!, forRadio = !isTv)
                        }
                        else -> programRepository.programNow()
                }

                val programListObservable: BehaviorSubject<Observable<List<ProgramEntry>>> =
                        BehaviorSubject.createDefault(Observable.just(emptyList()))

                // Holds the radio list when isTv is false. The timer reads its current value
                // instead of subscribing to it.
                val tvChannelListObservable = when (isTv) {
                        true -> channelDataRepository.tvChannels
                        false -> channelDataRepository.radioChannels
                }

                // system name of the channel currently shown in the widget
                val channelObservable: BehaviorSubject<String> = BehaviorSubject.create()

                // Fixed-channel types get 0, so their timer falls back to the 30-minute period;
                // other types cycle every channelCycleInterval.
                var cycleIntervalInt = when (widget.channelType) {
                        EEpgWidgetChannelType.CurrentChannel,
                        EEpgWidgetChannelType.FirstChannel,
                        EEpgWidgetChannelType.SpecificChannel -> 0
                        else -> widget.channelCycleInterval
                }

                // The unit is chosen before the reset below. An interval of 10 ticks every 10
                // seconds, while 0 or null ticks every 30 minutes.
                val unit = if ((cycleIntervalInt ?: 0) > 0) TimeUnit.SECONDS else TimeUnit.MINUTES

                if ((cycleIntervalInt ?: 0) == 0) {
                        cycleIntervalInt = 30
                }

                // The first tick fires without delay. If the channel list is still empty or not
                // loaded then, no channel is picked until the next tick.
                widgetsCompositeDisposable += Observable.interval(0, (cycleIntervalInt ?: 30).toLong(), unit).subscribe {

                        Timber.e("requestNewChannel")

                        val channels = tvChannelListObservable.value
                        if (channels.isNullOrEmpty()) return@subscribe

                        // CurrentChannel and SpecificChannel fall back to the first channel when
                        // their match fails.
                        val channel = when (widget.channelType) {
                                EEpgWidgetChannelType.FirstChannel -> {
                                        channels.first()
                                }
                                EEpgWidgetChannelType.CurrentChannel -> {
                                        streamingManager.channel?.systemName?.let { systemName ->
                                                channels.firstOrNull { it.systemName == systemName }
                                        } ?: channels.first()
                                }
                                EEpgWidgetChannelType.SpecificChannel -> {
                                        channels.firstOrNull { it.id == widget.action?.channelId } ?: channels.first()
                                }
                                else -> {
                                        // cycle through all channels, starting over after the last one
                                        val channelIndex = channels.indexOfFirst { it.systemName == channelObservable.value }
                                        // indexOfFirst gives -1 when nothing is shown yet or the
                                        // shown channel has vanished, which selects index 0. With
                                        // three channels, shown index 1 moves to 2, and shown
                                        // index 2 wraps to 0.
                                        if (channels.lastIndex > channelIndex) channels[channelIndex + 1] else channels[0]
                                }
                        }

                        // A channel without a system name emits nothing, so the widget keeps its
                        // previous channel.
                        channel.systemName?.let { channelObservable.onNext(it) }
                }

                // distinctUntilChanged stops fixed-channel ticks that reselect the same channel
                // from redoing the match. combineLatest waits until both a program list and a
                // channel have arrived, and reruns on every new program list.
                widgetsCompositeDisposable += Observables.combineLatest(channelRequestObservable, channelObservable.distinctUntilChanged())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ (programEntries, channelSystemName) ->

                                Timber.e("combineLatest")

                                // When no program entry carries an epg for this channel, nothing
                                // is posted and the LiveData keeps its previous value.
                                val epg = programEntries.firstOrNull { it.channel == channelSystemName }?.epg

                                // The channel is looked up in allChannels, not in the TV or radio
                                // list, and may be null if it is missing there.
                                val channelData: ChannelData? = channelDataRepository.allChannels.value?.firstOrNull { it.systemName == channelSystemName }

                                epg?.let { epg ->

                                        Timber.e("epg.title = ${epg.name}, channelData = ${channelData?.name}")
                                        data.postValue(Resource.success(Pair(epg, channelData)))
                                }

                        }, { error ->
                                data.postValue(Resource.error(error))
                                // An error ends the combined stream. The timer keeps ticking, but
                                // no more values reach data.
                                Timber.e(error)
                        })

                // Updates continue after return until stopLoadingWidgets or onCleared clears the
                // subscriptions.
                return data
        }

        /**
         * Posts loading, then a single success or error from the repository's one-shot result.
         */
        fun loadPvrSpaceWidget(): MutableLiveData<Resource<RecordingSpace>> {
                val data = MutableLiveData<Resource<RecordingSpace>>()
                data.postValue(Resource.loading())

                widgetsCompositeDisposable += recordingRepository.loadRecordingSpace()
                        .subscribeOn(Schedulers.io())
                        .subscribe { space, error ->
                                if (error != null) {
                                        data.postValue(Resource.error(error))
                                        Timber.e(error)
                                } else {
                                        data.postValue(Resource.success(space))
                                }
                        }

                return data
        }

        fun loadPvrWidget(widget: Widget): MutableLiveData<Resource<List<Recording>>> {

                val data = MutableLiveData<Resource<List<Recording>>>()
                data.postValue(Resource.loading())

                // Without a pvrType value no request is made, and the LiveData stays at loading.
                widget.pvrType?.value?.let { type ->

                        widgetsCompositeDisposable += recordingRepository.loadRecordingsForWidget(type)
                                .subscribeOn(Schedulers.io())
                                .subscribe { recordingList, error ->

                                        if (error != null) {
                                                data.postValue(Resource.error(error))
                                                Timber.e(error)
                                        } else {

                                                data.postValue(Resource.success(recordingList))
                                        }

                                }

                }

                return data
        }


        /**
         * Synchronous lookup in the cached channel list; null when that list is not loaded or no
         * channel has the action's id.
         */
        fun loadOpenChannelPictureWidget(widget: Widget): ChannelData? {
                val channels = channelDataRepository.allChannels.value
                return channels?.firstOrNull { it.id == widget.action?.channelId }
        }


        /**
         * Only the TV channel list is counted, never radio.
         */
        fun checkIfNumberInputIsValid(number: Int): Boolean {
                // 1-based: with 10 channels, numbers 1 to 10 pass; with no channels, none passes.
                return number in 1..(channelDataRepository.tvChannels.value?.size ?: 0)
        }

        init {

                // Publishes start-screen parameters, logo, entry point and input mask from the
                // provider parameters, and adopts their widget settings.
                providerRepository.getProviderParams().subscribe {

                        it.startScreen?.let { startScreenParams.postValue(it) }

                        // postValue returns Unit, so the provider-wide logo is used only when the
                        // start screen or its logo is null.
                        it.startScreen?.logo?.let { logoURL.postValue(it) }
                                ?: logoURL.postValue(it.logo)

                        it.common?.let { common ->

                                startUpEntryPoint.postValue(Pair(common.entryPoint, common.startUpChannelId))
                                directNumberInputAlphaMask.postValue(common.directNumberInputMask)

                        } ?: run {
                                // Without a common section the mask is still posted, so observers
                                // receive a value either way.
                                directNumberInputAlphaMask.postValue("")
                        }

                        // Bundles already posted keep the settings that were current when they
                        // were posted.
                        it.widgetSettings?.let { widgetSettings = it }

                }.addTo(compositeDisposable)

                // Each new distinct id reloads the widget group through getWidgetGroup.
                widgetGroupId
                        .distinctUntilChanged()
                        .subscribe { getWidgetGroup(id = it) }
                        .addTo(compositeDisposable)
        }

        /**
         * clear disposes the current subscriptions but leaves both containers usable.
         */
        override fun onCleared() {
                super.onCleared()
                widgetsCompositeDisposable.clear()
                compositeDisposable.clear()
        }

        /**
         * Stops widget loaders, loadEpgTest and pending setMenu loads. compositeDisposable is
         * untouched, so widgetGroupId changes still reload groups.
         */
        fun stopLoadingWidgets() {
                widgetsCompositeDisposable.clear()
        }

        /**
         * Passes the event text on to utilRepository's event log list.
         */
        fun logLifecycleToBackend(event: String) {
                utilRepository.addEventToLogList(event)
        }
}
