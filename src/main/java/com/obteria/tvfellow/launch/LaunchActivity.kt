/*
 * Acts as the splash screen that either sends the user to login or starts the app launch,
 * depending on whether PrefManager holds a user for direct login. The launch result comes back
 * through the injected view model's launchObjectMobile LiveData. Success stores contract,
 * parameter and color data, loads parental control settings, builds the navigation menu from the
 * rights and hands over to MainActivity. Failure shows a dialog whose buttons retry, exit or log
 * out. Observers are removed when an error dialog is closed by pausing, and onResume re-registers
 * them and retries.
 */
package com.obteria.tvfellow.launch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.model.rights.Rights
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.all.LaunchViewModel
import com.obteria.com.vanek_core.viewmodel.all.MobileLaunchObject
import com.obteria.com.vanek_core.viewmodel.all.ParentalControlManager
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.ConnectActivity
import com.obteria.tvfellow.MainActivity
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.LaunchActivityBinding
import com.obteria.tvfellow.ui_extension.ErrorDialog
import com.obteria.tvfellow.utils.NavMenuItem
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.Serializable
import javax.inject.Inject

/*
 * Log in and shows a loading "splashscreen" while checking the loading process.
 */
class LaunchActivity : AppCompatActivity(), DialogInterface.OnClickListener {

    /**
     * LOGIN_REQUEST links the request made in startLogin to the check in onActivityResult.
     */
    companion object {
        const val LOGIN_REQUEST = 1001
        val TAG: String = LaunchActivity::class.java.name
    }

    /**
     * The injected fields are filled by MobileApplication.graph.inject in onCreate, so reading any
     * of them before that call throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mInterceptor: CustomInterceptor
    @Inject
    lateinit var parentalControlManager: ParentalControlManager
    @Inject
    lateinit var launchViewModel: LaunchViewModel

    private lateinit var binding: LaunchActivityBinding

    /**
     * These are milliseconds for animate(): the logo fades and shrinks from 300 ms to 1300 ms,
     * while the title and progress bar grow from 300 ms to 800 ms.
     */
    private val STARTUP_DELAY = 300
    private val ANIM_ITEM_DURATION = 1000

