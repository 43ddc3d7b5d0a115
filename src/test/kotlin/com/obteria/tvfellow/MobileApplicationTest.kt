/*
 * Checks that the Robolectric application is a MobileApplication and that its creation did the
 * following: it set the mobile build flavor on VanekCore, and it built a graph that shares the
 * CustomInterceptor singleton and returns the same provider repository on every call. It also
 * checks that the app observes the process lifecycle.
 */
package com.obteria.tvfellow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.utils.VanekCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MobileApplicationTest {

    @Test
    fun onCreateSetsUpFlavourGraphAndLifecycleObserver() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MobileApplication)
        assertTrue(VanekCore.default?.buildFlavor is MobileBuildFlavor)

        val graph = MobileApplication.graph
        assertSame(CustomInterceptor.get(), graph.customInterceptor())
        // Two calls give the same instance.
        assertSame(graph.providerRepository(), graph.providerRepository())

        // The observer registered on the process lifecycle reports background and foreground.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // lifeCycleSubject holds false after ON_START and true after ON_STOP, so true marks the
        // app in the background.
        assertEquals(false, graph.lifeCycleSubject().value)
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(true, graph.lifeCycleSubject().value)
    }
}
