package com.obteria.tvfellow.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.com.vanek_core.model.recording.Recording;
import com.obteria.com.vanek_core.model.rights.DeviceType;
import com.obteria.com.vanek_core.utils.Util;
import com.obteria.com.vanek_core.viewmodel.all.MainViewModel;
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel;
import com.obteria.com.vanek_core.viewmodel.all.StreamingManager;
import com.obteria.tvfellow.MobileApplication;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.ui_extension.ErrorDialog;

import timber.log.Timber;

/**
 * The app's screens. Java, so that Kotlin callers compile in both forms they use
 * (getMainViewModel()/mainViewModel, setTitle(..)/title = .., overrides of onTryAgainClicked
 * with View and View?). The view models are the activity's, made by the graph's
 * MobileViewModelFactory; streams are requested through the graph's StreamingManager.
 */
public abstract class BaseFragment extends Fragment implements BaseInterface {

    private String title;

    @NonNull
    public MainViewModel getMainViewModel() {
        return new ViewModelProvider(requireActivity(), MobileApplication.getGraph().mobileViewModelFactory()).get(MainViewModel.class);
    }

    @NonNull
    public PlayerViewModel getPlayerViewModel() {
        return new ViewModelProvider(requireActivity(), MobileApplication.getGraph().mobileViewModelFactory()).get(PlayerViewModel.class);
    }

    @NonNull
    public StreamingManager getStreamingManager() {
        return MobileApplication.getGraph().streamingManager();
    }

    @NonNull
    public BaseActivity getBaseActivity() {
        return (BaseActivity) requireActivity();
    }

    /** Plays the channel live, or its programme epg. */
    public void requestChannelStream(@Nullable ChannelData channel, @Nullable ProgramEntry.Epg epg) {
        if (channel == null) return;
        getStreamingManager().startChannelAction(channel, epg, false, false, false, null, false);
    }

    public void requestChannelStream(@Nullable ChannelData channel) {
        requestChannelStream(channel, null);
    }

    /**
     * Plays the programme of the entry from its start; the running one as instant restart where the
     * channel allows it, else live (what ContextActionVisibility checks before it offers "Watch").
     */
    public void requestProgramStream(@Nullable ChannelData channel, @Nullable ProgramEntry entry) {
        if (channel == null || entry == null) return;
        DeviceType deviceType = getMainViewModel().getEmissionDeviceType().getValue();
        if (entry.getEpg().isActualProgram() && !Util.Companion.isInstantRestartAllowed(channel, entry.getEpg(),
                deviceType != null ? deviceType : DeviceType.MobileOtt, requireContext(), false)) {
            requestChannelStream(channel);
            return;
        }
        getStreamingManager().startProgramAction(channel, entry.getEpg(), 0);
    }

    public void requestRecordingStream(@NonNull Recording recording) {
        getStreamingManager().startRecordingWithPosition(recording, 0, false);
    }

    /** Plays the recording from where the user stopped watching it. */
    public void requestResumeRecordingStream(@NonNull Recording recording) {
        getStreamingManager().startRecordingWithPosition(recording, recording.getWatchedSeconds(), false);
    }

    public void replaceCurrentFragment(@NonNull Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        // The activity's manager: a channel page is a child of the pager, and fragment_container is the activity's.
        androidx.fragment.app.FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void replaceCurrentFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        replaceCurrentFragment(fragment, addToBackStack, null);
    }

    /** Shows fragment over this screen; back returns here. */
    public void addFragment(@NonNull Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void initSupportActionBar(@Nullable Toolbar toolbar) {
        initSupportActionBar(toolbar, true);
    }

    /** Makes toolbar the activity's action bar, showing its title or not. */
    public void initSupportActionBar(@Nullable Toolbar toolbar, boolean showTitle) {
        FragmentActivity activity = getActivity();
        if (toolbar == null || !(activity instanceof AppCompatActivity)) return;
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void showBackArrowInToolbar() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof AppCompatActivity)) return;
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /** The screen's title, shown in the action bar. */
    public void setTitle(@Nullable String title) {
        this.title = title;
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) actionBar.setTitle(title);
        }
    }

    /** Shows the error in an ErrorDialog with an OK button. */
    public void showError(@NonNull Throwable throwable) {
        if (getContext() == null) return;
        new ErrorDialog(requireContext(), null, throwable).get()
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void onError(@Nullable Throwable throwable) {
        Timber.e(throwable);
        if (throwable != null) showError(throwable);
    }

    /** The "Try again" of the status overlay (ProgressLayout calls it with null). */
    public void onTryAgainClicked(@Nullable View view) {
    }

    /** True when the screen handled back itself (MainActivity asks the screen first). */
    public boolean onBackPressed() {
        return false;
    }

    public void logout() {
        getMainViewModel().logout();
    }
}
