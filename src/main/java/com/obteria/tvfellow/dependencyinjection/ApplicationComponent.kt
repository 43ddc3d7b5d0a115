package com.obteria.tvfellow.dependencyinjection

import com.obteria.com.vanek_core.dependency_injection.ApplicationModule
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.model.recording.RecordingRepository
import com.obteria.com.vanek_core.model.search.SearchRepository
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager
import com.obteria.com.vanek_core.viewmodel.all.UIManager
import com.obteria.com.vanek_core.model.rights.RightsRepository
import com.obteria.com.vanek_core.model.settings.SettingsRepository
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.util.UtilRepository
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.movie.MovieDetailFragment
import com.obteria.tvfellow.movie.MovieFragment
import com.obteria.tvfellow.movie.MovieOverviewFragment
import com.obteria.tvfellow.player.RemotePlayerFragment
import com.obteria.tvfellow.remote.RemoteDevicesFragment
import com.obteria.tvfellow.remote.remotecontrol.RemoteControlFragment
import dagger.Component
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Singleton

/**
 * The app's one object graph (MobileApplication.graph): it injects the app's classes and hands out
 * its singletons.
 */
@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(application: MobileApplication)

    fun customInterceptor(): CustomInterceptor

    fun lifeCycleSubject(): BehaviorSubject<Boolean>

    fun providerRepository(): ProviderRepository

    fun userRepository(): UserRepository

    fun launchViewModel(): LaunchViewModel

    fun streamingManager(): StreamingManager

    fun parentalControlManager(): ParentalControlManager

    fun parentalControlViewModel(): ParentalControlViewModel

    fun uiManager(): UIManager

    fun gt12AdManager(): Gt12AdManager

    fun channelDataRepository(): ChannelDataRepository

    fun programRepository(): ProgramRepository

    fun recordingRepository(): RecordingRepository

    fun searchRepository(): SearchRepository

    fun rightsRepository(): RightsRepository

    fun settingsRepository(): SettingsRepository

    fun messagesRepository(): MessagesRepository

    fun utilRepository(): UtilRepository

    fun mobileViewModelFactory(): MobileViewModelFactory

    fun inject(fragment: RemoteDevicesFragment)

    fun inject(fragment: RemoteControlFragment)

    fun inject(fragment: RemotePlayerFragment)

    fun inject(fragment: MovieOverviewFragment)

    fun inject(fragment: MovieFragment)

    fun inject(fragment: MovieDetailFragment)
}
