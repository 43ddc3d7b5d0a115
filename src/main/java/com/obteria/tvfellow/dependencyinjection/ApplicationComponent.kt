package com.obteria.tvfellow.dependencyinjection

import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.tvfellow.MobileApplication
import dagger.Component
import javax.inject.Singleton

/**
 * The app's one object graph (MobileApplication.graph): it injects the app's classes.
 */
@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(application: MobileApplication)
}
