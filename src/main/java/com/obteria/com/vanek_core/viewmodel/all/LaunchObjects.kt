/*
 * Bundles what the launch loads into one object per platform: TV gets extended colours, while
 * mobile gets provider colours plus the recording mappings.
 */
package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.provider.ContractInfos
import com.obteria.com.vanek_core.model.provider.ProviderParams
import com.obteria.com.vanek_core.model.recording.RecordingMapping
import com.obteria.com.vanek_core.model.rights.Rights

/**
 * What the launch loads before the main screen opens; millis is the value of the minimum-wait
 * timer.
 */
data class TvLaunchObject(val params: ProviderParams, val extendedColors: ExtendedColors,
                          val contractInfos: ContractInfos, val rights: Rights, val millis: Long)

/**
 * Mobile counterpart of TvLaunchObject: the same params, contract infos, rights and timer value,
 * with the recording mappings added as a list.
 */
data class MobileLaunchObject(val params: ProviderParams, val providerColors: ProviderColors,
                              val contractInfos: ContractInfos, val rights: Rights,
                              val recordingMapping: List<RecordingMapping>, val millis: Long)
