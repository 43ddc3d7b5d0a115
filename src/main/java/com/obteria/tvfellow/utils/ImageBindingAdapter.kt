package com.obteria.tvfellow.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obteria.com.vanek_core.model.program.ProgramEntry

/**
 * What the binding classes write into their views beyond plain texts: a programme's start as
 * text, and a channel logo loaded from its URL.
 */
object ImageBindingAdapter {

    /**
     * The start of [programEntry]: with [withDate] its date and time ("Today 20:15", or the date
     * with the week day when [withWeekDay]), else its time alone ("20:15"). No entry clears it.
     */
    @JvmStatic
    fun setFormattedDate(view: TextView, programEntry: ProgramEntry.Epg?, withDate: Boolean, withWeekDay: Boolean) {
        view.text = programEntry?.let {
            if (withDate) it.getStartDateFormatted(view, withWeekDay) else it.getStartTimeFormatted()
        }
    }

    /**
     * Loads the logo at [url] into [view]; [nameView] (the channel's name) shows while there is no
     * logo and goes once the logo is there.
     */
    @JvmStatic
    fun setLogo(view: ImageView, url: String?, nameView: TextView) {
        nameView.visibility = View.VISIBLE
        if (url.isNullOrEmpty()) {
            Glide.with(view).clear(view)
            return
        }
        Glide.with(view)
            .load(url)
            .fitCenter()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    nameView.visibility = View.VISIBLE
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    nameView.visibility = View.GONE
                    return false
                }
            })
            .into(view)
    }
}
