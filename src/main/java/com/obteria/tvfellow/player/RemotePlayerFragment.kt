package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.model.streaming.StreamingContentTypeOff
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

/**
 * The mini player while a remote device (set-top box, Chromecast) plays, in
 * mini_player_fragment_container: RemotePlayerView. A tap opens the full player (which shows the
 * device it is connected to); closing it or swiping it away stops the stream, and once the stream
 * is off playback returns to this phone, which ends remote mode and so removes this player.
 */
class RemotePlayerFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    lateinit var remoteViewModel: RemoteViewModel
    lateinit var imagesViewModel: ImagesViewModel

    private var streamOffDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        remoteViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(RemoteViewModel::class.java)
        imagesViewModel = ViewModelProvider(this, viewModelFactory).get(ImagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            RemotePlayerView(
                playerViewModel,
                remoteViewModel,
                imagesViewModel,
                { streamingManager.streamContentSubject.value?.let { playerViewModel.showMobilePlayer.onNext(it) } },
                { playerViewModel.stopPlayer() }
            )
        }
        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a change to "off" while shown counts (the subject replays the current content).
        streamOffDisposable = streamingManager.streamContentSubject.skip(1)
            .filter { it is StreamingContentTypeOff }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { remoteViewModel.clearConnections() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        streamOffDisposable?.dispose()
    }

    fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().add(R.id.mini_player_fragment_container, this).commit()
    }

    fun hide() {
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
    }
}
