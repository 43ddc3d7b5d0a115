/*
 * Shows program details for the current playback on a Compose screen. In onCreate it injects the
 * factory and takes the player view model shared across the host activity. It asks that model to
 * load program details, then builds an images view model scoped to this fragment. onCreateView
 * hands both models to ProgramInfoView.
 */
package com.obteria.tvfellow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import javax.inject.Inject

class ProgramInfoFragment : Fragment() {

    @Inject
    lateinit var playerViewModelFactory: MobileViewModelFactory
    lateinit var playerViewModel: PlayerViewModel
    lateinit var imagesViewModel: ImagesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before the ViewModelProvider calls below, because they read the
        // lateinit factory and would throw if it were still unset.
        MobileApplication.graph.inject(this)

        playerViewModel = ViewModelProvider(requireActivity(), playerViewModelFactory).get(PlayerViewModel::class.java)
        playerViewModel.loadProgramDetails()

        imagesViewModel = ViewModelProvider(this, playerViewModelFactory).get(ImagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            ProgramInfoView(playerViewModel, imagesViewModel)
        }

        return composeView
    }

}
