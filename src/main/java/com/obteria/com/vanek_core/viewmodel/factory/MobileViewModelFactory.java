/*
 * Builds the app's view models for androidx ViewModelProvider: the injector hands all
 * repositories, managers and players to the constructor once, and create picks a branch by the
 * requested class and passes the matching subset of those objects to that view model's
 * constructor. Most branches build a new object on each call and leave caching to
 * ViewModelProvider. PlayerViewModel and RemoteViewModel are instead built once in the
 * constructor, and the same object answers every request, so all screens using this factory share
 * their state. A class with no branch ends in an IllegalArgumentException.
 */
package com.obteria.com.vanek_core.viewmodel.factory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obteria.com.vanek_core.model.channel.ChannelDataRepository;
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager;
import com.obteria.com.vanek_core.model.images.ImagesRepository;
import com.obteria.com.vanek_core.model.messages.MessagesRepository;
import com.obteria.com.vanek_core.model.movie.MovieRepository;
import com.obteria.com.vanek_core.model.program.ProgramRepository;
import com.obteria.com.vanek_core.model.provider.ProviderRepository;
import com.obteria.com.vanek_core.model.recording.RecordingRepository;
import com.obteria.com.vanek_core.model.remote.RemoteRepository;
import com.obteria.com.vanek_core.model.rights.RightsRepository;
import com.obteria.com.vanek_core.model.search.SearchRepository;
import com.obteria.com.vanek_core.model.settings.SettingsRepository;
import com.obteria.com.vanek_core.model.user.UserRepository;
import com.obteria.com.vanek_core.model.util.UtilRepository;
import com.obteria.com.vanek_core.utils.ChromeCastPlayer;
import com.obteria.com.vanek_core.utils.StbPlayer;
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieOverviewViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieSubsetViewModel;
import com.obteria.com.vanek_core.viewmodel.MovieViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ChannelDataViewModel;
import com.obteria.com.vanek_core.viewmodel.all.EpgMatrixViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel;
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager;
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlViewModel;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.com.vanek_core.viewmodel.all.ProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel;
import com.obteria.com.vanek_core.viewmodel.all.SharedRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.com.vanek_core.viewmodel.all.UIManager;
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerRecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.PlayerSiblingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramDetailViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.ProgramPerChannelViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RecordingViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SearchViewModel;
import com.obteria.com.vanek_core.viewmodel.mobile.SettingsViewModel;
import com.obteria.com.vanek_core.viewmodel.tv.ContextMenuViewModel;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MobileViewModelFactory implements ViewModelProvider.Factory {

	/**
	 * Only passed on to view model constructors; the factory never uses it itself.
	 */
	private final Application application;
	private final RightsRepository rightsRepository;
	private final ChannelDataRepository channelDataRepository;
	private final UserRepository userRepository;
	private final ProgramRepository programRepository;
	private final SearchRepository searchRepository;
	private final RecordingRepository recordingRepository;
	private final MovieRepository movieRepository;
	private final ProviderRepository providerRepository;
	private final StreamingManager streamingManager;
	/**
	 * Reaches only the shared PlayerViewModel built in the constructor; no create branch passes
	 * it.
	 */
	private final Gt12AdManager adManager;
	private final UIManager uiManager;
	/**
	 * ChromeCastPlayer and StbPlayer, like adManager, go only into the shared PlayerViewModel.
	 */
	private final ChromeCastPlayer chromeCastPlayer;
	private final RemoteRepository remoteRepository;
	private final SettingsRepository settingsRepository;
	private final StbPlayer stbPlayer;
	private final ParentalControlManager parentalControlManager;
	/**
	 * Returned by every PlayerViewModel request, so each screen asking for it gets this same
	 * object and sees the same state.
	 */
	private final PlayerViewModel playerViewModelSingleton;
	/**
	 * Same pattern as the player field, built from just the remote repository and streaming
	 * manager.
	 */
	private final RemoteViewModel remoteViewModelSingleton;
	private final ImagesRepository imagesRepository;
	private final MessagesRepository messagesRepository;
	private final UtilRepository utilRepository;

	/**
	 * The injector resolves parameters by type, so their order, with stbPlayer before
	 * settingsRepository, matters only to code calling this by hand.
	 */
	@Inject
	public MobileViewModelFactory(Application application,
								  RightsRepository rightsRepository,
								  ChannelDataRepository channelDataRepository,
								  UserRepository userRepository,
								  ProgramRepository programRepository,
								  SearchRepository searchRepository,
								  RecordingRepository recordingRepository,
								  MovieRepository movieRepository,
								  ProviderRepository providerRepository,
								  StreamingManager streamingManager,
								  Gt12AdManager adManager,
								  UIManager uiManager,
								  ChromeCastPlayer chromeCastPlayer,
								  RemoteRepository remoteRepository,
								  StbPlayer stbPlayer,
								  SettingsRepository settingsRepository,
								  ParentalControlManager parentalControlManager,
								  ImagesRepository imagesRepository,
								  MessagesRepository messagesRepository,
								  UtilRepository utilRepository) {
		this.application = application;
		this.rightsRepository = rightsRepository;
		this.channelDataRepository = channelDataRepository;
		this.userRepository = userRepository;
		this.programRepository = programRepository;
		this.searchRepository = searchRepository;
		this.recordingRepository = recordingRepository;
		this.movieRepository = movieRepository;
		this.providerRepository = providerRepository;
		this.streamingManager = streamingManager;
		this.adManager = adManager;
		this.uiManager = uiManager;
		this.chromeCastPlayer = chromeCastPlayer;
		this.remoteRepository = remoteRepository;
		this.settingsRepository = settingsRepository;
		this.stbPlayer = stbPlayer;
		this.parentalControlManager = parentalControlManager;
		// Built from the constructor parameters, which are the same objects stored in the fields,
		// so its place among the assignments does not change what it receives.
		this.playerViewModelSingleton = new PlayerViewModel(application, uiManager, parentalControlManager, streamingManager, adManager, programRepository,channelDataRepository,recordingRepository,settingsRepository,rightsRepository,chromeCastPlayer,stbPlayer);
		this.remoteViewModelSingleton = new RemoteViewModel(remoteRepository, streamingManager);
		this.imagesRepository = imagesRepository;
		this.messagesRepository = messagesRepository;
		this.utilRepository = utilRepository;
	}


	/**
	 * The suppression covers the (T) casts: Java cannot check a cast to a type variable, so each
	 * branch relies on its isAssignableFrom test for the object to fit modelClass.
	 */
	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// isAssignableFrom is true when modelClass is the listed class or any supertype of it, and
		// branches are tried top to bottom. So if one listed class extended another, the parent
		// must come first, or a request for the parent would get the subclass. A request for a
		// common supertype gets the first branch whose class extends it.
		if(modelClass.isAssignableFrom(MainViewModel.class)){
			// ViewModelProvider asks the factory only when its store has no entry for the key, so
			// each owner normally gets one MainViewModel, not one per lookup.
			return (T) new MainViewModel(application,rightsRepository,channelDataRepository,userRepository,providerRepository,remoteRepository,imagesRepository,settingsRepository, utilRepository, uiManager);
		} else if(modelClass.isAssignableFrom(SettingsViewModel.class)) {
			return (T) new SettingsViewModel(application,rightsRepository,channelDataRepository,settingsRepository);
		} else if(modelClass.isAssignableFrom(SearchViewModel.class)) {
			return (T) new SearchViewModel(application,searchRepository,channelDataRepository,recordingRepository);
		} else if(modelClass.isAssignableFrom(ProgramViewModel.class)) {
			return (T) new ProgramViewModel(application,programRepository,channelDataRepository,recordingRepository, streamingManager);
		} else if(modelClass.isAssignableFrom(ChannelDataViewModel.class)) {
			return (T) new ChannelDataViewModel(channelDataRepository, providerRepository);
		} else if(modelClass.isAssignableFrom(ConnectViewModel.class)) {
			return (T) new ConnectViewModel(application, userRepository);
		} else if(modelClass.isAssignableFrom(MovieOverviewViewModel.class)) {
			return (T) new MovieOverviewViewModel(movieRepository);
		} else if(modelClass.isAssignableFrom(MovieSubsetViewModel.class)) {
			return (T) new MovieSubsetViewModel(movieRepository);
		} else if(modelClass.isAssignableFrom(MovieViewModel.class)) {
			return (T) new MovieViewModel(movieRepository);
		} else if(modelClass.isAssignableFrom(MovieDetailViewModel.class)) {
			return (T) new MovieDetailViewModel(movieRepository);
		} else if(modelClass.isAssignableFrom((ProgramDetailViewModel.class))) {
			return (T) new ProgramDetailViewModel(application,programRepository,channelDataRepository,recordingRepository);
		} else if(modelClass.isAssignableFrom((ProgramPerChannelViewModel.class))) {
			return (T) new ProgramPerChannelViewModel(programRepository,channelDataRepository,streamingManager,recordingRepository);
		} else if(modelClass.isAssignableFrom((PlayerViewModel.class))) {
			// No construction here: each owner's store keeps a reference to this one object, so
			// the same instance can sit in several stores at once.
			return (T) this.playerViewModelSingleton;
		} else if(modelClass.isAssignableFrom((PlayerSiblingViewModel.class))) {
			return (T) new PlayerSiblingViewModel(channelDataRepository);
		} else if(modelClass.isAssignableFrom((EpgMatrixViewModel.class))) {
			return (T) new EpgMatrixViewModel(application,programRepository,channelDataRepository,recordingRepository, providerRepository);
		} else if(modelClass.isAssignableFrom((SharedProgramViewModel.class))) {
			return (T) new SharedProgramViewModel();
		} else if(modelClass.isAssignableFrom((RecordingViewModel.class))) {
			return (T) new RecordingViewModel(recordingRepository,channelDataRepository);
		} else if(modelClass.isAssignableFrom((PlayerRecordingViewModel.class))) {
			return (T) new PlayerRecordingViewModel(recordingRepository, channelDataRepository, streamingManager);
		} else if(modelClass.isAssignableFrom((SharedRecordingViewModel.class))) {
			return (T) new SharedRecordingViewModel(recordingRepository);
		} else if(modelClass.isAssignableFrom(ContextMenuViewModel.class)) {
			return (T) new ContextMenuViewModel(streamingManager, recordingRepository, uiManager);
		} else if(modelClass.isAssignableFrom(RemoteViewModel.class)) {
			// Shared like PlayerViewModel: every request returns the object built in the
			// constructor.
			return (T) this.remoteViewModelSingleton;
		} else if(modelClass.isAssignableFrom(ParentalControlViewModel.class)) {
			return (T) new ParentalControlViewModel(application,parentalControlManager, settingsRepository, uiManager);
		} else if(modelClass.isAssignableFrom(MessagesViewModel.class)) {
			return (T) new MessagesViewModel(application,messagesRepository, channelDataRepository, programRepository, providerRepository, streamingManager);
		} else if(modelClass.isAssignableFrom(ImagesViewModel.class)) {
			return (T) new ImagesViewModel(application,imagesRepository);
		} else {
			// Reached for any class with no branch above; the message does not name the class that
			// was asked for.
			throw new IllegalArgumentException("ViewModel Not Found");
		}
	}

}
