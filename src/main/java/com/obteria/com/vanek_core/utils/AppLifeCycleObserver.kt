package com.obteria.com.vanek_core.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Registered on the process lifecycle: tells the app-wide subject whether the app is in the
 * background (true) or in the foreground (false).
 */
@Singleton
class AppLifeCycleObserver @Inject constructor(private val lifeCycleSubject: BehaviorSubject<Boolean>) :
    DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = lifeCycleSubject.onNext(false)

    override fun onStop(owner: LifecycleOwner) = lifeCycleSubject.onNext(true)
}
