/*
 * Hosts a radio player on a Compose screen that is added to the mini player container, with a
 * VisualOn surface view driving playback. onCreate injects the factory and builds the view models.
 * onCreateView creates the surface view, registers this fragment as its SurfaceHolder callback and
 * copies two files before building the Compose content. onViewCreated sets up the player and tries
 * to start it. The surface callbacks then set up, resize or tear down the player, and
 * isSurfaceCreated carries the result of surfaceCreated over to startPlayback.
 */
package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.ui.VoSurfacePlayerView
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import com.visualon.OSMPPlayer.VOOSMPType
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import timber.log.Timber

class RadioPlayerFragment : BaseFragment(), SurfaceHolder.Callback {

    private var voSurfaceView: VoSurfacePlayerView? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    lateinit var remoteViewModel: RemoteViewModel
    lateinit var imagesViewModel: ImagesViewModel

    /**
     * Becomes true only when surfaceCreated finds that the player could not be resumed on the
     * surface and sets it up afresh.
     */
    private var isSurfaceCreated = false
    private var playerSetupDelegateDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        // Scoped to the activity, so other fragments of the same activity share this instance,
        // while the images model below lives only as long as this fragment.
        remoteViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(RemoteViewModel::class.java)
        imagesViewModel = ViewModelProvider(this, viewModelFactory).get(ImagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        voSurfaceView = VoSurfacePlayerView(requireContext())
        voSurfaceView?.holder?.addCallback(this)

        Util.copyfile(requireContext(), "voVidDec.dat", "voVidDec.dat")
        Util.copyfile(requireContext(), "cap.xml", "cap.xml")

        val composeView = ComposeView(requireContext())
        composeView.setContent {
            RadioPlayerView(
                playerViewModel,
                imagesViewModel,
                {},
                { hide() }
            )
        }

        return composeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion holds here because onCreateView always assigns voSurfaceView
        // before this runs.
        playerViewModel.setupPlayer(voSurfaceView!!)
        startPlayback()
    }

    override fun surfaceCreated(surfaceholder: SurfaceHolder) {
        Timber.e("SurfaceCreated")

        voSurfaceView?.let {
            // When the player can resume on this surface, no setup or open happens and
            // isSurfaceCreated stays false.
            if (!playerViewModel.couldBeResumed(it)) {
                isSurfaceCreated = true
                playerViewModel.setupPlayer(it)
                playerViewModel.openPlayer()
            }
        }

        // Applies a fixed 1920 by 1080 size, whatever dimensions surfaceChanged later reports.
        playerViewModel.setViewSize(1920, 1080)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        playerViewModel.setPlayerSurfaceChangeFinished()
    }

    override fun surfaceDestroyed(surfaceholder: SurfaceHolder) {
        Timber.e("Surface Destroyed")
        playerViewModel.destroyPlayerView()
    }

    fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction().add(R.id.mini_player_fragment_container, this).commit()
    }

    fun hide() {
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
    }

    /**
     * An uninitialized player is set up and opened only if isSurfaceCreated is true. Otherwise the
     * player is reopened only when its state passes both enum tests, which compare by declaration
     * order. A null state is read as UNINITIALIZED in the first test and as DESTROYED in the
     * second, and since DESTROYED is not less than itself, a null state never reopens the player.
     */
    private fun startPlayback() {
        if (!playerViewModel.isPlayerInitialized()) {
            if (isSurfaceCreated) {
                voSurfaceView?.let {
                    playerViewModel.setupPlayer(it)
                    playerViewModel.openPlayer()
                }
            }
        } else {
            // Reopen only while the player is between opening and destroyed
            if ((playerViewModel.playerState.value ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZED) >= VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENING
                && (playerViewModel.playerState.value ?: VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED) < VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_DESTROYED
            ) {
                voSurfaceView?.let {
                    if (!playerViewModel.couldBeResumed(it)) {
                        playerViewModel.openPlayer()
                    }
                }
            }
        }
    }

}
