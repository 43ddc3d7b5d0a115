package com.obteria.tvfellow.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.compose.ui.zIndex
import com.obteria.com.vanek_core.utils.pxToDp
import com.obteria.tvfellow.databinding.ProgramSelectionFragmentLayoutBinding
import io.reactivex.disposables.Disposable
import timber.log.Timber

// Left drawer of the player screen: a gradient backdrop that fades out,
// a width-tracking column holding the program list,
// and a tappable area that closes the drawer.
@Composable
fun LeftDrawerContent(backgroundColor: Color, closeDrawer: () -> Unit) {
    val wantedContentWidth = 500.dp
    val paddingEnd = 40.dp
    // Stays 0 dp, so the content box has no width until the first size change is measured.
    var drawerContentWidth by remember { mutableStateOf(0.dp) }

    var itemClickToCloseDrawerDisposable: Disposable? = null
    // The backdrop is solid up to 62.5% of the width, then fades to transparent.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                val screenWidth = it.width.pxToDp()
                // The content takes at most 62.5% of the screen width
                val newWidth = min(
                    wantedContentWidth + paddingEnd,
                    (screenWidth * 0.625f).dp + paddingEnd
                )
                drawerContentWidth = newWidth
                Timber.e("LeftDrawerContent width = $drawerContentWidth")
            }
            .background(
                brush = Brush.horizontalGradient(
                    colorStops = *arrayOf(
                        0f to backgroundColor,
                        0.625f to backgroundColor,
                        1f to Color.Transparent,
                    )
                ),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(drawerContentWidth)
                .padding(
                    end = paddingEnd,
                )
                .zIndex(1f)
        ) {
            AndroidViewBinding(
                ProgramSelectionFragmentLayoutBinding::inflate
            ) {
                val programSelectionFragment =
                    programSelectionContainer.getFragment<PlayerSiblingFragment>()

                // The update block can run more than once, so the previous subscription is
                // disposed before a new one is made; otherwise one item click could call
                // closeDrawer several times.
                itemClickToCloseDrawerDisposable?.dispose()
                itemClickToCloseDrawerDisposable = programSelectionFragment.onProgramSelectionItemClicked
                    .subscribe(
                        {
                            closeDrawer()
                        },
                        {
                            // A stream error is only logged, and the drawer stays open.
                            Timber.e(it)
                        }
                    )
            }
        }
        // Takes all width left after the content, so a tap beside the list closes the drawer, with
        // no ripple.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = true,
                    onClick = { closeDrawer() }
                )
        )
    }
}
