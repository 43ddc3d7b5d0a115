/*
 * Glide target for the detail screen's image switcher: each loaded drawable is set into the
 * switcher, which starts invisible, and the switcher is then made visible.
 */
package com.obteria.tvfellow.programoverview

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obteria.tvfellow.databinding.ProgramDetailFragmentBinding

class ProgramImageTarget(private val binding: ProgramDetailFragmentBinding) : SimpleTarget<Drawable>() {
	override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
		with(binding.programImageView) {
			setImageDrawable(resource)
			visibility = View.VISIBLE
		}
	}
}
