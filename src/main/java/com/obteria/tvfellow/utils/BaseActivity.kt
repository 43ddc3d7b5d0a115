package com.obteria.tvfellow.utils

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.obteria.tvfellow.R
import com.obteria.tvfellow.epgmatrix.EpgMatrixFragment
import com.obteria.tvfellow.programoverview.ProgramOverviewFragment
import com.obteria.tvfellow.recording.RecordingOverviewFragment
import com.obteria.tvfellow.search.SearchFragment
import com.obteria.tvfellow.settings.SettingsFragment

/**
 * The app's activities: the bottom navigation (each NavMenuType opens its screen in
 * R.id.fragment_container), Cast availability and toasts.
 */
abstract class BaseActivity : AppCompatActivity(), NavigationBarView.OnItemSelectedListener {

    /** Fills the bottom navigation with items (id type.itemId, title, icon) and listens to it. */
    fun initBottomNavigation(bottomNavigationView: BottomNavigationView, items: ArrayList<NavMenuItem>) {
        bottomNavigationView.menu.clear()
        items.forEachIndexed { order, item ->
            bottomNavigationView.menu.add(Menu.NONE, item.type.itemId, order, item.title).setIcon(item.icon)
        }
        bottomNavigationView.setOnItemSelectedListener(this)
    }

    /**
     * Replaces the content of R.id.fragment_container with the screen of the item's type; false
     * (the item is not selected) while that screen is not there.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val type = NavMenuItem.NavMenuType.fromItemId(item.itemId) ?: return false
        // One branch per tab screen, added as each screen comes into the build
        // (EPG: ProgramOverviewFragment, MATRIX: EpgMatrixFragment, SEARCH: SearchFragment,
        // PVR: RecordingOverviewFragment, SETTINGS: SettingsFragment).
        val fragment: Fragment = when (type) {
            NavMenuItem.NavMenuType.EPG -> ProgramOverviewFragment()
            NavMenuItem.NavMenuType.MATRIX -> EpgMatrixFragment()
            NavMenuItem.NavMenuType.SEARCH -> SearchFragment()
            NavMenuItem.NavMenuType.PVR -> RecordingOverviewFragment()
            NavMenuItem.NavMenuType.SETTINGS -> SettingsFragment()
            else -> null
        } ?: return false
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, type.name)
            .commit()
        return true
    }

    /** Whether Google Play services (and so the Cast framework) can be used on this device. */
    fun isCastApiAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun showToast(message: String?) {
        Toast.makeText(this, message ?: "", Toast.LENGTH_SHORT).show()
    }
}
