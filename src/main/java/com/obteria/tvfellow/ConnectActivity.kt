/*
 * Hosts the connect screen, a Compose ConnectView driven by ConnectViewModel. onCreate injects
 * dependencies, colors the system bars from ColorManager, and observes the view model's login
 * results and QR-button events. It then asks for the Bluetooth connect permission on Android 12
 * and later, or asks the user to enable Bluetooth on older versions. Either result goes to
 * setDeviceNameFromBluetooth, which pushes a name into a BehaviorSubject; a subscription copies
 * each name into viewModel.deviceName until onDestroy disposes it. A successful login, or an OK
 * result from the QR flow, replaces the task with LaunchActivity.
 */
package com.obteria.tvfellow

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import com.jaredrummler.android.device.DeviceName
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.ServiceError
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.connect.ConnectView
import com.obteria.tvfellow.dialog.ColoredAlertDialog
import com.obteria.tvfellow.launch.LaunchActivity
import com.obteria.tvfellow.login.LoginActivity
import com.obteria.tvfellow.ui_extension.ErrorDialog
import com.obteria.tvfellow.utils.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import retrofit2.HttpException
import timber.log.Timber

class ConnectActivity : BaseActivity() {

    /**
     * BluetoothManager.adapter is null on hardware without Bluetooth, so every read goes through a
     * safe call. The field is replaced whenever a granted result arrives.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    /**
     * Starts as "", so the view model receives an empty name as soon as it subscribes, before any
     * Bluetooth result comes back.
     */
    private var deviceName: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    private val compositeDisposable = CompositeDisposable()

    /**
     * Activity result launchers must be registered before the activity reaches STARTED, which is
     * why these are field initializers. Any result code other than RESULT_OK falls back to the
     * device model name.
     */
    private var requestBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            setDeviceNameFromBluetooth(it.resultCode == Activity.RESULT_OK)
        }

    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Every permission result is logged, but only the BLUETOOTH_CONNECT entry sets the
            // name. Below Android 12 the launched array is empty, so on those versions the name
            // comes from requestBluetooth instead.
            it.forEach {
                Timber.e("${it.key} = ${it.value}")


                if (it.key == BLUETOOTH_CONNECT)
                    setDeviceNameFromBluetooth(it.value)


            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before ViewModelProvider reads viewModelFactory; otherwise the
        // lateinit access would throw.
        MobileApplication.graph.inject(this)
        setTheme(R.style.AppThemeNormalLight)
        // ColorManager is initialized only once, and the window colors below read from it.
        if (!ColorManager.isInitialized()) {
            ColorManager.init(this, false)
        }

        val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter

        setContentView(R.layout.connect_activity)
        val ll = findViewById<FrameLayout>(R.id.root_activity_connect)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ColorManager.windowBackground()
        window.navigationBarColor = ColorManager.windowBackground()
        // The app draws edge to edge. The light-bar flags follow the background's lightness so
        // that the status and navigation bar icons stay readable.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val insetsController = WindowInsetsControllerCompat(window, ll)
        insetsController.isAppearanceLightNavigationBars = ColorManager.windowBackground().isLight()
        insetsController.isAppearanceLightStatusBars = ColorManager.windowBackground().isLight()

        val viewModel = ViewModelProvider(this, viewModelFactory)[ConnectViewModel::class.java]

        // Only SUCCESS and ERROR act. Any other status, such as a loading state, is ignored.
        viewModel.loginLive.observe(this) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    startLaunchScreen()
                }
                Resource.Status.ERROR -> {
                    showError(resource.throwable, resource.serviceError)
                }
                else -> Unit
            }
        }
        // Only true emissions open the scanner; false ones are ignored.
        viewModel.qrCodeButtonClick.observe(this) {
            if (it)
                openQRCodeScanner()
        }

        val showSaveLoginByDefault: Boolean = MobileBuildFlavor(this).saveLoginByDefault

        val viewContent = findViewById<ComposeView>(R.id.compose_view)
        viewContent.setContent {
            ConnectView(
                viewModel,
                showSaveLoginByDefault,
            )

        }

        // From Android 12 (S), BLUETOOTH_CONNECT is a runtime permission that is needed to read
        // the adapter name. Older versions instead prompt the user to enable Bluetooth.
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(BLUETOOTH_CONNECT)
        } else {
            val enableBluetoothIntent =
                Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBluetoothIntent)
        }

        requestMultiplePermissions.launch(permissions.toTypedArray())
        // The subject replays its latest value, so the view model first gets "" and then every
        // later name. The subscription is disposed in onDestroy.
        deviceName.subscribe { viewModel.deviceName = it }.addTo(compositeDisposable)
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the existing task, so Back cannot return to this
     * screen.
     */
    private fun startLaunchScreen() {
        Timber.e("startLaunchScreen")
        val intent = Intent(this, LaunchActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Example: an HttpException with code 401 shows a non-cancelable dialog whose OK button logs
     * the user out through Util.userLogout, targeting LaunchActivity. A 500 response, a non-HTTP
     * throwable or a null throwable shows ErrorDialog built from serviceError and throwable
     * instead.
     */
    private fun showError(throwable: Throwable?, serviceError: ServiceError?) {
        Timber.e("renderErrorState")
        if (throwable is HttpException && throwable.code() == 401) {
            val builder = ColoredAlertDialog(this)
            builder.setTitle(getLabel(this, Label.txt_error))
            builder.setCancelable(false)
            builder.setMessage(getLabel(this, Label.txt_login_delete_connection_confirm))

            builder.setPositiveButton(getLabel(this, Label.txt_ok)) { _: DialogInterface?, _: Int ->
                Util.userLogout(
                    this,
                    LaunchActivity::class.java
                )
            }
            builder.create().show()
        } else {
            ErrorDialog(this, serviceError, throwable).get().show()
        }
    }

    /**
     * Request code 1001 is matched in onActivityResult. The boolean extra tells LoginActivity that
     * it was opened from this screen.
     */
    private fun openQRCodeScanner() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("coming_from_login_acitivity", true)
        startActivityForResult(intent, 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request 1001 continues to LaunchActivity. A cancelled scan leaves the
        // user on this screen.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            startLaunchScreen()
        }

        Timber.e("onActivityResult, requestCode = $requestCode, resultCode = $resultCode")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends the deviceName subscription, which holds a reference to the view
        // model.
        compositeDisposable.dispose()
    }

    @SuppressLint("HardwareIds")
    private fun setDeviceNameFromBluetooth(isResultOK: Boolean) {
        // Example: granted with adapter name "Living Room" gives "Living Room". Granted with an
        // empty name or a null adapter falls back to DeviceName.getDeviceName(), and a denial does
        // the same. If the result is still null, it becomes "Unknown Device".
        val name = if (isResultOK) {
            val bm = applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bm.adapter

            if (bluetoothAdapter?.name.isNullOrEmpty()) {
                DeviceName.getDeviceName()
            } else {
                bluetoothAdapter?.name
            }
        } else {
            DeviceName.getDeviceName()
        }
        deviceName.onNext(name ?: "Unknown Device")
    }

}
