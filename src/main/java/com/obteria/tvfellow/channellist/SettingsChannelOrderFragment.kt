package com.obteria.tvfellow.channellist

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.ListAdapter
import com.obteria.tvfellow.databinding.ChannellistOrderFragmentBinding
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout

import eu.davidea.flexibleadapter.FlexibleAdapter

import javax.inject.Inject

import kotlin.math.max
import kotlin.math.min

import okhttp3.Cache

class SettingsChannelOrderFragment : BaseFragment(), FlexibleAdapter.OnItemMoveListener, FlexibleAdapter.OnItemClickListener {

    lateinit var binding : ChannellistOrderFragmentBinding

    val TAG = javaClass.name

    /*
        Stores the current type of the Channels (TV / Radio) that is currently displayed
        in the screen of the fragment
        0 = tv
        1 = radio
        @see companion object TV_SORTING & RADIO_SORTING
     */
    private var sortingType: Int = 0

    private val RESET_CHANNELSORTING_ID = 11224

    val adapter = ListAdapter<ChannelItemView>(null, context)
    private var originalList: List<ChannelItemView>? = null

    private var statusResource = MutableLiveData<Resource<*>>()

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    lateinit var channelDataViewModel : ChannelDataViewModel

    @Inject
    lateinit var cache: Cache

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Without arguments, sortingType stays 0, so the TV list is shown.
        arguments?.let {
            // Store the current type of the Channels (TV / Radio) that will be displayed
            sortingType = it.getInt(bundleKey)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.channellist_order_fragment, container, false
        )

        // The overlay follows statusResource, which the channel observer feeds with every emitted
        // resource.
        binding.statusOverlay.setContent {
            ProgressLayout(
                statusResource = statusResource,
                context = this
            )
        }
        return binding.root
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set toolbar title
        var titleText = if(sortingType == TV_SORTING) getLabel(Label.txt_menu_tv_channel_order) else getLabel(Label.txt_menu_radio_channel_order)
        binding.toolbar.title = titleText

        // activate support Toolbar
        initSupportActionBar(binding.toolbar)
        // add back arrow to Toolbar
        showBackArrowInToolbar()

