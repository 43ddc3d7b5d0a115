package com.obteria.com.vanek_core.model.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * The parts of ProviderParams, and the provider's other settings. Classes without fields keep a
 * section the app reads nothing from yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class TvGuideParams(val imageRefreshInterval: Int? = null)

@JsonIgnoreProperties(ignoreUnknown = true)
class DetailScreenParams

@JsonIgnoreProperties(ignoreUnknown = true)
class MobileConnect

@JsonIgnoreProperties(ignoreUnknown = true)
class Panel

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class StartScreen(val logo: String? = null)

/**
 * The TV flavour's start: entryPoint and the channel to start with; directNumberInputMask names the
 * mask image of the channel number input.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Common(val entryPoint: StartUpEntryPoint = StartUpEntryPoint.Menu, val startUpChannelId: Int? = null,
                  val directNumberInputMask: String = "")

enum class StartUpEntryPoint { Menu, Channel }

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class Screen(val alphamaskListSelector: String? = null)

@JsonIgnoreProperties(ignoreUnknown = true)
class WidgetSettings

@JsonIgnoreProperties(ignoreUnknown = true)
class Radio

@JsonIgnoreProperties(ignoreUnknown = true)
class Coverflow

@JsonIgnoreProperties(ignoreUnknown = true)
class ContractInfos

/**
 * Whether to fall back to SD when HD is not allowed: always, or after asking.
 */
enum class SDFallbackValue { YES, ASK }
