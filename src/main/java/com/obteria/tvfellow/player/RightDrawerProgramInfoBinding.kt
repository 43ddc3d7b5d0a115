package com.obteria.tvfellow.player

import com.obteria.tvfellow.databinding.ProgramInfoLayoutBinding

/**
 * Sets nothing, so the layout shows its inflated defaults.
 */
private object RightDrawerProgramInfoBinding:
    (ProgramInfoLayoutBinding) -> Unit{
    override fun invoke(binding: ProgramInfoLayoutBinding) {

    }
}
