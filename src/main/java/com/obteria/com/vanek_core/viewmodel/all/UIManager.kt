package com.obteria.com.vanek_core.viewmodel.all

import com.obteria.com.vanek_core.model.MessageBoxModel
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the core asks the visible screen to show: message boxes.
 */
@Singleton
class UIManager @Inject constructor() {
    val messageBoxSubject: Subject<MessageBoxModel> = PublishSubject.create()
}
