/*
 * Application entry point that prepares crash reporting, static access points and the Dagger graph
 * before any activity runs. onCreate sets up Sentry first, then fills the companion's appContext
 * and instance. Next it initializes VanekCore with the build flavor and sets up DaggerWrapper,
 * then builds and injects the ApplicationComponent. Finally it registers the injected lifecycle
 * observer with the process lifecycle. The companion fields are lateinit, so reading them before
 * onCreate throws; ConnectActivity, for example, relies on graph being ready.
 */
package com.obteria.tvfellow

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.DaggerWrapper
import com.obteria.com.vanek_core.utils.AppLifeCycleObserver
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.tvfellow.dependencyinjection.ApplicationComponent
import com.obteria.tvfellow.dependencyinjection.DaggerApplicationComponent
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject
import timber.log.Timber

class MobileApplication : MultiDexApplication() {

    @Inject
    lateinit var appLifeCycleObserver: AppLifeCycleObserver
    companion object {
        lateinit var appContext: Context
        @JvmStatic
        lateinit var graph: ApplicationComponent
        lateinit var instance: MobileApplication
        /**
         * Delegates to the stored instance. Returns true only when an active network exists and
         * reports itself connected.
         */
        fun hasNetwork(): Boolean {
            return instance.checkIfHasNetwork()
        }
    }

    fun checkIfHasNetwork(): Boolean {
        val cm =
            instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnected
    }

    override fun onCreate() {
        super.onCreate()

        SentryAndroid.init(this) { options ->
            options.apply {
                // ERROR and FATAL events are logged through Timber. Returning null discards the
                // event, so this callback never lets any event be sent.
                beforeSend = SentryOptions.BeforeSendCallback { event: SentryEvent, _: Hint ->


                    if (event.level == SentryLevel.FATAL || event.level == SentryLevel.ERROR) {
                        Timber.e(event.throwable)
                    }
                    null
                }
            }
        }

        appContext = applicationContext
        // instance must be set before anything calls hasNetwork, which reads it.
        instance = this
        VanekCore.initialize(MobileBuildFlavor(appContext))
        DaggerWrapper.initDaggerWrapper(this)
        graph = DaggerApplicationComponent.builder()
            // ApplicationModule provides the whole network stack; no separate network module.
            .applicationModule(ApplicationModule(this))
            .build()
        // Injection fills appLifeCycleObserver, which must be set before addObserver reads it on
        // the next line.
        graph.inject(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifeCycleObserver)
    }
}
