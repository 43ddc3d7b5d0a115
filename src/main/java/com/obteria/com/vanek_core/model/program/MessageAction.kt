/*
 * Jackson model for a message action: all four fields are nullable and default to null, unknown
 * JSON keys are ignored, and nulls are still written out.
 */
package com.obteria.com.vanek_core.model.program

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class MessageAction(var type: String? = null, var menuId: Int? = null, var channelId: Int? = null, var notAvailableImage: String? = null)
