package com.obteria.com.vanek_core.dependency_injection

import android.app.Application

/**
 * Holds the application for core code that is created outside the object graph.
 */
object DaggerWrapper {
    lateinit var application: Application
        private set

    fun initDaggerWrapper(application: Application) {
        this.application = application
    }
}
