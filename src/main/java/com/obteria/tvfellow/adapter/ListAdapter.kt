package com.obteria.tvfellow.adapter

import android.content.Context
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The app's list adapter: a FlexibleAdapter whose view types are the items' layout ids.
 * listeners is anything implementing FlexibleAdapter's listener interfaces. T only types the items
 * handed in: a list holds headers too, so getItem hands back any IFlexible.
 */
open class ListAdapter<T : IFlexible<*>>(items: List<T>?, listeners: Any?, val context: Context?) :
    FlexibleAdapter<IFlexible<*>>(items, listeners) {

    constructor(items: List<T>?, context: Context?) : this(items, null, context)
}
