package com.obteria.tvfellow.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.appcompat.app.AlertDialog
import com.obteria.tvfellow.ColorManager

/**
 * An AlertDialog.Builder whose dialog takes the app colours (cell background, accent buttons)
 * when it shows; with colored false (the date and time pickers) it keeps the theme's look.
 */
open class ColoredAlertDialog(context: Context?, private val colored: Boolean = true) : AlertDialog.Builder(context!!) {

    override fun create(): AlertDialog {
        val dialog = super.create()
        if (colored) {
            dialog.setOnShowListener {
                dialog.window?.decorView?.background?.colorFilter =
                    PorterDuffColorFilter(ColorManager.cellBackground(true), PorterDuff.Mode.SRC_IN)
                listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                    .forEach { dialog.getButton(it)?.setTextColor(ColorManager.accent()) }
                dialog.findViewById<android.widget.TextView>(android.R.id.message)?.setTextColor(ColorManager.cellBackgroundText())
            }
        }
        return dialog
    }
}
