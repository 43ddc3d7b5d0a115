package com.obteria.tvfellow.settings

/**
 * Told by a settings row with a switch (SettingEntryView) when the user flips it; tagID names the
 * row (SettingsFragment's item tags).
 */
interface SettingsListener {
    fun onSwitchChanged(tagID: Int, value: Boolean)
}
