package com.obteria.com.vanek_core.model.menu

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date
import org.joda.time.DateTime

/**
 * What a menu item or widget does when chosen; value is its number in the JSON.
 */
enum class ActionType(val value: Int) {
    OpenMenu(1), OpenWidgetGroup(2), OpenChannel(3), OpenActivationSettings(4), Logout(5), Finish(6)
}

/**
 * The action of a menu item or widget: type is an ActionType value; the other fields are its
 * target, as far as the type needs one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class ItemAction(val menuId: Int?, val widgetGroupId: Int?, val channelId: Int?, val eventId: String?,
                 val jobId: Int?, val url: String?, val packageName: String?, val text: String?,
                 @JsonProperty("type") typeValue: Int?) {
    val type: ActionType? = ActionType.values().firstOrNull { it.value == typeValue }
}

/**
 * An entry of the TV flavour's menu, with its sub-menu in subItems.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MenuItem(val id: Int, val action: ItemAction?, val icon: String?, val name: String,
                    val focusedIcon: String?, val description: String?, val subItems: List<MenuItem>?)

/**
 * Sent with menu requests: the action types this app supports, so that the server leaves out the
 * items of any other type.
 */
class SupportedTypes(supportsOpenChannel: Boolean, supportsOpenActivationSettings: Boolean) {
    val actionTypes: Collection<Int> = ActionType.values().filter {
        (it != ActionType.OpenChannel || supportsOpenChannel) &&
            (it != ActionType.OpenActivationSettings || supportsOpenActivationSettings)
    }.map { it.value }
}

/**
 * A group of widgets shown together.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class WidgetBundle(val widgets: List<Widget> = emptyList())

/**
 * A widget of the TV flavour's start screen. An EPG widget shows the program at timeType (time for
 * Time) of a channel from channelSource: the one channelType names, or without channelType each
 * channel in turn for channelCycleInterval seconds. A PVR widget shows the recordings of pvrType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
class Widget(val action: ItemAction? = null, val channelSource: EEpgWidgetChannelSource? = null,
             val channelType: EEpgWidgetChannelType? = null, val channelCycleInterval: Int? = null,
             val timeType: EEpgWidgetTime? = null, @JsonProperty("time") timeDate: Date? = null,
             val pvrType: EPvrWidgetType? = null) {
    val time: DateTime? = timeDate?.let { DateTime(it) }
}

enum class EEpgWidgetChannelSource { Active, Radio }

enum class EEpgWidgetChannelType { CurrentChannel, FirstChannel, SpecificChannel }

enum class EEpgWidgetTime { Now, Next, Time }

/**
 * The recordings a PVR widget shows; value is sent to the server.
 */
enum class EPvrWidgetType(val value: Int) { Latest(0), Scheduled(1) }
