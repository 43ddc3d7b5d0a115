/*
 * Focuses a view and shows the soft keyboard for it, waiting through a self-removing window-focus
 * listener when the window is not focused yet.
 */
package com.obteria.tvfellow.ui_extension

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Focuses the view and shows the soft keyboard for it once it has focus. */
fun View.focusAndShowKeyboard() {
    fun showKeyboard() {
        // Posting defers the request to after the current UI pass; if the view has lost focus by
        // then, no keyboard is shown.
        if (isFocused) post {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }
    requestFocus()
    if (hasWindowFocus()) {
        showKeyboard()
    } else {
        viewTreeObserver.addOnWindowFocusChangeListener(object : android.view.ViewTreeObserver.OnWindowFocusChangeListener {
            override fun onWindowFocusChanged(hasFocus: Boolean) {
                if (hasFocus) {
                    showKeyboard()
                    // Removed only after focus is gained, so a loss of focus keeps the listener
                    // waiting.
                    viewTreeObserver.removeOnWindowFocusChangeListener(this)
                }
            }
        })
    }
}
