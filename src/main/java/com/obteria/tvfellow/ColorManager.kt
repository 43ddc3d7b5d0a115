package com.obteria.tvfellow

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.utils.PrefManager

/**
 * The app's colour scheme: the provider colours that LaunchActivity stores in PrefManager, each
 * one falling back to the resource default (res/values/colors.xml) while it is not set.
 * Every getter's Boolean asks for the colour fully opaque (alpha forced to 0xFF), as backgrounds
 * and the bases of alpha gradients need it.
 */
object ColorManager {

    private val colors = IntArray(10)
    private var initialized = false

    /**
     * Loads the resource defaults and, if useProviderColors, the provider colours over them.
     */
    fun init(context: Context, useProviderColors: Boolean = true) {
        val defaults = intArrayOf(
            R.color.colorPrimary, R.color.colorPrimaryText, R.color.colorAccent, R.color.colorAccentText,
            R.color.colorWindowBackground, R.color.colorWindowBackgroundText,
            R.color.colorCellBackground, R.color.colorCellBackgroundText,
            R.color.colorPvr, R.color.colorPvrText
        )
        defaults.forEachIndexed { i, res -> colors[i] = ContextCompat.getColor(context, res) }
        if (useProviderColors) {
            PrefManager.getInstance(context).providerColors?.let { p: ProviderColors ->
                listOf(p.primary, p.primaryText, p.accent, p.accentText, p.windowBackground,
                    p.windowBackgroundText, p.cellBackground, p.cellBackgroundText, p.pvrColor, p.pvrColorText)
                    .forEachIndexed { i, value -> parse(value)?.let { colors[i] = it } }
            }
        }
        initialized = true
    }

    fun isInitialized(): Boolean = initialized

    private fun parse(value: String?): Int? =
        value?.takeIf { it.isNotBlank() }?.let {
            try { Color.parseColor(if (it.startsWith("#")) it else "#$it") } catch (e: IllegalArgumentException) { null }
        }

    private fun get(index: Int, opaque: Boolean): Int =
        if (opaque) ColorUtils.setAlphaComponent(colors[index], 0xFF) else colors[index]

    @ColorInt fun primary(opaque: Boolean = false) = get(0, opaque)
    @ColorInt fun primaryText(opaque: Boolean = false) = get(1, opaque)
    @ColorInt fun accent(opaque: Boolean = false) = get(2, opaque)
    @ColorInt fun accentText(opaque: Boolean = false) = get(3, opaque)
    @ColorInt fun windowBackground(opaque: Boolean = false) = get(4, opaque)
    @ColorInt fun windowBackgroundText(opaque: Boolean = false) = get(5, opaque)
    @ColorInt fun cellBackground(opaque: Boolean = false) = get(6, opaque)
    @ColorInt fun cellBackgroundText(opaque: Boolean = false) = get(7, opaque)
    @ColorInt fun pvrColor(opaque: Boolean = false) = get(8, opaque)
    @ColorInt fun pvrColorText(opaque: Boolean = false) = get(9, opaque)
}

/** True for a colour whose luminance is above 0.5 (the test MainActivity chooses its theme by). */
fun Int.isLight(): Boolean = ColorUtils.calculateLuminance(this) > 0.5

@JvmName("isLightColor")
fun isLight(color: Int): Boolean = color.isLight()
