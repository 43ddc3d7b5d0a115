package com.obteria.tvfellow.player

import android.view.LayoutInflater
import android.view.ViewGroup

import com.obteria.tvfellow.databinding.ProgramInfoLayoutBinding

/**
 * Matches the generated inflate signature, so it fits where a binding factory is expected.
 */
private object RightDrawerProgramInfoInflater:
    (LayoutInflater, ViewGroup?, Boolean) -> ProgramInfoLayoutBinding {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
        ProgramInfoLayoutBinding.inflate(inflater, parent, attachToParent)
}
