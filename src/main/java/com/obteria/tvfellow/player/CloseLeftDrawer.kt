package com.obteria.tvfellow.player

import androidx.compose.material.DrawerState

/**
 * Suspends until the drawer finishes its close animation, so call it from a coroutine.
 */
private suspend fun closeLeftDrawer(leftDrawerState: DrawerState) = leftDrawerState.close()
