package com.obteria.com.vanek_core.model.user

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A login saved on the device: contract (name), PIN (password) and domain.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.ALWAYS)
data class User(val name: String, val password: String, val domain: String)
