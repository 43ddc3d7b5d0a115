package com.obteria.com.vanek_core.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.SurfaceHolder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.obteria.com.vanek_core.model.gt12.Gt12AdManager
import com.obteria.com.vanek_core.model.streaming.SegmentStatistics
import com.obteria.com.vanek_core.model.streaming.StreamObject
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality
import com.visualon.OSMPPlayer.VOCommonPlayer
import com.visualon.OSMPPlayer.VOCommonPlayerAnalytics
import com.visualon.OSMPPlayer.VOCommonPlayerListener
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPType
import com.visualon.OSMPPlayer.VOOSMPVerificationInfo
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl
import com.visualon.OSMPUtils.voSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import timber.log.Timber

class CustomPlayer : BasePlayer(), VOCommonPlayerListener, PlayerAssetSelection, SurfaceHolder.Callback {
    private var context: Context? = null
    internal var voPlayer: VOCommonPlayer? = null
    private var segmentStatisticsAudio: SegmentStatistics? = null
    private var segmentStatisticsVideo: SegmentStatistics? = null
    internal  var streamAccess: StreamObject? =null
    private val adManager: Gt12AdManager
    private val TV_INITIAL_BITRATE: Int
    private val libName: String
    private val apiName: String
    private  val surfaceView:  BehaviorSubject<voSurfaceView> = BehaviorSubject.create()
    private var displayType: VOOSMPType.VO_OSMP_DISPLAY_TYPE? =null

    private lateinit var isPlaying: Observable<Boolean>
    private var aspectRatio: Double = 0.0

    override fun changeQuality(settings: StreamingSettingQuality) {
        Timber.e("changeQuality = ${settings.value}")
        // 0 removes the upper bitrate limit
        val bitrate = when (settings) {
            StreamingSettingQuality.HIGH -> 0
            StreamingSettingQuality.MEDIUM -> 1500000
            StreamingSettingQuality.LOW -> 750000
        }
        voPlayer?.setBitrateThreshold(bitrate, 0)
    }

    override fun couldBeResumed(surfaceView: voSurfaceView): Boolean {
        Timber.e("couldBeResumed:1")
        // Returns true only for a suspended player. That holds even when resume fails and the view
        // is reattached and started instead. A missing player or any other state returns false.
        voPlayer?.let{ player->
            if (player.playerState == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_SUSPENDED) {
                Timber.e("couldBeResumed: resume with surface")
                val result = player.resume(surfaceView)
                if(result!=VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
                    Timber.e("resume throws error = ${result?.name}")
                    player.setView(surfaceView)
                    player.start()
                }
                return true
            }

            return false
        }

        return false
    }



    private fun isValid(): Boolean {
        // A null player or any state other than these three counts as not valid.
        return when (voPlayer?.playerState) {
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING,
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED,
            VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_STOPPED -> true

            else -> false
        }
    }

    override fun setSurfaceChangeFinished() {
        voPlayer?.setSurfaceChangeFinished()
    }

    override fun isPlaying(): Observable<Boolean> {
       return  isPlaying
    }

    override fun setPlaying(playing: Observable<Boolean>) {
       isPlaying = playing
    }

    override fun getAspectRatio(): Double {
        return  aspectRatio
    }

    override fun setAspectRatio(aspectRatio: Double) {
        this.aspectRatio = aspectRatio
    }

