/*
 * Shows the remote devices loaded by the shared RemoteViewModel in a pull-to-refresh list, and
 * lets the user connect to one, open a remote control, or act on a device through a bottom-sheet
 * menu. Devices load on start, on pull-to-refresh and on try-again. Each load also registers a
 * MediaRouter discovery callback when a Chromecast app id is stored, and route changes from that
 * callback go back into the view model and refresh the matching row. The view model's
 * connectedDevice stream drives the floating action button and row selection, while the old/new
 * device pairs in oldAndNewDeviceLiveData drive unselecting the previous cast route and starting a
 * Cast session for the new one. Rx subscriptions share one CompositeDisposable that is cleared
 * when the view is destroyed.
 */
package com.obteria.tvfellow.remote

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.cast.framework.CastContext
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.RemoteDevicesFragmentBinding
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import com.obteria.tvfellow.utils.BaseFragment
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

/**
 * Registers itself as the list adapter's item-click listener, so row taps and taps on a row's
 * context button both arrive in onItemClick.
 */
class RemoteDevicesFragment : BaseFragment(), FlexibleAdapter.OnItemClickListener {
    private lateinit var binding: RemoteDevicesFragmentBinding

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var remoteViewModel: RemoteViewModel
    /**
     * Stays null until onActivityCreated builds it, which is why every use goes through a safe
     * call.
     */
    var listAdapter: ListAdapter<RemoteDeviceEntryView>? = null
    /**
     * The router and selector are set only at the end of onActivityCreated; until then the safe
     * calls in loadDevices and onStop do nothing.
     */
    private var mediaRouter: MediaRouter? = null
    private var mSelector: MediaRouteSelector? = null
    /**
     * Holds the connectedDevice subscriptions made in onActivityCreated and in
     * successfulDataCallback so they can be released together.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens here so viewModelFactory is set before onActivityCreated uses it to
        // obtain the view model.
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.remote_devices_fragment, container, false
        )
        binding.editTextSearchFilter.hint = getLabel(Label.txt_program_channel_filter)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getLabel(Label.txt_remote_device_header)
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
        val img = ContextCompat.getDrawable(requireContext(), R.drawable.remote_24dp)

        // SRC_IN keeps the icon's shape and alpha but paints it in the accent text colour, to
        // match the accent button background set below.
        img?.setColorFilter(
            PorterDuffColorFilter(ColorManager.accentText(), PorterDuff.Mode.SRC_IN)
        )

        binding.fab.setImageDrawable(img)
        binding.fab.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())


        //hide search filter for remote devices
        binding.editTextSearchFilter.visibility = View.GONE

        // The adapter starts with no items; rows arrive later through successfulDataCallback.
        listAdapter = ListAdapter(null, context)
        listAdapter?.addListener(this)
        binding.programListRecyclerView.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        binding.programListRecyclerView.adapter = listAdapter

        // A pull repeats the whole load, including re-registering MediaRouter discovery.
        binding.swipeRefreshLayout.setOnRefreshListener {
            loadDevices()
        }

        // The view model is scoped to the activity, so its device state outlives this fragment's
        // view and is shared with any fragment of the same activity that requests it this way.
        remoteViewModel =
            ViewModelProvider(requireActivity(), viewModelFactory).get(
                RemoteViewModel::class.java
            )

        // The button does nothing while no device has been connected.
        binding.fab.setOnClickListener {
            remoteViewModel.connectedDevice.value?.let { showRemoteControlFragment(it) }
        }

        // Shows the button only while the connected device has the STB type; the subscription is
        // tied to the view through compositeDisposable.
        remoteViewModel.connectedDevice
            .subscribe { device ->
                if (device.type == RemoteDevice.DeviceType.STB.type) {
                    binding.fab.show()
                } else {
                    binding.fab.hide()
                }
            }.addTo(compositeDisposable)

        // Maps each Resource state onto the refresh spinner: LOADING turns it on, while SUCCESS
        // and ERROR update the list or log and then turn it off.
        remoteViewModel.devices.observe(viewLifecycleOwner) { result ->
            fun onErrorCallback1(data: Resource<List<RemoteDevice>>) {
                errorDataCallback(data)
                binding.swipeRefreshLayout.isRefreshing = false
            }

            fun onSuccessCallback1(data: List<RemoteDevice>) {
                successfulDataCallback(data)
                binding.swipeRefreshLayout.isRefreshing = false
            }

            fun onLoadingCallback1() {
                binding.swipeRefreshLayout.isRefreshing = true
            }

            when (result.status) {
                Resource.Status.ERROR -> onErrorCallback1(result)
                // SUCCESS is treated as always carrying non-null data.
                Resource.Status.SUCCESS -> onSuccessCallback1(result.data!!)
                Resource.Status.LOADING -> onLoadingCallback1()
            }
        }
        // Each value pairs the previous device (first) with the newly chosen one (second), and
        // either may be null.
        remoteViewModel.oldAndNewDeviceLiveData.observe(viewLifecycleOwner) {
            // When the previous device was a Chromecast, its route is released first. The reason
            // is ROUTE_CHANGED when the new device is also a Chromecast and STOPPED otherwise; for
            // example, Chromecast to STB unselects with STOPPED and starts no session.
            if (it.first?.isChromecast == true) {
                val oldDevice = it.first as RemoteDevice
                val newDevice = it.second as RemoteDevice?
                val reason =
                    if (newDevice?.isChromecast == true) MediaRouter.UNSELECT_REASON_ROUTE_CHANGED else MediaRouter.UNSELECT_REASON_STOPPED
                val reasonAsString = if (newDevice?.isChromecast == true)
                    "UNSELECT_REASON_ROUTE_CHANGED" else "UNSELECT_REASON_STOPPED"

                Timber.e(
                    "unselect, olddevice name = ${oldDevice.route?.name}, reason = $reasonAsString"
                )
                // Unselecting fires onRouteUnselected in mediaRouterCallback, which reads this
                // same live data value and selects the new device's route when it is a Chromecast.
                mediaRouter?.unselect(reason)
                if (newDevice?.isChromecast == true) {
                    if (newDevice.route != null) {
                        val routeId = newDevice.route!!.id
                        val routeName = newDevice.route!!.name

                        // The Cast session is started from an intent that carries the target route
                        // id, the device name and a flag under fixed extra keys.
                        val data = Intent().apply {
                            putExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY", routeId)
                            putExtra("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY", routeName)
                            putExtra("CAST_INTENT_TO_CAST_NO_TOAST_KEY", true)
                        }

                        CastContext.getSharedInstance(activity?.applicationContext!!)
                            ?.sessionManager?.startSession(data)

                        Timber.e("select, newDevice name = ${newDevice.route?.name}")
                    } else {
                        Timber.e("newdevice.route == null")
                    }
                }
            } else {
                // Here the previous device was not a Chromecast, so nothing is unselected. A
                // session is started for any new device that has a route.
                val newDevice = it.second as RemoteDevice?
                if (newDevice?.route != null) {
                    val routeId = newDevice.route!!.id
                    val routeName = newDevice.route!!.name

                    val data = Intent().apply {
                        putExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY", routeId)
                        putExtra("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY", routeName)
                        putExtra("CAST_INTENT_TO_CAST_NO_TOAST_KEY", true)
                    }

                    CastContext.getSharedInstance(activity?.applicationContext!!)
                        ?.sessionManager?.startSession(data)

                    Timber.e("select, newDevice name = ${newDevice.route?.name}")
                } else {
                    Timber.e("newdevice.route == null")
                }
            }

            // Button visibility is set again from the new device's isSTB flag, and a null new
            // device hides it.
            if (it.second != null && it.second!!.isSTB) {
                binding.fab.show()
            } else {
                binding.fab.hide()
            }

        }
        // Discovery looks for routes that support remote playback or live video; loadDevices uses
        // this selector when registering the callback.
        mediaRouter = MediaRouter.getInstance(requireContext())
        mSelector = MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
            .build()
    }

    /**
     * Finds the first row whose device serial equals the given id and asks the adapter to redraw
     * it. Callers pass a route id, so Chromecast rows are matched by route id, and no match means
     * nothing happens.
     */
    private fun updateRemoteEntryView(serial: String) {
        val viewHolder = listAdapter?.currentItems?.firstOrNull {
            if (it is RemoteDeviceEntryView) {
                it.device?.serial == serial
            } else {
                false
            }
        }
        val itemToUpdate = viewHolder as RemoteDeviceEntryView?
        itemToUpdate?.let {
            listAdapter?.updateItem(itemToUpdate)
        }
    }

