package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.MessageBoxModel
import com.obteria.com.vanek_core.model.streaming.StreamingContentType
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the core asks the visible screen to show: message boxes, PIN prompts and commands.
 */
@Singleton
class UIManager @Inject constructor() {
    val messageBoxSubject: Subject<MessageBoxModel> = PublishSubject.create()

    @get:JvmName("pinDialogSubject")
    val pinDialog: Subject<PinDialogTransferObject> = PublishSubject.create()

    val mobileUiCommandSubject: Subject<UiCommand> = PublishSubject.create()

    fun getPinDialog() = pinDialog
}

/**
 * A PIN prompt for requestedContent, or (requestedContent and type null) passedContent that needs
 * none.
 */
data class PinDialogTransferObject(
    val requestedContent: StreamingContentType?,
    val passedContent: StreamingContentType?,
    val type: ParentalControlManager.PinDialogType?
)

sealed class UiCommand {
    class ClosePlayerActivity : UiCommand()
}
