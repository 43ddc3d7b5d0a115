/*
 * Declares the Dagger graph, built from ApplicationModule, that fills @Inject members of app
 * classes and hands out bindings by type. Each inject method takes one exact class and sets that
 * object's @Inject fields and methods from the graph. Each no-argument method returns one binding,
 * for code that does not use field injection. Because the component is @Singleton, bindings the
 * module scopes @Singleton are created once per component instance and shared by every inject and
 * getter call on it.
 */
package com.obteria.tvfellow.dependencyinjection

import com.obteria.tvfellow.programoverview.ChannelProgramPagerFragment
import com.obteria.tvfellow.programoverview.ProgramDetailFragment
import com.obteria.tvfellow.programoverview.ProgramOverviewFragment
import com.obteria.tvfellow.programoverview.ProgramPerChannelFragment
import com.obteria.tvfellow.search.SearchFragment
import com.obteria.tvfellow.epgmatrix.EpgMatrixFragment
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
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.player.PlayerActivityKotlinPiPTest
import com.obteria.tvfellow.settings.SettingsFragment
import com.obteria.tvfellow.settings.SettingsMobileNetworkQualityFragment
import com.obteria.tvfellow.settings.SettingsRecorderFragment
import com.obteria.tvfellow.settings.SettingsSDFallbackFragment
import com.obteria.tvfellow.settings.SettingsParentalControlFragment
import com.obteria.tvfellow.channellist.SettingsChannelOrderFragment
import com.obteria.tvfellow.messages.MessagesFragment
import com.obteria.tvfellow.ui_extension.ChangePinCodeDialog
import com.obteria.tvfellow.recording.ManualRecordingFragment
import com.obteria.tvfellow.recording.RecordingDetailFragment
import com.obteria.tvfellow.recording.RecordingListFragment
import com.obteria.tvfellow.recording.RecordingOverviewFragment
import com.obteria.tvfellow.player.CurrentProgramFragment
import com.obteria.tvfellow.player.PlayerSiblingFragment
import com.obteria.tvfellow.player.ProgramInfoFragment
import com.obteria.tvfellow.player.ProgramsOfChannelFragment
import com.obteria.tvfellow.player.RadioPlayerFragment
import com.obteria.tvfellow.recording.PlayerRecordingListFragment
import com.obteria.tvfellow.login.LoginActivity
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

    fun inject(fragment: ProgramOverviewFragment)

    fun inject(fragment: ChannelProgramPagerFragment)

    fun inject(fragment: ProgramPerChannelFragment)

    fun inject(fragment: SearchFragment)

    fun inject(fragment: ProgramDetailFragment)

    fun inject(fragment: EpgMatrixFragment)

    fun inject(fragment: PlayerSiblingFragment)

    fun inject(fragment: CurrentProgramFragment)

    fun inject(fragment: ProgramsOfChannelFragment)

    fun inject(fragment: PlayerRecordingListFragment)

    fun inject(fragment: ProgramInfoFragment)

    fun inject(fragment: RadioPlayerFragment)

    fun inject(fragment: RecordingOverviewFragment)

    fun inject(fragment: RecordingListFragment)

    fun inject(fragment: RecordingDetailFragment)

    fun inject(fragment: ManualRecordingFragment)

    /**
     * Activities and the dialog are injected the same way as the fragments; the order of
     * declarations in this interface has no effect.
     */
    fun inject(activity: LoginActivity)

    fun inject(fragment: SettingsMobileNetworkQualityFragment)

    fun inject(fragment: SettingsRecorderFragment)

    fun inject(fragment: SettingsSDFallbackFragment)

    fun inject(fragment: SettingsParentalControlFragment)

    fun inject(fragment: SettingsChannelOrderFragment)

    fun inject(fragment: MessagesFragment)

    fun inject(dialog: ChangePinCodeDialog)

    fun customInterceptor(): CustomInterceptor

    /**
     * The key includes the type argument, so only a BehaviorSubject<Boolean> binding matches; a
     * subject of another element type would need its own getter.
     */
    fun lifeCycleSubject(): BehaviorSubject<Boolean>

    fun providerRepository(): ProviderRepository

    fun userRepository(): UserRepository

    /**
     * An object fetched here comes from Dagger directly, so its lifetime follows its binding's
     * scope and not any screen.
     */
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

    /**
     * Inject methods may sit anywhere in the interface; these later overloads work the same as the
     * ones above.
     */
    fun inject(fragment: RemoteDevicesFragment)

    fun inject(fragment: RemoteControlFragment)

    fun inject(fragment: RemotePlayerFragment)

    fun inject(fragment: MovieOverviewFragment)

    fun inject(fragment: MovieFragment)

    fun inject(fragment: MovieDetailFragment)

    fun inject(activity: MainActivity)

    fun inject(activity: LaunchActivity)

    fun inject(activity: ConnectActivity)

    fun inject(activity: PlayerActivityKotlinPiPTest)

    /**
     * Overloads resolve by the argument's static type, so a caller holding SettingsFragment typed
     * as a supertype would pick another overload or fail to compile.
     */
    fun inject(fragment: SettingsFragment)
}
