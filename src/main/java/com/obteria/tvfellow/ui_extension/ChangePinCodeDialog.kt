/*
 * A non-cancelable dialog lets the user change one of three PIN kinds, picked by the type given to
 * newInstance. While the stored record loads, it shows a row of four placeholder fields with one
 * character each. When the activity-scoped view model delivers the record, the row is rebuilt to
 * the stored PIN's length. Each completed row goes through checkPinCode, which moves through three
 * stages: verify the current PIN, capture a new one, then confirm it and call changePin. A second
 * LiveData of failed-attempt data shows the remaining retries, or dismisses the dialog once the
 * maximum is reached.
 */
package com.obteria.tvfellow.ui_extension

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.dialog.ColoredAlertDialog

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import timber.log.Timber

class ChangePinCodeDialog : DialogFragment() {

    companion object {
        /**
         * The type is stored in the arguments bundle so it survives recreation of the fragment;
         * onCreate reads it back under this same key.
         */
        private const val PIN_TYPE_KEY = "pin_type_key"
        fun newInstance(type: ParentalControlViewModel.PIN_TYPE): ChangePinCodeDialog {
            val args = Bundle().apply {
                putSerializable(PIN_TYPE_KEY, type)
            }
            return ChangePinCodeDialog().apply {
                arguments = args
            }
        }
    }

    /**
     * Filled by the graph injection in onCreate, which runs before onActivityCreated builds the
     * view model from this factory.
     */
    @field:Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var pinType: ParentalControlViewModel.PIN_TYPE
    private lateinit var parentalControlViewModel: ParentalControlViewModel
    /**
     * Set only in the SUCCESS branch; its length decides how many input fields setupDialog builds.
     */
    private lateinit var oldPin: String
    private lateinit var enterNewPinText: String
    private lateinit var repeatNewPinText: String
    /**
     * The input fields in digit order; index i holds the i-th character, and setupDialog clears
     * and refills the list on every call.
     */
    private val list: MutableList<AppCompatEditText> = mutableListOf()
    private var builder: ColoredAlertDialog? = null
    /**
     * False while the current PIN is being checked; becomes true once it matches, switching
     * checkPinCode to the new-PIN stages.
     */
    private var newPinInputGranted: Boolean = false
    /**
     * Empty means the first entry of the new PIN has not been captured yet; otherwise it holds the
     * value the confirmation must match.
     */
    private var newPin = ""

