package com.obteria.tvfellow.login

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Patterns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jaredrummler.android.device.DeviceName
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.VanekCore
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.com.vanek_core.viewmodel.mobile.ConnectViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.LoginActivityZxingBinding
import com.obteria.tvfellow.ui_extension.ErrorDialog
import javax.inject.Inject

/**
 * Login with a QR code: the camera scans a code that holds a login (see [loginFromCode]), which logs
 * in through ConnectViewModel as the form does. A caller that passes [EXTRA_COMING_FROM_LOGIN]
 * (ConnectActivity, request 1001) gets RESULT_OK once the login is stored; a refused login shows the
 * error and scans again; leaving (Back, camera refused) gives RESULT_CANCELED.
 */
class LoginActivity : AppCompatActivity(), BarcodeCallback {

    companion object {
        const val EXTRA_COMING_FROM_LOGIN = "coming_from_login_acitivity"

        /**
         * The login a scanned code holds: a JSON object with "contract" and "pin" (neither empty) and
         * "domain", the provider's server; without a domain the flavour's is taken. A domain without
         * a scheme gets https://, as in the form. Anything else (no JSON, a part missing, no URL) is
         * no login: null.
         */
        fun loginFromCode(text: String?, deviceName: String): Pair<EmailLoginInfo, String>? {
            val code = runCatching { jacksonObjectMapper().readTree(text ?: "") }.getOrNull() ?: return null
            val contract = code.path("contract").asText("")
            val pin = code.path("pin").asText("")
            val domain = code.path("domain").asText(VanekCore.default?.buildFlavor?.domain ?: "").replace("\\s".toRegex(), "")
            if (contract.isEmpty() || pin.isEmpty() || !Patterns.WEB_URL.matcher(domain).matches()) return null
            val worldId = VanekCore.default?.buildFlavor?.worldId ?: ""
            return EmailLoginInfo(contract, pin, worldId, deviceName, 2) to
                if (domain.startsWith("http://") || domain.startsWith("https://")) domain else "https://$domain"
        }
    }

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    private lateinit var binding: LoginActivityZxingBinding
    private lateinit var viewModel: ConnectViewModel

    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) binding.barcodeScanner.resume() else finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
        binding = DataBindingUtil.setContentView(this, R.layout.login_activity_zxing)
        binding.barcodeScanner.setStatusText(getLabel(this, Label.txt_login_with_qrcode_caption))

        viewModel = ViewModelProvider(this, viewModelFactory)[ConnectViewModel::class.java]
        viewModel.loginLive.observe(this) { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    if (intent.getBooleanExtra(EXTRA_COMING_FROM_LOGIN, false)) {
                        setResult(Activity.RESULT_OK)
                    }
                    finish()
                }
                Resource.Status.ERROR -> {
                    ErrorDialog(this, resource.serviceError, resource.throwable).get()
                        .setPositiveButton(getLabel(this, Label.txt_ok), null)
                        .setOnDismissListener { binding.barcodeScanner.decodeSingle(this) }
                        .show()
                }
                else -> Unit
            }
        }
        binding.barcodeScanner.decodeSingle(this)
        if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCamera.launch(CAMERA)
        }
    }

    /** One scanned code: a login logs in, anything else asks for another code. */
    override fun barcodeResult(result: BarcodeResult) {
        val login = loginFromCode(result.text, DeviceName.getDeviceName() ?: "Unknown Device")
        if (login == null) {
            binding.barcodeScanner.setStatusText(getString(R.string.login_qr_code_invalid))
            binding.barcodeScanner.decodeSingle(this)
            return
        }
        // ConnectViewModel stores its contractId field as the contract of the login.
        viewModel.contractId.value = login.first.contract
        viewModel.login(login.first, login.second)
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED) {
            binding.barcodeScanner.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }
}
