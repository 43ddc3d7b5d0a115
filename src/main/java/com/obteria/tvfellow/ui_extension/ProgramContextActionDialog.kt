/*
 * Builds a bottom sheet that offers only the actions a programme or recording allows, and passes
 * taps on to a listener the caller supplies. At construction the layout is inflated and bound
 * through its generated Impl, and its texts come from the Label table and its colours from
 * ColorManager. A ContextActionVisibility then decides which buttons show: it is built from the
 * recording when one is given, otherwise from the programme and the entry now running. The
 * listener is attached later through setOnclickListener, and show and dismiss act on the one
 * BottomSheetDialog the instance owns.
 */
package com.obteria.tvfellow.ui_extension

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.com.vanek_core.model.rights.DeviceType
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.ContextActionVisibility
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ProgramContextViewBinding
import com.obteria.tvfellow.databinding.ProgramContextViewBindingImpl

/**
 * A bottom sheet with the actions a programme (programEntry, with currentTime the programme running
 * now on its channel) or a recording allows by its rights (ContextActionVisibility), shown in
 * program_context_view; a tap goes to the ClickListener set with setOnclickListener.
 */
class ProgramContextActionDialog(
    context: Context,
    channelData: ChannelData?,
    programEntry: ProgramEntry? = null,
    currentTime: ProgramEntry.Epg? = null,
    recording: Recording? = null,
    deviceType: DeviceType
) {
    /**
     * Each callback receives the tapped view; actionVisibility decides which buttons the sheet
     * shows, not the listener.
     */
    interface ClickListener {
        fun watchClicked(view: View)
        fun watchChannelClicked(view: View)
        fun resumeClicked(view: View)
        fun detailsClicked(view: View)
        fun deleteClicked(view: View)
        fun recordClicked(view: View)
        fun seriesRecordClicked(view: View)
    }

    /** The form SearchFragment calls. */
    constructor(context: Context, programEntry: ProgramEntry?, channel: ChannelData?, epg: ProgramEntry.Epg?, type: DeviceType) :
            this(context, channel, programEntry, epg, null, type)

    /**
     * The instance creates this dialog once and owns it; init puts the bound view into it, and
     * show and dismiss act on this same dialog.
     */
    private val dialog = BottomSheetDialog(context)

    // The layout's own Impl binds it, so the sheet needs no DataBindingUtil mapper.
    val binding: ProgramContextViewBinding = ProgramContextViewBindingImpl(null,
        LayoutInflater.from(context).inflate(R.layout.program_context_view, null, false))

    /** What the sheet offers. */
    val actionVisibility: ContextActionVisibility =
        if (recording != null) ContextActionVisibility(recording, channelData, deviceType, showDetails = true, context = context)
        else ContextActionVisibility(programEntry, currentTime, channelData, deviceType, context = context, showDetails = true)

    /**
     * The texts and colours go on the views first; then actionVisibility is given to the binding
     * and applied at once by executePendingBindings, so the content view handed to the dialog
     * already shows only the permitted actions.
     */
    init {
        binding.textViewWatch.text = getLabel(Label.txt_watch)
        binding.textViewResume.text = getLabel(Label.txt_streaming_resume)
        binding.textViewWatchChannel.text = getLabel(Label.txt_to_channel)
        binding.textViewRecord.text = getLabel(Label.txt_record)
        binding.textViewSeriesRecord.text = getLabel(Label.txt_record_series)
        binding.textViewDelete.text = getLabel(Label.txt_pvr_delete_button)
        binding.textViewDetails.text = getLabel(Label.txt_menu_detailview)
        binding.channelNoPermissionsText.text = getLabel(Label.txt_channel_no_permissions)

        // The sheet's root gets the cell background, and the seven action texts below get the
        // accent colour as their tint and text colour.
        binding.root.setBackgroundColor(ColorManager.cellBackground(true))
        binding.channelNoPermissionsText.setTextColor(ColorManager.cellBackgroundText())
        listOf(binding.textViewWatch, binding.textViewResume, binding.textViewWatchChannel, binding.textViewRecord,
            binding.textViewSeriesRecord, binding.textViewDelete, binding.textViewDetails).forEach {
            // ColorStateList.valueOf gives a single tint for every state, so pressed or disabled
            // buttons keep the same accent.
            it.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
            it.setTextColor(ColorManager.accentText())
        }
        binding.setActionVisibility(actionVisibility)
        binding.executePendingBindings()
        dialog.setContentView(binding.root)
    }

    /**
     * Stores the listener in the binding's clickListener variable; executePendingBindings pushes
     * it to the views now instead of on the next frame, so a tap right after this call already
     * reaches it.
     */
    fun setOnclickListener(listener: ClickListener) {
        binding.setClickListener(listener)
        binding.executePendingBindings()
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
