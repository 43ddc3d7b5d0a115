package com.obteria.com.vanek_core.viewmodel.all

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry

import java.util.Date

/**
 * Hands a programme from one screen of the activity to the next: sharedData is the (entry,
 * channel) the detail page shows, programPagerTime the start time the channel pager opens at.
 */
class SharedProgramViewModel : ViewModel() {
    val sharedData = MutableLiveData<Pair<ProgramEntry?, ChannelData?>>()
    val programPagerTime = MutableLiveData<Date>()
}
