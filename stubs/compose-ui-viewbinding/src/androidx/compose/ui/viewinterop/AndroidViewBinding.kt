// Stand-in for androidx.compose.ui:ui-viewbinding (not served): AndroidViewBinding, a layout's ViewBinding shown
// in Compose through AndroidView; not the real library.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding

/**
 * Inflates the binding once with [factory], shows its root and runs [update] on the binding on each
 * recomposition. Fragments that the layout's FragmentContainerViews hold are removed when the view leaves.
 */
@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {},
) {
    val holder = remember { arrayOfNulls<ViewBinding>(1) }
    AndroidView(
        factory = { context ->
            factory(LayoutInflater.from(context), FrameLayout(context), false).also { holder[0] = it }.root
        },
        modifier = modifier,
        update = {
            @Suppress("UNCHECKED_CAST")
            (holder[0] as T).update()
        },
        onRelease = { root -> removeFragments(root) },
    )
}

private fun removeFragments(view: View) {
    if (view is FragmentContainerView) {
        val activity = generateSequence(view.context) { (it as? android.content.ContextWrapper)?.baseContext }
            .firstOrNull { it is FragmentActivity } as FragmentActivity?
        val manager = activity?.supportFragmentManager
        val fragment = manager?.findFragmentById(view.id)
        if (fragment != null && !manager.isStateSaved) manager.beginTransaction().remove(fragment).commitNow()
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) removeFragments(view.getChildAt(i))
}
