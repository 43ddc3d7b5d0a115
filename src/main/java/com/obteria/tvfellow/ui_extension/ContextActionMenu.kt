package com.obteria.tvfellow.ui_extension

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ContextMenuBinding
import com.obteria.tvfellow.databinding.ContextMenuBindingImpl

/** A button of ContextActionMenu: its action (none only closes), text, and whether it closes the menu. */
class ContextMenuActionButton(val action: (() -> Any?)?, val text: String, val closeAfterExecution: Boolean)

/**
 * A message box as a bottom sheet (layout context_menu): title, message, the buttons side by side
 * or one under the other, and the message's check box; the check box's action runs when the
 * button with its confirm text is tapped with the box checked.
 */
class ContextActionMenu {

    var dialog: BottomSheetDialog? = null
        private set

    fun show(activity: Activity, title: String?, message: String?, buttons: List<ContextMenuActionButton>,
             orientationVertical: Boolean, checkBoxOption: MessageBoxModel.CheckBoxOption?) {
        val dialog = BottomSheetDialog(activity)
        // The layout's own Impl binds it, so the menu needs no DataBindingUtil mapper.
        val binding: ContextMenuBinding = ContextMenuBindingImpl(null, activity.layoutInflater.inflate(R.layout.context_menu, null, false))
        binding.root.setBackgroundColor(ColorManager.cellBackground(true))
        binding.titleText.text = title
        binding.titleText.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.titleText.setTextColor(ColorManager.cellBackgroundText())
        binding.messageText.text = message
        binding.messageText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.messageText.setTextColor(ColorManager.cellBackgroundText())

        checkBoxOption?.let { option ->
            binding.checkBox.visibility = View.VISIBLE
            binding.checkBox.text = option.text
            binding.checkBox.isChecked = option.checked
            binding.checkBox.setTextColor(ColorManager.cellBackgroundText())
            binding.checkBox.setOnCheckedChangeListener { _, checked -> option.checked = checked }
        }

        binding.buttonContainer.orientation = if (orientationVertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        buttons.forEach { button ->
            val view = AppCompatButton(activity).apply {
                text = button.text
                backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
                setTextColor(ColorManager.accentText())
                setOnClickListener {
                    if (checkBoxOption != null && checkBoxOption.checked && checkBoxOption.confirmText == button.text) {
                        checkBoxOption.action()
                    }
                    button.action?.invoke()
                    if (button.closeAfterExecution) dialog.dismiss()
                }
            }
            val params = if (orientationVertical) LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                else LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            binding.buttonContainer.addView(view, params)
        }

        dialog.setContentView(binding.root)
        this.dialog = dialog
        dialog.show()
    }
}