        // init DrawableStart of Save FAB
        val fabDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.done__24dp)
        fabDrawable?.setColorFilter(
            ColorManager.primaryText(),
            PorterDuff.Mode.SRC_IN
        )
        binding.fab.setImageDrawable(fabDrawable)
        binding.fab.setSupportBackgroundTintList(ColorStateList.valueOf( ColorManager.accent() ))
        binding.fab.setBackgroundTintList(ColorStateList.valueOf(ColorManager.accent()))
        binding.fab.setColorFilter(ColorManager.accentText())

        channelDataViewModel = ViewModelProvider(this, viewModelFactory).get(ChannelDataViewModel::class.java)

        // set the observer for the channels to sort
        channelDataViewModel.channelsForSorting.observe(viewLifecycleOwner, Observer
        {
            // Every status, including loading, is forwarded to the overlay before being handled.
            statusResource.value =  it
            when (it?.status) {
                Resource.Status.SUCCESS -> setupChannelList(it.data)
                Resource.Status.ERROR -> {
                    Log.e(TAG, "status = ERROR, message = " + it.throwable?.localizedMessage)
                    showError(it?.throwable!!)
                }
                null -> Log.e(TAG, "response status is null--> should never happen!")
                else -> {}
            }
        })

        // set the observer for the save FAB
        channelDataViewModel.hasChannellistChanged.observe(viewLifecycleOwner, Observer
        {
            // The save button is visible only while the view model reports the order differs from
            // the loaded one.
            if (it) binding.fab.show() else binding.fab.hide()
        })

        channelDataViewModel.channellistSaving.observe(viewLifecycleOwner, Observer {
            if(it?.status == Resource.Status.ERROR) {
                val errorMsg = getLabel(Label.txt_saving_failed)
                Snackbar.make(
                    binding.coordinatorRootLayout,
                    errorMsg,
                    Snackbar.LENGTH_SHORT
                ).show()
            }
            else if(it.status == Resource.Status.SUCCESS) {
                // A successful save closes the screen.
                activity?.onBackPressed()
            }
        })

        binding.fab.setOnClickListener{
            // Any sortingType other than TV_SORTING saves the radio list.
            if(sortingType == TV_SORTING){
                channelDataViewModel.saveChannellist()
            }
            else{
                channelDataViewModel.saveChannellistRadio()
            }
        }

        // get from the ViewModel the Channels for Sorting
        if (sortingType == TV_SORTING) channelDataViewModel.getChannelsForSorting()
        else  channelDataViewModel.getRadioChannelsForSorting()

        binding.setLifecycleOwner(viewLifecycleOwner)


        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activate support Toolbar
        val toolbar = getView()?.findViewById<Toolbar>(R.id.toolbar)
        initSupportActionBar(toolbar)
    }

    private fun setupChannelList(data: List<ChannelData>?) {
        // Each SUCCESS emission rebuilds the list, so clearing first keeps items from being added
        // twice.
        adapter.clear()

        val list = data?.map {
            ChannelItemView(it)
        }
        originalList = list

        adapter.addItems(0, list!!)

        binding.channellistRecyclerView.layoutManager = LinearLayoutManager(context)

        // Register item click listeners
        adapter.addListener(this)

        binding.channellistRecyclerView.adapter = adapter

        // Reordering works both by long press and by drag handle.
        adapter.setLongPressDragEnabled(true)
        adapter.setHandleDragEnabled(true)
    }


    /**
     * Callback called when an item is clicked; lets the user pick a new position for the channel.
     *
     * @param view     the clicked view.
     * @param position the adapter position of the Item.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {

        val item = adapter.getItem(position)
        val channelData = (item as? ChannelItemView)?.channelData

        // if channel is null --> get out of here
        if (channelData != null) {

            // Create a new picker, setting the minimum and maximum limits for the values to be picked.
            val numberPicker = NumberPicker(context)
            // The picker is 1-based for display. For example, with 20 channels the values 1..20
            // map to adapter positions 0..19.
            numberPicker.minValue = 1
            numberPicker.maxValue = adapter.itemCount
            numberPicker.value = position + 1

            val alertBuilder = ColoredAlertDialog(requireContext())
            alertBuilder.setTitle(getLabel(Label.txt_channel_sorting_change_position_caption))
                .setMessage(getLabel(Label.txt_channel_sorting_change_position_description,
                    channelData.displayName))
                .setView(numberPicker)
                .setCancelable(true)

                // Cancel Button
                .setNegativeButton(getLabel(Label.txt_cancel)) { dialog, _ -> dialog.cancel() }
                // OK Button
                .setPositiveButton(getLabel(Label.txt_ok)) { _, _ ->

                    val newPosition = numberPicker.value - 1

                    // if channel position has changed--> call MoveItem
                    if(position != newPosition) {
                        // onlyNotify is false because a dialog pick has not moved anything yet.
                        updateListAfterMove(position, newPosition, false)
                        checkIfChannellistHasChanged()
                    }

                }.create().show()
        }

        return true
    }

    /**
     * Callback invoked when the Adapter triggers a state change or a user action.
     *
     * @param viewHolder  the current ViewHolder instance.
     * @param actionState the new state
     * @see ItemTouchHelper.ACTION_STATE_IDLE
     *
     * @see ItemTouchHelper.ACTION_STATE_SWIPE
     *
     * @see ItemTouchHelper.ACTION_STATE_DRAG
     */
    override fun onActionStateChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {

        // check if the drag operation was finished
        if(actionState == ItemTouchHelper.ACTION_STATE_IDLE){
            // This is deferred to run after the RecyclerView finishes handling the drop. The
            // adapter has already moved the item during the drag, so only a refresh and a change
            // check are needed.
            binding.channellistRecyclerView.post {

                // force the list to update if FlexibleAdapter does not do it
                adapter.notifyDataSetChanged()

                checkIfChannellistHasChanged()
            }
        }
    }

    /**
     * moves the item if needed and notifies the adapter about the changed range
     *
     */
    private fun updateListAfterMove(fromPosition: Int, toPosition: Int, onlyNotify: Boolean = true){

        // With the default onlyNotify = true, the caller has already moved the item and only rows
        // are refreshed.
        if (!onlyNotify){
            adapter.moveItem(fromPosition, toPosition)
        }

        // Every row between both positions shifts by one, so all of them are rebound. For example,
        // moving from 7 to 2 gives min 2, max 7, range 6, so positions 2..7 are refreshed.
        val minPosition = min(fromPosition, toPosition)
        val maxPosition = max(fromPosition, toPosition)
        val range = maxPosition - minPosition + 1

        adapter.notifyItemRangeChanged(minPosition, range)
    }


    /**
     * Callback called when an Item is moved.
     *
     * @param fromPosition the start position (Adapter position).
     * @param toPosition   the end up position (Adapter position).
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // The adapter performs the move itself; this only logs.
        Log.e(TAG, "onItemMove from position $fromPosition to position $toPosition")
    }

    /**
     * Checks if the channellist has changed
     * --> set changed channels to the follow up view model
     * --> check if the channellist has been changed
     */
    private fun checkIfChannellistHasChanged() {
        // This is a snapshot of the current on-screen order. It assumes every item is a
        // ChannelItemView with non-null channelData.
        val channels = adapter.currentItems.map { (it as ChannelItemView).channelData!! }

        channelDataViewModel.changedChannels = channels
        channelDataViewModel.isChannellistEqual()
    }

    /**
     * @see BaseFragment.onBackPressed
     */
    override fun onBackPressed(): Boolean {

        // Returning true consumes the back press. The dialog cannot be cancelled, so the user must
        // choose Yes or No.
        if (channelDataViewModel.hasChannellistChanged.value == true) {

            val alertBuilder = ColoredAlertDialog(context)
            alertBuilder.setTitle(getLabel(Label.txt_messagebox_title_channelsorting))
                .setMessage(getLabel(Label.txt_channel_sorting_save_data))
                .setCancelable(false)

                // No Button
                .setNegativeButton(getLabel(Label.txt_no)) { dialog, _ ->
                    dialog?.dismiss()
                    // Choosing No drops the changes and leaves the screen without saving.
                    activity?.supportFragmentManager?.popBackStack()
                }
                // Yes Button
                .setPositiveButton(getLabel(Label.txt_yes)) { dialog, _ ->

                    // call saveChannellist in CHVM
                    if (sortingType == TV_SORTING) {
                        // The save is only started. The screen is popped right after, without
                        // waiting for channellistSaving.
                        channelDataViewModel.saveChannellist()
                    } else {
                        channelDataViewModel.saveChannellistRadio()
                    }

                    // dismiss dialog and go back
                    dialog?.dismiss()
                    activity?.supportFragmentManager?.popBackStack()
                }.create().show()

            return true
        }

        // false lets the default back handling run when nothing changed.
        return false
    }

    /**
     * Every drag target position is accepted.
     */
    override fun shouldMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        return true
    }


    companion object {

        /*
            -----  Constants for @see sortingType  -----
         */
        /** 0 : TV Channels */
        const val TV_SORTING = 0
        /** 1 : Radio Channels */
        const val RADIO_SORTING = 1
        const val bundleKey = "channelSortingKey"

        /**
         * type is expected to be TV_SORTING or RADIO_SORTING. Any value other than TV_SORTING is
         * treated as radio throughout.
         */
        fun newInstance(type: Int): SettingsChannelOrderFragment {

            return SettingsChannelOrderFragment().apply {
                arguments =  Bundle().apply {
                    // put in the Bundle the sorting type of the Channels
                    putInt(bundleKey, type)
                }
            }
        }
    }
}