    /**
     * This keeps the last error dialog so that onPause and onDestroy can dismiss it.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Window focus can change many times, so this flag limits the splash animation to one run per
     * instance.
     */
    private var animationStarted : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        // These flags are applied before super.onCreate and hide the status bar while letting
        // content extend under the navigation bar.
        val options = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        decorView.systemUiVisibility = options


        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.launch_activity)

        // Injection has to come before observeLaunch and binding.viewmodel, because both read the
        // lateinit view model.
        MobileApplication.graph.inject(this)

        // Colors are initialised before the progress bar tint and root background read them.
        ColorManager.init(this)

        observeLaunch()

        /*
         * Global RxJava Error Handler.
         */
        RxJavaPlugins.setErrorHandler { e ->
            val cause = if (e is UndeliverableException) { e.cause ?: e } else { e }
            Log.e(TAG, "RxJavaPlugin:Global Error Handler: = ${cause?.localizedMessage}\n${cause?.message}", e)
        }

        binding.progressbar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
        binding.viewmodel = launchViewModel
        binding.lifecycleOwner = this

        val pInfo = packageManager.getPackageInfo(packageName, 0)
        binding.versionTextView.text =
                "${pInfo.versionName} #${pInfo.versionCode} (3.37.0)"

        binding.root.setBackgroundColor(ColorManager.windowBackground(true))

        // Without a stored direct-login user, login runs first. Otherwise the launch request goes
        // out straight away.
        if (PrefManager.getInstance(this).userForDirectLogin == null) {
            startLogin()
        } else {
            launchApplication()
        }
    }

    override fun onResume() {
        super.onResume()
        // Observers are missing only after onPause has dismissed an error dialog and removed them.
        // On the first resume after onCreate the observer already exists, so nothing repeats.
        if (!launchViewModel.launchObjectMobile.hasObservers()) {
            // Resetting to loading first means the new observer's initial delivery carries neither
            // data nor a throwable, so an old error is not shown again.
            launchViewModel.launchObjectMobile.value = Resource.loading()
            observeLaunch()
            launchApplication()
        }
    }

    private fun observeLaunch() {
        // A single emission is checked for data first and then for a throwable, so each part
        // triggers its own handler.
        launchViewModel.launchObjectMobile.observe(this, Observer {
            it?.data?.let { data: MobileLaunchObject -> onSuccess(data) }

            it?.throwable?.let { throwable: Throwable ->
                onError(
                    throwable,
                    it.serviceError
                )
            }
        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Waiting for window focus means the views are on screen when the animation starts.
        if (hasFocus && !animationStarted) {
            animate()
            animationStarted = true
        }
        super.onWindowFocusChanged(hasFocus)
    }

    private fun animate() {
        ViewCompat.animate(binding.imgLogo)
            .alpha(0f)
            .scaleY(0f).scaleX(0f)
            .setStartDelay(STARTUP_DELAY.toLong())
            .setDuration(ANIM_ITEM_DURATION.toLong())
            .setInterpolator(DecelerateInterpolator(1.2f))
            .start()

        ViewCompat.animate(binding.launchTitleText)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(STARTUP_DELAY.toLong())
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator()).start()

        ViewCompat.animate(binding.progressbar)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(STARTUP_DELAY.toLong())
            .setDuration(500)
            .setInterpolator(DecelerateInterpolator()).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cases are checked in order. A return from login with a stored user launches the app.
        // Otherwise any cancelled result closes the splash screen. Other results are ignored.
        when {
            (requestCode == LOGIN_REQUEST && PrefManager.getInstance(this).userForDirectLogin != null) -> {
                launchApplication()
            }
            resultCode == Activity.RESULT_CANCELED -> {
                finish()
            }
        }
    }

    private fun startLogin() {
        val intent = Intent(this, ConnectActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivityForResult(intent, LOGIN_REQUEST)
    }

    private fun providerColorsReceived(providerColors: ProviderColors?) {
        // The colors are stored before ColorManager is re-initialised, so the re-initialisation
        // runs after the new values are in PrefManager.
        PrefManager.getInstance(this).setProviderColors(providerColors)
        ColorManager.init(this, true)
    }

    private fun onSuccess(data: MobileLaunchObject) {
        Log.e(TAG, "onSuccess")

        // These values are persisted before MainActivity starts, so the next screen can read them
        // from PrefManager.
        PrefManager.getInstance(this).let {
            it.setContractInfos(data.contractInfos)
            it.setProviderParams(data.params)
            data.params.chromecastAppId?.let { id ->
                PrefManager.getInstance(this).setChromecastAppId(id)
            }
            // Empty provider colors are skipped, which leaves the stored colors and ColorManager
            // state untouched.
            if (!data.providerColors.isEmpty()) {
                providerColorsReceived(data.providerColors)
            }
        }

        parentalControlManager.loadParentalControlSettings()
        // This call comes last because it finishes the activity.
        finishLaunchActivity(data.rights)
    }

    private fun onError(t: Throwable, serviceError: ServiceError?) {
        Log.e(TAG, t.localizedMessage ?: "Unknown error")

        // All three buttons report to this activity's onClick through its
        // DialogInterface.OnClickListener implementation.
        errorDialog = ErrorDialog(this, serviceError, t)
            .get()
            .apply {
                // Making the dialog non-cancelable forces the user to choose retry, logout or
                // exit.
                setCancelable(false)
                setPositiveButton(getLabel(this@LaunchActivity, Label.txt_try_again), this@LaunchActivity)
                setNeutralButton(getLabel(this@LaunchActivity, Label.txt_login_button_delete_connection), this@LaunchActivity)

                setNegativeButton(getLabel(this@LaunchActivity, Label.txt_menu_exit), this@LaunchActivity)
            }.create()

        // This check avoids showing a dialog on an activity that is already finishing.
        if (!isFinishing) {
            errorDialog?.show()
        }
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            AlertDialog.BUTTON_POSITIVE -> {
                dialog?.dismiss()
                launchApplication()
            }
            AlertDialog.BUTTON_NEGATIVE -> {
                dialog?.dismiss()
                finish()
            }
            AlertDialog.BUTTON_NEUTRAL -> {
                dialog?.dismiss()
                // The LiveData is reset to loading before logout, so a later observer does not
                // receive the failed result again.
                launchViewModel.launchObjectMobile.postValue(Resource.loading())
                launchViewModel.logout()
                Util.userLogout(this, LaunchActivity::class.java)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing while the dialog is open drops both the dialog and the observers, and onResume
        // uses the missing observers as its signal to retry.
        if (null != errorDialog && errorDialog!!.isShowing) {
            errorDialog!!.dismiss()
            launchViewModel.launchObjectMobile.removeObservers(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resetting to loading clears this run's outcome from the injected view model, so the next
        // observer starts from a loading state.
        launchViewModel.launchObjectMobile.postValue(Resource.loading())
        errorDialog?.dismiss()
    }

    private fun finishLaunchActivity(rights: Rights) {
        val menuStructure = setMenuStructure(rights)
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // ArrayList is Serializable, so the menu list travels intact under the "MENU_STRUCTURE"
        // extra.
        intent.putExtra("MENU_STRUCTURE", menuStructure as Serializable?)
        // Observers are removed before the new screen starts, so no further emission reaches this
        // finishing activity.
        launchViewModel.launchObjectMobile.removeObservers(this)
        startActivity(intent)
        finishAndRemoveTask()
    }

    private fun launchApplication() {
        //TODO: we should replace the hardcoded data to dynamic
        val deviceInfo = DeviceInfo(
            Build.MANUFACTURER,
            "com.obteria.eltronatvplus",
            Build.VERSION.SDK_INT.toString(),
            "4.6.3",
            Build.MODEL,
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) "Android" else "Android TV"
        )
        launchViewModel.launchApplication(
            deviceInfo,
            VanekCore.default?.buildFlavor?.appHeaderId
        )
    }

    /**
     * EPG is always first and SETTINGS always last. TV guide, search and PVR entries are added in
     * that order only when their right is exactly true, so null counts as false. For example,
     * tvGuide true, search null and pvr false gives EPG, MATRIX, SETTINGS.
     */
    private fun setMenuStructure(rights: Rights): ArrayList<NavMenuItem> {
        val menuStructure: ArrayList<NavMenuItem> = arrayListOf()

        menuStructure.add(
            NavMenuItem(
                NavMenuItem.NavMenuType.EPG,
                getLabel(this, Label.txt_menu_channels),
                R.drawable.ic_tv_black_24dp
            )
        )
        if (rights.tvGuide == true) {
            menuStructure.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.MATRIX,
                    getLabel(this, Label.txt_menu_tv_guide),
                    R.drawable.list_24dp
                )
            )
        }
        if (rights.search == true) {
            menuStructure.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.SEARCH, getLabel(
                        this, Label.txt_menu_search
                    ),
                    R.drawable.search_24dp
                )
            )
        }
        if (rights.pvr == true) {
            menuStructure.add(
                NavMenuItem(
                    NavMenuItem.NavMenuType.PVR, getLabel(
                        this, Label.txt_menu_recorder
                    ),
                    R.drawable.videocam_24dp
                )
            )
        }
        menuStructure.add(
            NavMenuItem(
                NavMenuItem.NavMenuType.SETTINGS, getLabel(
                    this, Label.txt_menu_settings
                ),
                R.drawable.ic_settings_black_24dp
            )
        )
        return menuStructure
    }
}
