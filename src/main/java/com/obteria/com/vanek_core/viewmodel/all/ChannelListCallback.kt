package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.channel.ChannelData

import timber.log.Timber

/**
 * Starts the channel action on the channel at position [numberInput] (1-based),
 * or on the first channel when [numberInput] is -1
 */
internal class ChannelListCallback(private val numberInput: Int,private val manager: StreamingManager): (ChannelData.ChannelList?, Throwable?) -> Unit {

    /**
     * Either argument may be non-null. Each is handled on its own, so a response and an error are
     * never exclusive here.
     */
    override fun invoke(response: ChannelData.ChannelList?, e: Throwable?) {
        if (response !== null) {
            if (numberInput == -1) {
                manager.startChannelAction(response.tvChannels[0], null, true, false, false, null)
            } else {
                // numberInput is 1-based, so channel 1 is index 0. It must be between 1 and the
                // list size.
                manager.startChannelAction(response.tvChannels[numberInput - 1], null, true, false, false, null)
            }
        }

        e?.let {
            Timber.e("startChannelActionWithFirstChannel failed! ${it.localizedMessage}")
        }
    }
}
