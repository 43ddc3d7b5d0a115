/*
 * Walks the app as a user would. It clears any stored login so LaunchActivity opens
 * ConnectActivity, fills the connect form against the AppDriver's local server, and follows the
 * started intents through LaunchActivity to MainActivity. If -Dtab names a tab, it switches to
 * that tab as well. show records each stage by printing the on-screen texts and drawing every root
 * view to a numbered PNG. The server is stopped in finally, so it is released even when a step
 * throws.
 */
package com.obteria.tvfellow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.utils.NavMenuItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app for a look at its screens (README "Run the app"; no test: surefire's patterns pass it over):
 * logs in through the connect form against stubs/backend as a user does and prints what each screen shows,
 * then the tab -Dtab names (its title or EPG, MATRIX, SEARCH, PVR, SETTINGS); -Dcontract/-Dpassword (demo/demo).
 * Each screen is also written to target/screens/<n>-<name>.png where native graphics run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    private val app = AppDriver()
    /**
     * Numbers the screens in the order they are shown, so the PNG names sort by stage.
     */
    private var shown = 0

    @Test
    fun run() {
        try {
            PrefManager.getInstance(RuntimeEnvironment.getApplication()).userCredentialForDirectLogin = null
            val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val connect = Robolectric.buildActivity(ConnectActivity::class.java, started(launch, ConnectActivity::class.java)).setup().get()
            app.idle()
            show("connect", connect)
            // The first clickable semantics node is tapped ten times before the domain field is
            // filled; enter then fails in first if no node carries that tag.
            val logo = app.semantics(connect).first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            repeat(10) { logo.config[SemanticsActions.OnClick].action!!.invoke() }
            app.idle()
            app.enter(connect, "domainTextField", app.domain)
            app.enter(connect, "emailTextField", System.getProperty("contract") ?: "demo")
            app.enter(connect, "passwordTextField", System.getProperty("password") ?: "demo")
            show("connect-filled", connect)
            app.click(connect, getLabel(Label.txt_login_button_connect))
            // Waits up to 20 seconds for either outcome: the form finishing or the error label
            // appearing.
            app.waitFor { connect.isFinishing || app.shows(connect, getLabel(Label.txt_error)) }
            show("connect-result", connect)
            // Throws IllegalStateException with the message login refused unless the connect
            // activity finished.
            check(connect.isFinishing) { "login refused" }
            val relaunch = Robolectric.buildActivity(LaunchActivity::class.java, started(connect, LaunchActivity::class.java)).setup().get()
            show("launch", relaunch)
            val main = Robolectric.buildActivity(MainActivity::class.java, started(relaunch, MainActivity::class.java)).setup().get()
            app.idle(2000)
            show("main", main)
            // A blank or missing property skips the tab switch.
            System.getProperty("tab")?.takeIf { it.isNotBlank() }?.let { tab ->
                val items = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
                // A bottom tab whose title matches the name case-insensitively wins; otherwise the
                // NavMenuType of that name is used, and first throws if neither matches.
                val id = (0 until items.size()).map { items.getItem(it) }.firstOrNull { it.title.toString().equals(tab, true) }?.itemId
                    ?: NavMenuItem.NavMenuType.values().first { it.name.equals(tab, true) }.itemId
                app.tab(main, id)
                app.idle(2000)
                show("tab-$tab", main)
            }
        } finally {
            app.stop()
        }
    }

    private fun started(from: Activity, cls: Class<*>): Intent {
        var next: Intent
        // Skips intents aimed at other activities; each nextStarted waits up to 20 seconds and
        // throws once no intent is left.
        do next = app.nextStarted(from) while (next.component?.className != cls.name)
        return next
    }

    /** Prints the screen's texts and writes it (window and dialogs, each a PNG) under target/screens. */
    private fun show(name: String, activity: Activity) {
        shown++
        println("== $shown $name (${activity.javaClass.simpleName})")
        app.texts(activity).forEach { println("   $it") }
        app.roots(activity).forEachIndexed { i, root ->
            runCatching {
                // runCatching swallows drawing failures, such as a root of zero width that
                // createBitmap rejects, so the texts are still printed.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // The window keeps the bare name and dialog i gets a -dialog suffix; mkdirs
                // creates target/screens on first use.
                val file = File("target/screens/$shown-$name${if (i > 0) "-dialog$i" else ""}.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
