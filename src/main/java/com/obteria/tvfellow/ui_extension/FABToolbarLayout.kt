package com.obteria.tvfellow.ui_extension

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.obteria.tvfellow.R

/**
 * A floating action button that opens into a toolbar (the time toolbar of the programme screens):
 * [show] swaps the button (child `fabtoolbar_fab`) for the toolbar (child `fabtoolbar_toolbar`),
 * [hide] swaps them back. It starts closed.
 */
class FABToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onFinishInflate() {
        super.onFinishInflate()
        hide()
    }

    fun show() {
        findViewById<View>(R.id.fabtoolbar_fab)?.visibility = View.GONE
        findViewById<View>(R.id.fabtoolbar_toolbar)?.visibility = View.VISIBLE
    }

    fun hide() {
        findViewById<View>(R.id.fabtoolbar_toolbar)?.visibility = View.GONE
        findViewById<View>(R.id.fabtoolbar_fab)?.visibility = View.VISIBLE
    }
}
