package com.obteria.tvfellow.remote.remotecontrol

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel
import com.obteria.com.vanek_core.viewmodel.mobile.RemoteViewModel.KEYMAP
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.RemoteCompleteBinding
import com.obteria.tvfellow.utils.BaseFragment
import javax.inject.Inject
import kotlin.math.abs

/**
 * The arrow key a swipe by (dx, dy) means: the longer axis decides, and a swipe shorter than
 * minDistance means none.
 */
fun swipeKey(dx: Float, dy: Float, minDistance: Float): KEYMAP? = when {
    maxOf(abs(dx), abs(dy)) < minDistance -> null
    abs(dx) >= abs(dy) -> if (dx > 0) KEYMAP.Right else KEYMAP.Left
    else -> if (dy > 0) KEYMAP.Down else KEYMAP.Up
}

/**
 * The remote control of the set-top box in remoteViewModel.remoteControlDevice: digits, arrows and OK
 * (tap, or swipe over the pad), channel up/down, play/pause and volume. Each press is a key the
 * RemoteViewModel sends to that box through the server.
 */
class RemoteControlFragment : BaseFragment() {
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var remoteViewModel: RemoteViewModel
    private lateinit var binding: RemoteCompleteBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        remoteViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(RemoteViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.remote_complete, container, false)
        binding.root.setBackgroundColor(ColorManager.windowBackground())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(remoteViewModel.remoteControlDevice.value?.name)
        binding.digitsView.apply {
            listOf(digit0, digit1, digit2, digit3, digit4, digit5, digit6, digit7, digit8, digit9).forEachIndexed { i, b ->
                b.setOnClickListener { send(KEYMAP.valueOf("Digit$i")) }
            }
        }
        binding.streamView.apply {
            channelUp.setOnClickListener { send(KEYMAP.ChannelUp) }
            channelDown.setOnClickListener { send(KEYMAP.ChannelDown) }
            playPause.setOnClickListener { send(KEYMAP.PlayPause) }
            volumeUp.setOnClickListener { send(KEYMAP.VolumeUp) }
            volumeDown.setOnClickListener { send(KEYMAP.VolumeDown) }
        }
        binding.swipeView.apply {
            arrowUp.setOnClickListener { send(KEYMAP.Up) }
            arrowDown.setOnClickListener { send(KEYMAP.Down) }
            arrowLeft.setOnClickListener { send(KEYMAP.Left) }
            arrowRight.setOnClickListener { send(KEYMAP.Right) }
            okButton.setOnClickListener { send(KEYMAP.Ok) }
            listOf(swipeArea, arrowUp, arrowDown, arrowLeft, arrowRight, okButton).forEach { setSwipeListener(it) }
        }
    }

    /**
     * A swipe anywhere on the pad, buttons included, sends its arrow key; the button it began on
     * then gets a cancel instead of the release, so it sends no key of its own.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setSwipeListener(view: View) {
        val minDistance = 40 * resources.displayMetrics.density
        var swiped = false
        val detector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val key = e1?.let { swipeKey(e2.x - it.x, e2.y - it.y, minDistance) } ?: return false
                send(key)
                swiped = true
                return true
            }
        })
        view.setOnTouchListener { v, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) swiped = false
            detector.onTouchEvent(event)
            if (swiped && event.actionMasked == MotionEvent.ACTION_UP && v !== binding.swipeView.swipeArea) {
                v.onTouchEvent(MotionEvent.obtain(event).apply { action = MotionEvent.ACTION_CANCEL })
                true
            } else {
                v === binding.swipeView.swipeArea
            }
        }
    }

    private fun send(key: KEYMAP) = remoteViewModel.sendKey(key, remoteViewModel.remoteControlDevice.value)
}
