package com.obteria.tvfellow.ui_extension

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog

/**
 * An error message box: the server's message (serviceError) or else the throwable's, or
 * R.string.error_unknown. Callers add the buttons to the builder get() gives.
 */
class ErrorDialog(private val context: Context, private val serviceError: ServiceError?, private val throwable: Throwable?) {

    fun get(): AlertDialog.Builder {
        val message = serviceError?.message?.takeIf { it.isNotBlank() }
            ?: throwable?.localizedMessage?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.error_unknown)
        return ColoredAlertDialog(context)
            .setTitle(getLabel(context, Label.txt_error))
            .setMessage(message)
    }
}
