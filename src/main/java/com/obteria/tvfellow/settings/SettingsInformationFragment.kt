/*
 * Builds the settings information screen, showing the device name, device id, contract id, domain,
 * app version with build date, and the player SDK version. A player instance is created in
 * onCreateView only to read its version, and is torn down when the view or the fragment is
 * destroyed. The device name arrives asynchronously: onCreate launches either a permission request
 * or an enable-Bluetooth request, and the result pushes a name into a BehaviorSubject that
 * renderDeviceName observes. Clicks on the build date or the device id count down a shared counter
 * that turns the beta menu on or off in PrefManager. Beta state also decides which rows are shown.
 */
package com.obteria.tvfellow.settings

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.jaredrummler.android.device.DeviceName
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.SettingsInformationFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Each render step reads PrefManager once, when the view is built, so beta toggles made here only
 * change rows after the view is created again.
 */
class SettingsInformationFragment : BaseFragment() {

    val TAG = javaClass.name
    /**
     * Exists only between onCreateView and disposePlayerInstance, and is used to query the SDK
     * version.
     */
    private var voPlayerInstance: VOCommonPlayerImpl? = null
    private lateinit var binding: SettingsInformationFragmentBinding
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * When set, onCreateView returns the test layout and skips the binding and every render step.
     */
    private var showFontTest = false

    // used to enable beta menu by clicking on build date
    private var betaCounter: Int = 5

    // Bluetooth
    private var deviceName = BehaviorSubject.createDefault("")

