/*
 * Built through newInstance, which stores the PinDialogType in the arguments. onCreateDialog lays
 * out one single-character box per digit of the expected PIN. The boxes' text watchers move focus
 * forward and call checkPin once the last box is filled. checkPin updates the
 * ParentalControlManager's failed-try count and content, then calls answer, which emits once on
 * resultSubject and dismisses. Because resultSubject is a PublishSubject, it does not replay, so
 * callers must subscribe before the user can finish.
 */
package com.obteria.tvfellow.ui_extension

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeRecording
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeTv
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager.PinDialogType
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.PinCodeViewBinding
import com.obteria.tvfellow.databinding.PinCodeViewBindingImpl
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for the PIN of its PinDialogType (the parental PIN for Parental and
 * ParentalMenuPinProtection, the adult PIN for Adult, the user PIN for MenuPinProtection) and
 * answers on resultSubject: true for the right PIN, false when the dialog is cancelled or the
 * input gets locked. The PINs are the parental-control settings the ParentalControlManager
 * loaded; a wrong PIN counts as a failed try in the manager (which locks the input at the
 * provider's maximum); the right one resets the count, grants the locked content's rating
 * (Parental) or marks the content proofed (Adult).
 */
class PinCodeDialog : DialogFragment() {

    companion object {
        /**
         * Argument key for the dialog type.
         */
        private const val TYPE = "pin_dialog_type"

        /**
         * The type lives in the arguments, so it survives the fragment being recreated.
         */
        fun newInstance(type: PinDialogType): PinCodeDialog = PinCodeDialog().apply {
            arguments = Bundle().apply { putSerializable(TYPE, type) }
        }
    }

    private val subject = PublishSubject.create<Boolean>()
    /**
     * Exposes the subject only as an Observable, so callers cannot emit into it.
     */
    val resultSubject: Observable<Boolean> get() = subject

    /**
     * Looked up from the graph on every access, not cached.
     */
    private val parentalControlManager: ParentalControlManager get() = MobileApplication.graph.parentalControlManager()
    /**
     * A missing or unreadable argument falls back to Parental.
     */
    private val type: PinDialogType get() = arguments?.getSerializable(TYPE) as? PinDialogType ?: PinDialogType.Parental
    /**
     * Makes answer emit at most once, so a cancel after a result emits nothing.
     */
    private var answered = false
    private var binding: PinCodeViewBinding? = null
    private val boxes = ArrayList<AppCompatEditText>()

    /** The PIN this dialog asks for, from the loaded parental-control settings. */
    private fun expectedPin(): String? {
        // Reads the repository's current value; if the settings have not loaded, this returns
        // null, and no entered string ever equals null.
        val settings = MobileApplication.graph.settingsRepository().getParentalControl().value?.data
        return when (type) {
            PinDialogType.Parental, PinDialogType.ParentalMenuPinProtection -> settings?.parentalPin
            PinDialogType.Adult -> settings?.adultPin
            PinDialogType.MenuPinProtection -> settings?.pin
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout's own Impl binds it, so the dialog needs no DataBindingUtil mapper.
        val binding: PinCodeViewBinding = PinCodeViewBindingImpl(null, LayoutInflater.from(requireContext()).inflate(R.layout.pin_code_view, null, false))
        this.binding = binding
        // Parental and ParentalMenuPinProtection share the parental caption.
        binding.titleText.text = getLabel(when (type) {
            PinDialogType.Adult -> Label.txt_pinbox_adultpin_caption
            PinDialogType.MenuPinProtection -> Label.txt_pinbox_pin_caption
            else -> Label.txt_pinbox_parentalpin_caption
        })
        binding.errorText.text = getLabel(Label.txt_wrong_pin)
        listOf(binding.titleText, binding.errorText, binding.firstMessageText)
            .forEach { it.setTextColor(ColorManager.cellBackgroundText(true)) }
        binding.progress.progressTintList = ColorStateList.valueOf(ColorManager.cellBackgroundText(true))
        // One box per PIN digit, so a 6-digit PIN gives 6 boxes. An unknown or empty PIN gives 4
        // boxes.
        addPinBoxes(binding, expectedPin()?.length?.takeIf { it > 0 } ?: 4)

        // Cancel goes through dialogInterface.cancel(), which reaches onCancel and answers false.
        return ColoredAlertDialog(requireContext())
            .setView(binding.root)
            .setNegativeButton(getLabel(Label.txt_cancel)) { dialogInterface, _ -> dialogInterface.cancel() }
            .create()
    }

    /**
     * Clears the old boxes first so a repeated call does not stack a second row.
     */
    private fun addPinBoxes(binding: PinCodeViewBinding, count: Int) {
        boxes.clear()
        binding.pinContainer.removeAllViews()
        // Each box keeps its own index i, which drives the focus moves and the final check.
        repeat(count) { i ->
            val box = (LayoutInflater.from(requireContext()).inflate(R.layout.pin_edit_text, binding.pinContainer, false) as AppCompatEditText).apply {
                id = View.generateViewId()
                // One character per box; focus moves forward in afterTextChanged.
                filters = arrayOf(InputFilter.LengthFilter(1))
                transformationMethod = PasswordTransformationMethod.getInstance()
                backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
                setTextColor(ColorManager.accent())
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Only a box that just got its character reacts. The PIN is checked only
                        // from the last box and only when every box holds one character. With 4
                        // boxes, filling box 3 joins all four into one string.
                        if (s?.length == 1) {
                            boxes.getOrNull(i + 1)?.requestFocus()
                            if (i == boxes.lastIndex && boxes.all { it.text?.length == 1 }) checkPin(boxes.joinToString("") { it.text.toString() })
                        }
                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                // Delete on key-up clears this box and moves focus back; in box 0 there is no
                // previous box, so focus stays. Returning true consumes the key.
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                        boxes.getOrNull(i)?.setText("")
                        boxes.getOrNull(i - 1)?.requestFocus()
                        true
                    } else false
                }
            }
            boxes.add(box)
            // Adds 10 px margins on each side of every box.
            binding.pinContainer.addView(box, LinearLayout.LayoutParams(box.layoutParams).apply { leftMargin = 10; rightMargin = 10 })
        }
        // Focuses the first box and shows the keyboard for it.
        boxes.firstOrNull()?.focusAndShowKeyboard()
    }

    private fun checkPin(entered: String) {
        val manager = parentalControlManager
        // Refuses without comparing when input is locked and tries have been counted; a null count
        // becomes -1 and does not refuse here.
        if (manager.isPinInputLocked() && (manager.pinFailedAttempts.value ?: -1) > 0) {
            manager.showLockedPinMessage()
            answer(false)
            return
        }
        if (entered == expectedPin()) {
            // A right PIN resets the failed-try count to 0.
            manager.pinFailedAttempts.onNext(0)
            when (val content = manager.content.value) {
                is StreamingContentTypeTv -> if (type == PinDialogType.Parental) {
                    // Uses the programme's rating; if that is null or -1, the channel's rating;
                    // otherwise -1.
                    manager.setTemporaryParentalRating(content.program?.parentalRating?.takeIf { it != -1 } ?: content.channel.parentalRating ?: -1)
                } else if (type == PinDialogType.Adult) content.isAlreadyProofed = true
                is StreamingContentTypeRecording -> if (type == PinDialogType.Parental) {
                    // Same fallback for recordings: the recording's rating, then its channel's
                    // rating, then -1.
                    manager.setTemporaryParentalRating(content.recording.parentalRating?.takeIf { it != -1 } ?: content.recording.channel?.parentalRating ?: -1)
                } else if (type == PinDialogType.Adult) content.isAlreadyProofed = true
                else -> {}
            }
            answer(true)
        } else {
            // A null count is left alone. Otherwise negatives count as 0 before the try is added,
            // so -1 becomes 1 and 2 becomes 3.
            manager.pinFailedAttempts.value?.let { manager.pinFailedAttempts.onNext(it.coerceAtLeast(0) + 1) }
            // Checked after counting this try, so the manager sees the new count.
            if (manager.isPinInputLocked()) {
                manager.showLockedPinMessage()
                answer(false)
                return
            }
            // Clearing the boxes fires their watchers with empty text, which do nothing, so no
            // second check runs.
            binding?.errorText?.visibility = View.VISIBLE
            boxes.forEach { it.text?.clear() }
            boxes.firstOrNull()?.requestFocus()
        }
    }

    /**
     * Emits first and then dismisses, but only if the fragment is still attached; dismissing with
     * state loss allowed also works after the state is saved.
     */
    private fun answer(result: Boolean) {
        if (answered) return
        answered = true
        subject.onNext(result)
        if (isAdded) dismissAllowingStateLoss()
    }

    /**
     * Reached through the cancel button, back or a tap outside; after an earlier answer it emits
     * nothing.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        answer(false)
    }
}
