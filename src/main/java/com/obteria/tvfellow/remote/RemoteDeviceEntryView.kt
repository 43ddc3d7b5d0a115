/*
 * Shows one RemoteDevice as a row and keeps its connected mark current by watching the
 * connectedDevice BehaviorSubject. Each bind takes a snapshot of selected, draws with it, and
 * subscribes once for the first emission that flips it, then asks the adapter to rebind this item.
 * The holder keeps that subscription so a rebind or unbind disposes it before another starts. A
 * null device is never selected.
 */
package com.obteria.tvfellow.remote

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.remote.RemoteDevice
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * One row of RemoteDevicesFragment: a device's name and kind, marked while it is the connected
 * device, with the context button whose taps reach the fragment's onItemClick by its id.
 */
class RemoteDeviceEntryView(val device: RemoteDevice?, private val connectedDevice: BehaviorSubject<RemoteDevice>) :
    AbstractFlexibleItem<RemoteDeviceEntryView.ViewHolder>() {

    /** Whether this row's device is the connected one (same serial). */
    val selected: Boolean
        get() = device != null && connectedDevice.value?.serial == device.serial

    /**
     * Rows match by device equality; hashCode of a null device is 0.
     */
    override fun equals(other: Any?): Boolean = other is RemoteDeviceEntryView && other.device == device

    override fun hashCode(): Int = device.hashCode()

    override fun getLayoutRes(): Int = R.layout.remote_device_entry_view

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder =
        ViewHolder(view, adapter)

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        // Snapshot of the mark used for drawing and compared against the live selected value
        // below.
        val isSelected = selected
        // The row is bound again once a change of the connected device changes its mark.
        holder.connectedChange?.dispose()
        // Disposing first matters because holders are recycled and an old subscription would
        // refresh the wrong item. The replayed current value matches the snapshot and is filtered
        // out; e.g. if this row is connected and another device connects, selected turns false,
        // the one-shot stream fires and notifyItemChanged runs on the main thread.
        holder.connectedChange = connectedDevice.filter { selected != isSelected }.firstElement()
            .observeOn(AndroidSchedulers.mainThread()).subscribe { adapter.notifyItemChanged(adapter.getGlobalPositionOf(this)) }
        holder.itemView.setBackgroundColor(if (isSelected) ColorManager.accent() else ColorManager.cellBackground())
        val textColor = if (isSelected) ColorManager.accentText() else ColorManager.cellBackgroundText()
        // Falls back to the serial; if both are null the TextView shows no text.
        holder.name.text = device?.name ?: device?.serial
        holder.name.setTextColor(textColor)
        holder.type.text = device?.deviceTypeName
        holder.type.setTextColor(textColor)
        holder.connected.setTextColor(textColor)
        // GONE rather than INVISIBLE, so the indicator takes no space on rows that are not
        // connected.
        holder.connected.visibility = if (isSelected) View.VISIBLE else View.GONE
    }

    /**
     * Stops the pending subscription so a recycled holder cannot trigger a refresh for this item.
     */
    override fun unbindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int) {
        holder.connectedChange?.dispose()
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val name: TextView = view.findViewById(R.id.deviceName)
        val type: TextView = view.findViewById(R.id.deviceType)
        val connected: TextView = view.findViewById(R.id.connectedIndicator)
        /**
         * The holder is the click listener, set once when the holder is created instead of on
         * every bind.
         */
        val contextButton: Button = view.findViewById<Button>(R.id.context_button).also { it.setOnClickListener(this) }
        /**
         * Replaced on each bind and disposed on rebind and unbind; null before the first bind.
         */
        var connectedChange: Disposable? = null
    }
}