    fun getUserPath(context: Context): String {

        val packageNamel: String = context.packageName
        // Used as-is when the package lookup fails.
        var userPathl = "/data/data/$packageNamel"
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageNamel, 0)
            userPathl = packageInfo.applicationInfo.dataDir
        } catch (e: PackageManager.NameNotFoundException) {
         Timber.e(e.stackTraceToString())
        }
        Timber.e("getUserPath = $userPathl")
        return userPathl

    }

    fun getUserNativeLibPath(context: Context): String {

        val packageNamel: String = context.packageName
        var userPathl = "/data/data/$packageNamel/lib/"
        try {
            userPathl = context.packageManager.getPackageInfo(packageNamel, 0)
                .let { packageInfo -> packageInfo.applicationInfo.dataDir } + "/lib"
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e("Cannot find the default directory assigned to the package.")
        }
        // Fall back to the system native library dir when <dataDir>/lib is not usable
        val file = File(userPathl)
        // A missing directory, or one that cannot be listed, switches to nativeLibraryDir.
        if (!file.exists() || file.listFiles() == null) {
            try {
                userPathl = context.packageManager.getPackageInfo(packageNamel, 0)
                    .let { packageInfo -> packageInfo.applicationInfo.nativeLibraryDir }
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Cannot find the native JNI libraries.")
            }
        }
        // Uncompressed libraries are loaded straight from the ABI split APK
        if (!isExtractNativeLibs(context)) {
            // Only reached when the native libraries stay compressed in the APK. It needs an
            // installed split whose path contains the ABI, because a null from getSplitUserPath
            // throws here. The "!/lib/<abi>" suffix points inside that split APK.
            userPathl = getSplitUserPath(context)!! + "!/lib/" + cpuABI
        }
        Timber.e("getUserNativeLibPath: $userPathl/")
        // The returned path always ends with "/".
        return "$userPathl/"

    }
    private val cpuABI: String
        get() {
            // The first supported ABI is the device's preferred one.
            return Build.SUPPORTED_ABIS[0]
        }

    private fun isExtractNativeLibs(context: Context?): Boolean {
        var isExtract = true
        if (context == null) {
            Timber.e("context is null")
            return isExtract
        }
        // FLAG_EXTRACT_NATIVE_LIBS is only read from API 23 on. Older devices and a null context
        // count as extracting.
        if(Build.VERSION.SDK_INT <23){
            Timber.e("context is null")
            return isExtract
        }

        val info = context.applicationInfo
        isExtract =
            (info.flags and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) == ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS
        return isExtract
    }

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
        var cpuAbi = cpuABI
        // Split APK names use underscores, so "arm64-v8a" becomes "arm64_v8a" before matching. The
        // first path that contains it wins.
        cpuAbi = cpuAbi.replace("-", "_")
        for (path in info.splitSourceDirs!!) {
            if (path.contains(cpuAbi)) {
                return path
            }
        }
        return null
    }

    private  fun getServerInfo(vcasDRMServer: String?): VOOSMPVerificationInfo?{

        // A null or empty server yields no verification info.
        if (vcasDRMServer==null||vcasDRMServer.isEmpty()) {
            Timber.e("vcasDRMServer is missing!!!")
            return null
        }

        val verInfo = VOOSMPVerificationInfo()
        verInfo.dataFlag = 0
        verInfo.verificationString = "$"
        return verInfo

    }

    override fun setup(context: Context, view: voSurfaceView, exoPlayer: ExoPlayer?, imaVideoPlayerView: StyledPlayerView?) {
        if(exoPlayer!=null &&imaVideoPlayerView!=null) {
            adManager.setup(exoPlayer, imaVideoPlayerView)
        }
        // Ad setup runs on every call. An already initialized player only receives the new view.
        if(isInitialized()){
            surfaceView.onNext(view)
            return
        }
        this.context = context
         // The BehaviorSubject keeps the latest view, so subscriptions made in setupSubscriptions
         // still see this one.
         surfaceView.onNext(view)
        voPlayer = VOCommonPlayerImpl()
        setupSubscriptions()
        val eEngineType = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER

        val initParam =
            VOOSMPInitParam()
        initParam.context = context
        initParam.libraryPath = getUserNativeLibPath(context)
        // The init result is only checked at the end of setup. Configuration still runs if init
        // failed, and the failure is then reported through onError.
        var nRet = voPlayer!!.init(eEngineType, initParam)
        val userPath = Util.getUserPath(context!!) + "/"
        voPlayer?.setLicenseFilePath(userPath)

        if (Util.isTV()) {

             voPlayer?.setInitialBufferingTime(1000)
             voPlayer?.setPlaybackBufferingTime(1000)
        }

        val providerParams = PrefManager.getInstance(context).getProviderParams()
        providerParams?.let{ prov->
            var drmServer = prov.drmServer
            drmServer?.let {
                Timber.e("DRM IS ON")
                 voPlayer?.setDRMLibrary(libName, apiName)
                 voPlayer?.setDRMFilePath(getUserPath(context))

                val verificationInfo = VOOSMPVerificationInfo()
                val  flag = VOOSMPType.VO_OSMP_SRC_VERIFICATION_FLAG.VO_OSMP_SRC_VERIFICATION_REQUEST_STRING.value
                verificationInfo.setDataFlag(flag)
                // The DRM server value is passed as the verification string.
                verificationInfo.setVerificationString(it)

                 // This is null only when voPlayer is null. A returned error code does not take
                 // this branch.
                 if (voPlayer?.setDRMVerificationInfo(verificationInfo) == null) {
                     Timber.e("DRM IS NOT ON ")
                 }

            }?: run {
                Timber.e("DRM IS NOT ON ")
            }

        }?: run {
            Timber.e("DRM IS NOT ON ")
        }
        val sdkVersion = voPlayer!!.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK)
        Timber.e("VERSION = $sdkVersion, nRet after init: ${nRet.name}")


        if (PrefManager.getInstance(context)!!.showVideoAnalytics()) {
            // The analytics display only applies if voPlayer also implements
            // VOCommonPlayerAnalytics. Otherwise the cast yields null and both calls are skipped.
            val videoAnalytics: VOCommonPlayerAnalytics? =  voPlayer as VOCommonPlayerAnalytics?
            videoAnalytics?.enableAnalyticsDisplay(5)
            videoAnalytics?.setAnalyticsDisplayType(displayType)
        }

        segmentStatisticsAudio = SegmentStatistics()
        segmentStatisticsVideo = SegmentStatistics()



        voPlayer?.setView(view)
        voPlayer?.setOnEventListener(this)

        if (Util.isTV()) {
            voPlayer?.setInitialBitrate(TV_INITIAL_BITRATE)
        }


        if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Timber.e("MediaPlayer is created.")
           // A stream is only opened here if streamAccess was set before setup.
           streamAccess?.let{open(it)}
        } else {
            onError(nRet.toString(), null, null, null)
        }
    }

    override fun open(streamObject: StreamObject): Completable {
        // A missing progress is passed as -1.
        return open(streamObject.url, streamObject.accessToken, streamObject.progress?:-1)

    }



}