    /**
     * Registered as a property initializer so that registration happens before the fragment is
     * created, as the Activity Result API requires. RESULT_OK means the user agreed to turn
     * Bluetooth on.
     */
    private var requestBluetooth = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        setDeviceNameFromBluetooth(result.resultCode == Activity.RESULT_OK)
    }

    /**
     * On Android 12 and later, the adapter name can only be read with BLUETOOTH_CONNECT granted,
     * so a denial sends the device name down the fallback path.
     */
    private val requestBluetoothConnectPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        setDeviceNameFromBluetooth(isGranted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Whichever branch runs, its callback calls setDeviceNameFromBluetooth, so a name is
        // always published once the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothConnectPermission.launch(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestBluetooth.launch(enableBTIntent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The player must be initialized with the native library path before getVersion can report
        // anything.
        voPlayerInstance = VOCommonPlayerImpl()
        val initParam = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER
        val library = VOOSMPInitParam()
        library.setContext(this.context)
        library.setLibraryPath(getUserNativeLibPath(requireContext()))
        voPlayerInstance!!.init(initParam, library)


        if (showFontTest) {
            return inflater.inflate(R.layout.test_layout, container, false)
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.settings_information_fragment, container,false)

        // renderDeviceName subscribes first; the subject replays its latest value, so a name that
        // arrived before the view existed still shows.
        renderDeviceName()
        renderDeviceId()
        renderContractId()
        renderDomain()
        renderBuildDate()
        renderPlayerVersion()

        // These views take the theme colour from ColorManager instead of the layout colour.
        val textviews = arrayOf(binding.playerVersionLabel, binding.playerVersionValue, binding.buildDateLabel, binding.buildDateText, binding.labelContractId, binding.labelDomain, binding.labelUsername, binding.textViewContractId, binding.textViewUsername, binding.textviewDomain, binding.textViewDeviceName, binding.labelDeviceName)
        for (i in 0.rangeTo(textviews.size-1)) {
            textviews[i].setTextColor(ColorManager.windowBackgroundText())
        }

        binding.toolbar.setBackgroundColor(ColorManager.primary())
        binding.coordinatorRootLayout.setBackgroundColor(ColorManager.windowBackground(true))

        return binding.root
    }

    private fun renderDeviceName() {
        binding.labelDeviceName.text = getLabel(Label.txt_setting_device_name)
        // The subject starts with an empty string, so the value stays blank until
        // setDeviceNameFromBluetooth emits, and each later emission replaces it.
        deviceName.subscribeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                binding.textViewDeviceName.text = it
            }
        )
    }

    private fun renderPlayerVersion() {
        // Falls back to "unknown" when no player instance exists.
        val innerVersion = voPlayerInstance?.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK) ?: "unknown"
        // Fixed version prefix with the SDK version from the player in parentheses.
        val playerVersion = "3.37.0 ($innerVersion)"
        binding.playerVersionValue.text = playerVersion
    }

    /**
     * The row is hidden unless the beta menu is on and a contract id is stored; both the label and
     * the value are hidden together.
     */
    private fun renderContractId() {
        binding.labelContractId.text = getLabel(Label.txt_login_email)
        if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
            val contractId = PrefManager.getInstance(requireContext()).contractId
            if (contractId.isEmpty()) {
                binding.textViewContractId.visibility = View.GONE
                binding.labelContractId.visibility = View.GONE
            } else {
                binding.textViewContractId.text = contractId
            }
        } else {
            binding.textViewContractId.visibility = View.GONE
            binding.labelContractId.visibility = View.GONE
        }
    }

    private fun renderDeviceId() {
        binding.labelUsername.text = getLabel(Label.txt_setting_device_id)
        // Shows the username of the stored direct-login user; with no such user the text is set to
        // null.
        binding.textViewUsername.text = PrefManager.getInstance(requireContext()).getUserForDirectLogin()?.username

        // One toast is reused, so quick clicks replace its text instead of queuing several toasts.
        val toast =  Toast.makeText(context, "", Toast.LENGTH_SHORT)
        binding.textViewUsername.setOnClickListener {
            val text = if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
                // Mirrors the build date listener but in reverse: counting down while beta is on
                // eventually turns it off. The counter is shared, so clicks on both views add up.
                if (betaCounter > 0) {
                    // A message appears only once the counter is below 4, so the first two clicks
                    // are silent.
                    val disable = "${getString(R.string.settings_beta_menu_disable_clicks, betaCounter)}".takeIf { betaCounter < 4 } ?: ""
                    betaCounter--
                    disable
                } else {
                    PrefManager.getInstance(requireContext()).setBetaMenu(false)
                    "${getString(R.string.settings_beta_menu_disabled)}"
                }
            } else {
                "${getString(R.string.settings_beta_menu_already_disabled)}"
            }

            if (text.isNotEmpty()) {
                toast.setText(text)
                toast.show()
            }
        }
    }

    /**
     * Domain is shown only while the beta menu is enabled.
     */
    private fun renderDomain() {
        binding.labelDomain.text = getLabel(Label.txt_login_domain)
        if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
            binding.textviewDomain.text = PrefManager.getInstance(requireContext()).domain
        } else {
            binding.textviewDomain.visibility = View.GONE
            binding.labelDomain.visibility = View.GONE
        }
    }

    private fun renderBuildDate() {
        binding.buildDateLabel.text = getLabel(Label.txt_setting_version)

        // Reads versionName and versionCode from the package manager; when the fragment has no
        // activity, both become null.
        val (versionName, versionCode) = activity?.packageManager?.let { packageManager ->
            val packageInfo = packageManager.getPackageInfo(activity?.packageName ?: "", 0)
            val name = packageInfo.versionName
            val code = packageInfo.versionCode
            Pair(name, code)
        } ?: Pair(null, null)

        // build timestamp in milliseconds
        val buildDate = Date(1694774375413L)
        // Day.month.year with 24-hour time, formatted in the device's default time zone and
        // locale.
        val sdf = SimpleDateFormat("dd.MM.yyyy, HH:mm")
        val buildDateFormatted = sdf.format(buildDate)

        // With beta off the text is "versionName | Release"; with beta on it becomes "versionName
        // | versionCode | date | Release".
        val optionalBuildDateInfo = "$versionName${" | $versionCode | $buildDateFormatted".takeIf { PrefManager.getInstance(requireContext()).isBetaMenuEnabled } ?: ""} | Release"
        binding.buildDateText.text = optionalBuildDateInfo

        val toast =  Toast.makeText(context, "", Toast.LENGTH_SHORT)

        binding.buildDateText.setOnClickListener {
            val text = if (PrefManager.getInstance(requireContext()).isBetaMenuEnabled) {
                "${getString(R.string.settings_beta_menu_already_enabled)}"
            } else {
                // Starting at 5: clicks 1 and 2 lower the counter to 3 silently, clicks 3 to 5
                // show 3, 2 and 1 remaining, and click 6 finds 0 and enables the beta menu. The
                // counter is never reset, so after that any later click on either view flips the
                // setting at once.
                if (betaCounter > 0) {
                    val enable = "${getString(R.string.settings_beta_menu_enable_clicks, betaCounter)}".takeIf { betaCounter < 4 } ?: ""
                    betaCounter--
                    enable
                } else {
                    PrefManager.getInstance(requireContext()).setBetaMenu(true)
                    "${getString(R.string.settings_beta_menu_enabled)}"
                }
            }

            if (text.isNotEmpty()) {
                toast.setText(text)
                toast.show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the toolbar found in the inflated view as the action bar; onActivityCreated later
        // runs on the same toolbar to add the title and back arrow.
        val toolbar = getView()?.findViewById<View>(R.id.toolbar) as Toolbar?
        initSupportActionBar(toolbar)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.toolbar.title = getLabel(Label.txt_information)
        initSupportActionBar(binding.toolbar)
        showBackArrowInToolbar()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposal runs here and again in onDestroy; the second call does nothing because the
        // instance has already been nulled.
        disposePlayerInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposePlayerInstance()
    }

    /**
     * Stops and destroys the native player and drops the reference so that a repeated call is a
     * no-op.
     */
    private fun disposePlayerInstance() {
        voPlayerInstance?.stop()
        voPlayerInstance?.destroy()
        voPlayerInstance = null
    }

    /**
     * Handle the result of the Bluetooth permission request
     * (should be called regardless of whether the permission is granted, denied, or on an old API)
     */
    private fun setDeviceNameFromBluetooth(isResultOK: Boolean) {
        // An empty or missing adapter name falls back to the model name from DeviceName, just like
        // a refused request.
        val name = if (isResultOK) {
            val manager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = manager.adapter
            bluetoothAdapter?.name?.takeIf { it.isNotEmpty() } ?: DeviceName.getDeviceName()
        } else {
            DeviceName.getDeviceName()
        }

        // A null name becomes "Unknown Device", so the subject never receives null.
        deviceName.onNext(name ?: "Unknown Device")
    }

    /**
     * Resolves the directory the player loads its native libraries from: first the app data lib
     * folder, then nativeLibraryDir, then, when libraries are not extracted, a path inside the
     * APK.
     */
    fun getUserNativeLibPath(context: Context): String {
        // Initialize the path to a default location assigned to the package on the user's device.
        val defaultDirFile = "/data/data/" + context.packageName + "/lib/"
        var nativePath = defaultDirFile
        try {
            nativePath =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).applicationInfo.dataDir + "/lib"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Cannot find the default directory assigned to the package.")
        }

        //Check and see if the extracted paths exist. If not, it means there was no dumping done
        // because extractNativeLibs was set to false.
        val nativeDirFile = File(nativePath)
        // A missing directory, or one that cannot be listed, means libraries were not extracted
        // there, so the system nativeLibraryDir is used.
        if (!nativeDirFile.exists() || nativeDirFile.listFiles() == null) {
            try {
                nativePath =
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        0
                    ).applicationInfo.nativeLibraryDir
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Cannot find the native JNI libraries.")
            }
        }

        if (!isExtractNativeLibs(context)) {
            // Used when native libs stay inside the APK. The path becomes "<split
            // apk>!/lib/<abi>", which addresses the lib folder inside that split. If no split
            // matches the ABI, the base APK is used instead.
            nativePath = (getSplitUserPath(context) ?: context.applicationInfo.sourceDir) + "!/lib/" + cpuABI
        }
        // Every branch ends with a slash, for example "<apk>!/lib/arm64-v8a/".
        nativePath = "$nativePath/"
        Timber.e("getUserNativeLibPath: $nativePath")
        return nativePath
    }

    /**
     * The first supported ABI is the device's preferred one, and it picks the lib subfolder and
     * the split APK.
     */
    private val cpuABI: String
        get() = Build.SUPPORTED_ABIS[0] // default Abi

    /**
     * Checks the application flags for "extractNativeLibs". If the application is installed
     * separately on the user's device from other ABIs, this would be set to false.
     *
     * @param context     application context
     * @return true or false if the flag is set.
     */
    private fun isExtractNativeLibs(context: Context?): Boolean {
        // Before Android M, or with no context, this reports true, so the extracted directory path
        // is kept.
        return if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val appInfo = context.applicationInfo
            appInfo.flags and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS != 0
        } else {
            Timber.e("context is null")
            true
        }
    }

    /**
     * If the application is split up into multiple ABI packages, this will find the split for
     * the user's current device.
     *
     * @param context
     * @return file path to the split resources apk or null if not found.
     */
    private fun getSplitUserPath(context: Context?): String? {
        if (context == null) {
            Timber.e("context is null")
            return null
        }
        val info = context.applicationInfo
        if (info.splitSourceDirs == null) {
            Timber.e("info.splitSourceDirs is null")
            return null
        }
        // ABI names use hyphens, for example "arm64-v8a", which becomes "arm64_v8a" before being
        // matched against split paths.
        val abi = cpuABI.replace("-", "_")
        // The first split whose path contains the ABI text wins; the caller falls back to the base
        // APK when nothing matches.
        for (split in info.splitSourceDirs) {
            if (split.contains(abi)) {
                return split
            }
        }
        return null
    }
}
