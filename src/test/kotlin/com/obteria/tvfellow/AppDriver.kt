package com.obteria.tvfellow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.launch.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.Server
import java.time.Duration

/**
 * Test helper: runs the app from its launcher against stubs/backend and does what a user does on
 * its screens (reads their texts, taps by text), views and Compose alike, dialogs included.
 */
class AppDriver {
    val server = Server()
    val domain = "http://127.0.0.1:${server.start()}"

    init {
        CustomInterceptor.get().setInterceptor(domain)
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).domain = domain
    }

    fun stop() = server.stop()

    /** The user's state on the server (what the app's calls changed). */
    fun state(user: String = "demo", password: String = "demo") = server.store.state(user, password)!!

    /** Lets the app's threads, the main looper and Compose's frames run for about [ms]. */
    fun idle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        } while (System.currentTimeMillis() < end)
    }

    /** Idles until [done] holds (or 20 s pass) and returns whether it held. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            idle(50)
            if (done()) return true
        }
        return false
    }

    /** The next activity that [from] started, waited for. */
    fun nextStarted(from: Activity): Intent {
        var next: Intent? = null
        waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** A stored login through LaunchActivity, as the launcher starts the app: MainActivity with its first tab. */
    fun launch(user: String = "demo", password: String = "demo"): MainActivity {
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).userCredentialForDirectLogin = UserCredentials(user, password)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(launch)).setup().get()
        idle(2000)
        return main
    }

    /** Taps the bottom tab [id] (R.id of the menu item). */
    fun tab(main: Activity, id: Int) {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        idle(1500)
    }

    /** The root views a user sees: the activity's window and every dialog shown on top of it. */
    fun roots(activity: Activity): List<View> =
        listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** Every text on screen: TextViews that are shown and Compose's semantics texts. */
    fun texts(activity: Activity): List<String> = roots(activity).flatMap { textsIn(it) }

    fun shows(activity: Activity, text: String) = texts(activity).any { it.contains(text) }

    /** Taps the first shown view or Compose node whose text contains [text] (its clickable ancestor for a view). */
    fun click(activity: Activity, text: String) {
        for (root in roots(activity).reversed()) for (v in all(root).filter { it.isShown }) {
            if (v is TextView && v.text.contains(text)) {
                var target: View? = v
                while (target != null && !target.isClickable) target = target.parent as? View
                (target ?: v).performClick()
                idle()
                return
            }
            if (v is ViewRootForTest) nodes(v).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text) } }
                ?.let { n ->
                    var node: SemanticsNode? = n
                    while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
                    node!!.config[SemanticsActions.OnClick].action!!.invoke()
                    idle()
                    return
                }
        }
        throw AssertionError("no \"$text\" on screen: ${texts(activity)}")
    }

    /** The Compose semantics nodes on screen (merged), in every shown Compose view. */
    fun semantics(activity: Activity): List<SemanticsNode> =
        roots(activity).flatMap { all(it) }.filter { it.isShown }.filterIsInstance<ViewRootForTest>().flatMap { nodes(it) }

    /** Types [text] into the Compose text field tagged [tag] (Modifier.testTag). */
    fun enter(activity: Activity, tag: String, text: String) {
        semantics(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Every text shown inside [view] (a fragment's view, say): TextViews and Compose's semantics texts. */
    fun textsIn(view: View): List<String> = all(view).filter { it.isShown }.flatMap { v ->
        when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewRootForTest -> nodes(v).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) }
            else -> emptyList()
        }
    }.filter { it.isNotBlank() }

    /** Taps the item titled [title] of the shown toolbar's menu (the options menu of the screen), waited for. */
    fun menu(activity: Activity, title: String) {
        val find = {
            all(activity.window.decorView).filter { it.isShown && it is Toolbar }.map { (it as Toolbar).menu }
                .flatMap { m -> (0 until m.size()).map { m to m.getItem(it) } }.firstOrNull { it.second.title == title && it.second.isVisible }
        }
        waitFor { find() != null }
        val (menu, item) = find() ?: throw AssertionError("no menu item \"$title\"")
        (menu as MenuBuilder).performItemAction(item, 0)
        idle()
    }

    private fun nodes(root: ViewRootForTest) = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
}
