package com.obteria.tvfellow.ui_extension

import android.view.View

/** The time buttons (now, later, prime time, ...) of the floating action toolbar. */
interface FloatingActionToolbarTimeListener {
    fun onFloatingActionToolbarClicked(view: View)
}