    private val compositeDisposable = CompositeDisposable()
    private var progressBar: ProgressBar? = null
    private var titleText: TextView? = null
    private var errorText: TextView? = null
    private var firstMessage: TextView? = null
    private var pinContainer: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        Timber.e("onCreate")
        val args = this.arguments
        // pinType must be set here, because the SUCCESS observer registered later in
        // onActivityCreated switches on it.
        pinType = args?.getSerializable(PIN_TYPE_KEY) as ParentalControlViewModel.PIN_TYPE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.e("onActivityCreated")
        // Scoped to the hosting activity, so this fragment shares the same view model instance and
        // LiveData with anything else in that activity that requests it.
        parentalControlViewModel =
            ViewModelProvider(requireActivity(), viewModelFactory)[ParentalControlViewModel::class.java]
        parentalControlViewModel.getParentalControlObject().observe(this, Observer { resource ->
            var caption = ""
            var description = ""

            when (resource.status) {
                Resource.Status.LOADING -> {
                    setViewToLoadingState(true)
                }

                Resource.Status.SUCCESS -> {
                    when (pinType) {
                        ParentalControlViewModel.PIN_TYPE.PIN -> {
                            caption =
                                getLabel(Label.txt_pinbox_pin_caption)
                            description =
                                getLabel(Label.txt_current_pin_description)
                            // The stored value becomes the expected current PIN; for example, a
                            // four-digit PIN yields four input fields.
                            oldPin = resource.data?.pin.toString()
                            enterNewPinText = getLabel(Label.txt_new_pin)
                            repeatNewPinText =
                                getLabel(Label.txt_repeat_new_pin)
                        }
                        ParentalControlViewModel.PIN_TYPE.ADULT_PIN -> {
                            caption =
                                getLabel(Label.txt_pinbox_adultpin_caption)
                            description =
                                getLabel(Label.txt_current_epin_description)
                            oldPin = resource.data?.adultPin.toString()
                            enterNewPinText =
                                getLabel(Label.txt_new_epin)
                            repeatNewPinText =
                                getLabel(Label.txt_repeat_new_epin)
                        }
                        ParentalControlViewModel.PIN_TYPE.PARENTAL_PIN -> {
                            caption =
                                getLabel(Label.txt_pinbox_parentalpin_caption)
                            description =
                                getLabel(Label.txt_current_parentalpin_description)
                            oldPin = resource.data?.parentalPin.toString()
                            enterNewPinText =
                                getLabel(Label.txt_new_parentalpin)
                            repeatNewPinText =
                                getLabel(Label.txt_repeat_new_parentalpin)
                        }
                        else -> {}
                    }
                    // The progress bar is hidden before the fields are rebuilt, so the new row
                    // appears once it is ready.
                    setViewToLoadingState(false)
                    titleText?.text = caption
                    firstMessage?.text = description
                    setupDialog(oldPin)
                }

                else -> {}
            }
        })
        // Each emission carries the failed count, the maximum number of tries and the lock
        // duration in minutes.
        parentalControlViewModel.getPinFailedDataObject().observe(this, Observer { (failed, max, minutes) ->
            Timber.e("attempts = $failed >= maxTries = $max")
            // For example, failed 3 with max 3 asks the view model for the locked message and
            // closes this dialog.
            if (failed >= max) {
                parentalControlViewModel.showPinBoxLockedMessage()
                dismiss()
            } else {
                // For example, failed 1 with max 3 gives remaining 2, which picks the plural
                // "entries" label.
                val remaining = max - failed
                // A count of 0, such as after setBackPinAttempts, leaves the error text as it is.
                if (failed > 0) {
                    val label: String = when {
                        minutes == 1 -> {
                            when (remaining) {
                                1 -> { Label.txt_pinunlock_remaining_retries_message_wrongentry_blockedminute }
                                else -> {  Label.txt_pinunlock_remaining_retries_message_wrongentries_blockedminute }
                            }
                        } else -> {
                            when (remaining) {
                                1 -> { Label.txt_pinunlock_remaining_retries_message_wrongentry_blockedminutes }
                                else -> {  Label.txt_pinunlock_remaining_retries_message_wrongentries_blockedminutes }
                            }
                        }
                    }

                    // The chosen label is filled with the remaining tries, the maximum and the
                    // minutes, in that order.
                    errorText?.text = getLabel(label, remaining.toString(), max.toString(), minutes.toString())
                }
            }
        })
        // Shows four placeholder fields until the stored PIN has been loaded
        setupDialog("1234")
    }

    /**
     * Runs before onActivityCreated, so the view references set here already exist when
     * setupDialog is first called.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        Timber.e("onCreateDialog")

        // Back presses and outside taps do not close the dialog; only the cancel button or the
        // code paths that call dismiss do.
        this.isCancelable = false
        val alertDialog = ColoredAlertDialog(activity)
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.pin_code_view, null)

        this.titleText = view?.findViewById(R.id.titleText)
        this.progressBar = view?.findViewById(R.id.progress)
        this.errorText = view?.findViewById(R.id.errorText)
        this.firstMessage = view?.findViewById(R.id.firstMessageText)
        this.pinContainer = view?.findViewById(R.id.pinContainer)

        // A provisional title; the SUCCESS branch replaces it with the caption for the actual PIN
        // type.
        titleText?.text = getLabel(Label.txt_pinbox_parentalpin_caption)
        // The error text is preset to the wrong-PIN message; checkPinCode controls when it is
        // shown.
        errorText?.text = getLabel(Label.txt_wrong_pin)

        titleText?.setTextColor(ColorManager.cellBackgroundText(true))
        errorText?.setTextColor(ColorManager.cellBackgroundText(true))
        firstMessage?.setTextColor(ColorManager.cellBackgroundText(true))

        pinContainer?.setBackgroundColor(Color.TRANSPARENT)
        progressBar?.progressTintList = ColorStateList.valueOf(ColorManager.cellBackgroundText(true))

        // The negative button closes the dialog without changing any PIN.
        alertDialog.setView(view)
            .setNegativeButton(getLabel(Label.txt_cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        return alertDialog.create()
    }

    override fun onResume() {
        super.onResume()
        // SRC_IN keeps the shape of the window background but replaces its color with the theme
        // cell color.
        dialog?.window?.decorView?.background?.colorFilter = PorterDuffColorFilter(ColorManager.cellBackground(true), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Only the length of the argument is used, never its characters. The argument must not be
     * empty, because list[0] is read at the end.
     */
    private fun setupDialog(oldPin: String) {
        Timber.e("setupDialog, with pin length = ${oldPin.length}")
        val pinSize = oldPin.length

        // Clearing both the list and the container stops repeated calls, such as the placeholder
        // row followed by the loaded row, from stacking fields.
        list.clear()
        pinContainer?.removeAllViews()

        for (i in oldPin.indices) {
            val htmlEditText = (LayoutInflater.from(context).inflate(R.layout.pin_edit_text, null, false) as AppCompatEditText).also {
                it.id = View.generateViewId()
                // Each field accepts a single character, so one keystroke fills it and triggers
                // the watcher below.
                it.filters = arrayOf(InputFilter.LengthFilter(1))
                it.transformationMethod = PasswordTransformationMethod.getInstance()
                it.isFocusable = true
                it.backgroundTintList = ColorStateList.valueOf(ColorManager.accent())
                it.setTextColor(ColorManager.accent())
                it.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // A full field passes focus to the next one. When the field at the last
                        // index fills, the whole entry is checked.
                        if (s.toString().length == 1) {
                            list.getOrNull(i + 1)?.requestFocus()
                            if (i == list.lastIndex) {
                                checkPinCode()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                // Delete is handled on key release: it clears this field and moves focus back. At
                // index 0, getOrNull(-1) is null, so focus stays put. Returning true consumes the
                // event.
                it.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_UP) {
                        list.getOrNull(i)?.setText("")
                        list.getOrNull(i - 1)?.requestFocus()
                        true
                    } else false
                }
            }

            list.add(i, htmlEditText)
            // The 480 pixels are split evenly between the fields: four fields get 120 each, six
            // get 80, plus 10 px margins on each side.
            pinContainer?.addView(htmlEditText, (ConstraintLayout.LayoutParams(480 / pinSize, ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                it.leftMargin = 10
                it.rightMargin = 10
            }))

        }
        // Sets up directional focus. The first and last fields point to themselves, so left and
        // right navigation never leaves the row.
        list.forEachIndexed { index, editText ->
            editText.nextFocusLeftId = when (index) {
                0 -> editText.id
                else -> list[index - 1].id
            }
            editText.nextFocusRightId = when (index) {
                list.lastIndex -> editText.id
                else -> list[index + 1].id
            }
        }

        list[0].focusAndShowKeyboard()
    }

    /**
     * INVISIBLE rather than GONE keeps the space, so the dialog size does not jump between loading
     * and input.
     */
    private fun setViewToLoadingState(isLoading: Boolean) {
        val layoutVisibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        val progressVisibility = if (isLoading) View.VISIBLE else View.INVISIBLE

        pinContainer?.visibility = layoutVisibility
        firstMessage?.visibility = layoutVisibility
        progressBar?.visibility = progressVisibility
    }

    /**
     * Joins the field contents in index order, then acts on the current stage set by
     * newPinInputGranted and newPin.
     */
    private fun checkPinCode() {
        var enteredPinCode: String = ""
        list.forEach {
            enteredPinCode += it.text.toString()
        }
        if (newPinInputGranted) {
            if (newPin.isEmpty()) {
                // First new-PIN entry: it is remembered, and the fields are cleared for the
                // confirmation.
                newPin = enteredPinCode
                list.forEach { it.text?.clear() }
                list[0].requestFocus()
                firstMessage?.text = repeatNewPinText
            } else {
                // On a mismatch the captured newPin is kept, so the user only has to retype the
                // confirmation.
                if (enteredPinCode != newPin) {
                    list.forEach { it.text?.clear() }
                    list[0].requestFocus()
                    errorText?.text = getLabel(Label.txt_wrong_pin)
                    errorText?.visibility = View.VISIBLE
                } else {
                    // The fields are hidden during the request, and the first emission of the
                    // changePin LiveData closes the dialog.
                    list.forEach { it.visibility = View.INVISIBLE }
                    firstMessage?.text = ""
                    parentalControlViewModel.changePin(newPin, pinType).observe(this, Observer {
                        dismiss()
                    })
                }
            }
        } else {
            // The entry is compared with the stored PIN of the selected type.
            if (oldPin == enteredPinCode) {
                newPinInputGranted = true
                list.forEach { it.text?.clear() }
                list[0].requestFocus()
                // A correct current PIN resets the attempt counter in the view model.
                parentalControlViewModel.setBackPinAttempts()
                firstMessage?.text = enterNewPinText
                errorText?.visibility = View.INVISIBLE
            } else {
                errorText?.visibility = View.VISIBLE
                list.forEach { it.text?.clear() }
                list[0].requestFocus()
                // The increment comes back through getPinFailedDataObject, whose observer updates
                // the retry text or locks the dialog.
                parentalControlViewModel.increaseParentalPinAttempts()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the observers registered with this fragment as owner in onActivityCreated.
        parentalControlViewModel.getPinFailedDataObject().removeObservers(this)
        parentalControlViewModel.getParentalControlObject().removeObservers(this)

        Timber.e("onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy")
        // Disposes any subscriptions held in the composite when the fragment is destroyed.
        compositeDisposable.clear()
    }
}
