package com.obteria.com.vanek_core.ui.widgets

import com.obteria.com.vanek_core.model.menu.Widget

/**
 * A widget on the TV flavour's start screen, showing data of type T loaded for baseWidget.
 */
open class BaseWidget<T>(val baseWidget: Widget?)
