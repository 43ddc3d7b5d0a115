package com.obteria.com.vanek_core.model.util

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.Fragment
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * The label texts of one language, as the server sent them (key -> text). The last map received is
 * also stored, so that the texts are there before the next fetch, or when it fails.
 */
class Localization private constructor(val language: AppLanguage, private val texts: Map<String, String>) {

    enum class AppLanguage(val locale: String) {
        GERMAN("de"), ENGLISH("en");

        companion object {
            /** Throws for a language code the app has no texts for. */
            fun from(code: String): AppLanguage = values().first { it.locale == code }
        }
    }

    fun text(key: String): String? = texts[key]

    companion object {
        @Volatile
        var current: Localization? = null
            private set

        fun setLocalizedMap(map: Map<*, *>?, context: Context, language: AppLanguage): Localization {
            val prefs = context.getSharedPreferences("labels", Context.MODE_PRIVATE)
            val texts: Map<String, String> = if (map != null) {
                map.entries.associate { it.key.toString() to it.value.toString() }
                    .also { prefs.edit().putString(language.locale, jacksonObjectMapper().writeValueAsString(it)).apply() }
            } else {
                prefs.getString(language.locale, null)?.let { jacksonObjectMapper().readValue<Map<String, String>>(it) } ?: emptyMap()
            }
            return Localization(language, texts).also { current = it }
        }
    }
}

/**
 * The text of a label with its placeholders {0}, {1}, ... replaced by args; the key itself while
 * no text for it has arrived.
 */
private fun labelText(key: String, args: Array<out String?>): String {
    var text = Localization.current?.text(key) ?: key
    args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg ?: "") }
    return text
}

fun getLabel(key: String, vararg args: String?): String = labelText(key, args)

fun getLabel(context: Context, key: String, vararg args: String?): String = labelText(key, args)

fun getLabel(resources: Resources, key: String, vararg args: String?): String = labelText(key, args)

fun getLabel(fragment: Fragment, key: String, vararg args: String?): String = labelText(key, args)

@JvmName("getLabelOfContext")
fun Context.getLabel(key: String, vararg args: String?): String = labelText(key, args)

@JvmName("getLabelOfResources")
fun Resources.getLabel(key: String, vararg args: String?): String = labelText(key, args)
