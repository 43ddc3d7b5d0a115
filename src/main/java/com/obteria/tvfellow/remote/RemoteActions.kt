package com.obteria.tvfellow.remote

import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel

private fun RemoteDevicesFragment.remoteViewModel() =
    ViewModelProvider(requireActivity(), viewModelFactory).get(RemoteViewModel::class.java)

/**
 * Makes device the connected device: MainActivity hands a set-top box the stream (or takes it back
 * to this phone), and the fragment starts a Cast session for a Chromecast's route.
 */
fun connectAction(device: RemoteDevice, fragment: RemoteDevicesFragment) {
    fragment.remoteViewModel().connectedDevice.onNext(device)
}

/**
 * Sends the power key to the set-top box device through the server.
 */
fun turnOffAction(device: RemoteDevice, fragment: RemoteDevicesFragment) {
    fragment.remoteViewModel().sendKey(RemoteViewModel.KEYMAP.Power, device)
}
