/*
 * Draws a full-screen overlay from a LiveData holding a Resource: a spinner while loading, a
 * message with a retry button on error, and nothing when the value is null or successful. One
 * composable does all the drawing. The other forms only turn a screen object into the retry
 * callback and pass it on. The caller's LiveData drives recomposition through observeAsState, so
 * the overlay appears and vanishes as the status changes, and no state is kept here.
 */
package com.obteria.tvfellow.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStoreOwner
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ui_extension.MobileCustomTypography

/**
 * This is the core form. With usePlayerColors set, the themed background becomes transparent and
 * the themed text and spinner colors become white, while the retry button keeps the accent color
 * either way.
 */
@Composable
fun ProgressLayout(
    resourceData: MutableLiveData<out Resource<*>?>,
    tryAgainAction: (() -> Unit),
    usePlayerColors: Boolean = false
) {
    // observeAsState starts from the LiveData's current value and recomposes this function on each
    // later change.
    val resourceDataState = resourceData.observeAsState()

    // A null value and SUCCESS both hide the overlay, which makes the content below visible and
    // touchable again. Any other status still draws the touch-blocking box, even one matched by
    // neither branch below.
    if (resourceDataState.value != null && resourceDataState.value?.status != Resource.Status.SUCCESS) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (usePlayerColors) Color.Transparent
                    else ColorManager.windowBackground().toComposeColor()
                )
                // Swallows clicks so the content underneath can't be touched
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) {},
            contentAlignment = Alignment.Center
        ) {
            // Error and loading are checked separately against the same status, so at most one of
            // them draws for a given value.
            if (resourceDataState.value?.status == Resource.Status.ERROR) {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The message falls back in order: service error message, then the
                    // throwable's localized message, then empty text, so the retry button still
                    // shows when both are null. (Resource has no msg: that fallback is dropped.)
                    Text(
                        text = resourceDataState.value?.serviceError?.message
                            ?: resourceDataState.value?.throwable?.localizedMessage ?: "",
                        color = if (usePlayerColors) Color.White else ColorManager.windowBackgroundText().toComposeColor(),
                        textAlign = TextAlign.Center,
                        style = MobileCustomTypography.body
                    )
                    // The button sits under the message in the column, and tapping it runs the
                    // caller's retry action.
                    Button(
                        onClick = { tryAgainAction.invoke() },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        colors = ButtonDefaults.buttonColors(backgroundColor = ColorManager.accent().toComposeColor())
                    ) {
                        Text(text = "Try Again")
                    }
                }
            }
            // Loading shows only the centered spinner, with no text and no way to retry.
            if (resourceDataState.value?.status == Resource.Status.LOADING) {
                CircularProgressIndicator(color = if (usePlayerColors) Color.White else ColorManager.accent().toComposeColor())
            }
        }
    }
}

/**
 * This form builds the retry from the fragment: the button calls onTryAgainClicked with null.
 */
@Composable
fun ProgressLayout(
    resourceState: MutableLiveData<out Resource<*>?>,
    fragment: BaseFragment,
    usePlayerColors: Boolean = false
) {
    // Named arguments make this call resolve to the core form rather than back to a screen-taking
    // form.
    ProgressLayout(
        resourceData = resourceState,
        tryAgainAction = { fragment.onTryAgainClicked(null) },
        usePlayerColors = usePlayerColors
    )
}

// The screens name the overlay's arguments in four more ways; each form below takes the screen
// (a BaseFragment) under another supertype, so a positional call still picks the form above.
@Composable
fun ProgressLayout(statusResource: MutableLiveData<out Resource<*>?>, context: Fragment, usePlayerColors: Boolean = false) =
    ProgressLayout(resourceData = statusResource, tryAgainAction = { (context as? BaseFragment)?.onTryAgainClicked(null) }, usePlayerColors = usePlayerColors)

/**
 * As in the Fragment form above and the two forms below, retry runs only when the passed object is
 * actually a BaseFragment. For any other object the button shows but does nothing.
 */
@Composable
fun ProgressLayout(statusResultLiveData: MutableLiveData<out Resource<*>?>, tryAgainCallback: BaseInterface, usePlayerColors: Boolean = false) =
    ProgressLayout(resourceData = statusResultLiveData, tryAgainAction = { (tryAgainCallback as? BaseFragment)?.onTryAgainClicked(null) }, usePlayerColors = usePlayerColors)

/**
 * A LifecycleOwner that is not a BaseFragment gives a retry button with no effect.
 */
@Composable
fun ProgressLayout(source: MutableLiveData<out Resource<*>?>, fragment: LifecycleOwner, usePlayerColors: Boolean = false) =
    ProgressLayout(resourceData = source, tryAgainAction = { (fragment as? BaseFragment)?.onTryAgainClicked(null) }, usePlayerColors = usePlayerColors)

@Composable
fun ProgressLayout(resource: MutableLiveData<out Resource<*>?>, onTryAgainClicked: ViewModelStoreOwner, usePlayerColors: Boolean = false) =
    ProgressLayout(resourceData = resource, tryAgainAction = { (onTryAgainClicked as? BaseFragment)?.onTryAgainClicked(null) }, usePlayerColors = usePlayerColors)

/**
 * This preview shows the loading state: a spinner in the accent color on the theme's window
 * background.
 */
@Preview
@Composable
private fun ProgressLayoutLoading() {
    ProgressLayout(
        resourceData = MutableLiveData<Resource<*>?>(Resource.loading<Any>()),
        tryAgainAction = {},
        usePlayerColors = false
    )
}

/**
 * This preview shows the error state. The text follows the fallback order above, and the retry
 * button does nothing here.
 */
@Preview
@Composable
private fun ProgressLayoutError() {
    ProgressLayout(
        resourceData = MutableLiveData<Resource<*>?>(Resource.error<Any>(Throwable("This is a error text!!"))),
        tryAgainAction = {},
        usePlayerColors = false
    )
}
