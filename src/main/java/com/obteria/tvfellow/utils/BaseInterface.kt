package com.obteria.tvfellow.utils

import androidx.appcompat.widget.Toolbar

/** What a screen offers its host: its toolbar as the activity's action bar. */
interface BaseInterface {
    fun initSupportActionBar(toolbar: Toolbar?)
}