    override fun onStart() {
        super.onStart()
        // Loading on every start pairs with removing the router callback in onStop, so discovery
        // runs only while the fragment is started.
        loadDevices()
    }

    private fun loadDevices() {
        // The view model load always runs, but route discovery is registered only when a
        // Chromecast app id is stored in preferences.
        remoteViewModel.loadDevices()

        val settings = PrefManager.getInstance(requireContext())
        val appId = settings.chromeCastAppId
        if (appId != null) {
            mSelector?.let {
                // Removing before adding keeps a single registration when loads repeat through
                // refresh or try-again.
                mediaRouter?.removeCallback(mediaRouterCallback)
                mediaRouter?.addCallback(
                    it,
                    mediaRouterCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        mediaRouter?.removeCallback(mediaRouterCallback)
    }

    /**
     * Only onRouteChanged and onRouteUnselected act on the fragment's state; the other overrides
     * just log.
     */
    private var mediaRouterCallback: MediaRouter.Callback = object : MediaRouter.Callback() {
        override fun onRouteSelected(
            router: MediaRouter, selectedRoute: MediaRouter.RouteInfo,
            reason: Int, requestedRoute: MediaRouter.RouteInfo
        ) {
            Timber.e("onRouteSelected, name = ${selectedRoute.name}")

        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            // Only TV-type routes are reported to the view model. In the connected, connecting and
            // disconnected states the matching row is also redrawn, while other states only update
            // the view model.
            if (route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV) {
                remoteViewModel.updateChromecastDevices(route.name, route.id, route)

                when (route.connectionState) {
                    MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED -> {
                        updateRemoteEntryView(route.id)
                    }
                    MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTING -> {
                        updateRemoteEntryView(route.id)
                    }
                    MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED -> {
                        updateRemoteEntryView(route.id)
                    }
                }
            }
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Timber.e("onRouteAdded = route = ${route.description}")
            super.onRouteAdded(router, route)
        }

        override fun onRouteUnselected(
            router: MediaRouter,
            route: MediaRouter.RouteInfo,
            reason: Int
        ) {
            Timber.e("onRouteUnselected, name = ${route.name}")

            // This completes a switch started in the oldAndNewDeviceLiveData observer: once the
            // old route is released, the pending new device's route is selected if that device is
            // a Chromecast.
            remoteViewModel.oldAndNewDeviceLiveData.value?.second?.let {
                if (it.isChromecast) {
                    mediaRouter?.selectRoute(it.route!!)
                }
            }
        }
    }


    /**
     * Only logs the error; the caller resets the spinner.
     */
    private fun errorDataCallback(it: Resource<List<RemoteDevice>>?) {
        Timber.e(it?.throwable)
    }

    /**
     * Rebuilds the list from scratch. Each row gets the connectedDevice stream so it can render
     * its own selection state.
     */
    private fun successfulDataCallback(it: List<RemoteDevice>) {
        listAdapter?.clear()

        val mapped = it.map { item ->
            RemoteDeviceEntryView(item, remoteViewModel.connectedDevice)
        }
        listAdapter?.addItems(0, mapped)
        listAdapter?.addListener(this)

        // On the first load with no connection yet, the device flagged as currentDevice is
        // connected; if none is flagged, the stream stays empty.
        if (!remoteViewModel.connectedDevice.hasValue()) {
            val currentDevice = it.firstOrNull { item -> item.currentDevice == true }
            currentDevice?.let { remoteViewModel.connectedDevice.onNext(currentDevice) }
        } else {
            // With a device already connected, its current value is read once and the list scrolls
            // to the last row with the same serial. For example, a match in the third row gives
            // index 2, which is scrolled to 4 px below the top.
            remoteViewModel
                .connectedDevice
                .take(1)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val selectedDevice = listAdapter?.currentItems?.lastOrNull { item ->
                        if (item is RemoteDeviceEntryView) {
                            return@lastOrNull (item).device?.serial == it.serial
                        }
                        return@lastOrNull false
                    }
                    val ind = listAdapter?.currentItems?.indexOf(selectedDevice)
                    if (ind != null) {
                        (binding.programListRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                            ind,
                            4
                        )
                    }
                }.addTo(compositeDisposable)
        }
    }

    /**
     * Retrying repeats the full load, discovery registration included.
     */
    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        loadDevices()
    }

    /**
     * A context-button tap opens the menu. A plain tap on an unselected STB, Mobile or Chromecast
     * row connects that device, while a tap on an already selected STB opens the menu. Returning
     * false leaves the adapter's own selection handling off.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        if (view != null && view.id == R.id.context_button) {
            val device = listAdapter?.getItem(position) as RemoteDeviceEntryView
            device.device?.let { showContextMenu(it) }
        } else {
            val device = listAdapter?.getItem(position) as RemoteDeviceEntryView
            device.device?.let {
                if (it.type == RemoteDevice.DeviceType.STB.type) {
                    if (!device.selected) {
                        remoteViewModel.connectedDevice.onNext(it)
                    } else {
                        showContextMenu(it)
                    }
                } else if (it.type == RemoteDevice.DeviceType.Mobile.type) {
                    if (!device.selected) {
                        remoteViewModel.connectedDevice.onNext(it)
                    }
                } else if (it.type == RemoteDevice.DeviceType.Chromecast.type) {
                    if (!device.selected) {
                        remoteViewModel.connectedDevice.onNext(it)
                    }
                } else {
                    Timber.e("type was not Mobile or STB, therefore no further actions are required!")
                }
            }
        }

        return false
    }

    /**
     * The device is published on the view model before the fragment swap, so it is already set
     * when the remote control screen is created.
     */
    private fun showRemoteControlFragment(deviceToControl: RemoteDevice) {
        remoteViewModel.remoteControlDevice.onNext(deviceToControl)
        replaceCurrentFragment(RemoteControlFragment(), true, null)
    }

    /**
     * Builds the menu from the device's state. Connect appears when it is not the connected
     * device, and Disconnect when it is connected but not the current device. Start remote and
     * Turn off are added for an STB with remoteAllowed. For example, a connected, non-current STB
     * with remote allowed gets three buttons, while a device that qualifies for none gets an empty
     * sheet.
     */
    private fun showContextMenu(device: RemoteDevice) {
        val actions = mutableListOf<Pair<String, () -> Unit>>()

        if (device.serial != remoteViewModel.connectedDevice.value?.serial) {
            actions.add(Pair(requireContext().getLabel(Label.txt_remote_button_connect)) {
                connectAction(device, this)
            })
        } else {
            if (device.currentDevice == false) {
                actions.add(Pair(requireContext().getLabel(Label.txt_remote_button_disconnect)) {
                    remoteViewModel.clearConnections()
                })
            }
        }

        if (device.remoteAllowed && device.isSTB) {
            actions.add(Pair(requireContext().getLabel(Label.txt_remote_button_start_remote)) {
                showRemoteControlFragment(device)
            })
            actions.add(Pair(requireContext().getLabel(Label.txt_remote_button_turn_off)) {
                turnOffAction(device, this)
            })
        }

        val dialog = BottomSheetDialog(requireContext())
        val v = LinearLayout(context)
        // Sizes are in dp converted to pixels: 8 dp side padding, 16 dp bottom padding, and 48 dp
        // buttons with an 8 dp top margin.
        val dp = Util.dpToPixel(8, activity)
        v.setOrientation(LinearLayout.VERTICAL)

        v.setPadding(dp, 0, dp, Util.dpToPixel(16, activity))
        v.setBackgroundColor(ColorManager.windowBackground())
        // add buttons
        actions.forEach {
            val button = AppCompatButton(requireContext())
            button.text = it.first
            button.setSupportAllCaps(false)
            button.setTextColor(ColorManager.accentText())
            button.setBackgroundColor(ColorManager.accent())
            button.setTextAppearance(R.style.Headline)
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPixel(
                        48, activity
                    )
                )
            params.setMargins(0, Util.dpToPixel(8, activity), 0, 0)
            button.layoutParams = params
            v.addView(button)
            // The chosen action runs before the sheet is dismissed.
            button.setOnClickListener { _ ->
                run {
                    it.second()
                    dialog.dismiss()
                }
            }
        }
        dialog.setContentView(v)
        dialog.create()
        dialog.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but keeps the container usable, so a recreated view can
        // add new ones without stacking old ones.
        compositeDisposable.clear()
    }

    /**
     * Subscriptions made in onActivityCreated and after loads are released when the view is
     * destroyed, and again here.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }
}
