/*
 * Drives a TV login screen. It holds the contract id, pin and domain as LiveData, pre-fills them
 * from the first stored user, and enables login only when all three are non-empty. On a login
 * click, the domain is checked against WEB_URL and gets an https prefix when it lacks a scheme. If
 * the save checkbox is on, the entry replaces all stored users, and the credentials then go to the
 * repository. The result flows through loginLive, which also drives isProgressVisible. Observers
 * registered forever in init and the Rx subscriptions in compositeDisposable are released in
 * onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.tv

import android.app.Application
import android.util.Patterns
import android.view.View
import android.widget.CompoundButton

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.user.User
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.VanekCore

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.charset.Charset

import timber.log.Timber

class ConnectViewModel(val app: Application, private val userRepository: UserRepository) : AndroidViewModel(app) {
    val isDomainVisible = MutableLiveData<Boolean>()
    var deviceName = "UNKNOWN"
    var isFireTV = true
    val isUserNameHintVisible = MutableLiveData<Boolean>()
    val isPasswordHintVisible = MutableLiveData<Boolean>()
    val isDomainHintVisible: MediatorLiveData<Boolean> = MediatorLiveData()
    val isProgressVisible: MediatorLiveData<Boolean> = MediatorLiveData()
    val loginLive = MutableLiveData<Resource<UserCredentials>>()
    var contractId = MutableLiveData<String>()
    /**
     * Each contract id change re-runs the login-enabled check and shows the user-name hint only
     * while text is present.
     */
    private val contractObserver = Observer<String> {
        executeInputValidation()
        isUserNameHintVisible.postValue(it.isNotEmpty())
    }

    var pin = MutableLiveData<String>()
    private val pinObserver = Observer<String> {
        executeInputValidation()
        isPasswordHintVisible.postValue(it.isNotEmpty())
    }

    var domain = MutableLiveData<String>()
    private val domainObserver = Observer<String> {
        executeInputValidation()
        // The domain hint needs both the visible flag and non-empty text; the isDomainVisible
        // source added in init covers updates arriving in the other order.
        isDomainHintVisible.postValue(isDomainVisible.value == true && it.isNotEmpty())
    }

    var isLoginEnabled = MutableLiveData<Boolean>()
    /**
     * Set only from onSaveChecked, so requestLogin stores the user only after the checkbox
     * callback has reported true.
     */
    private var isSaveCheckBox = false
    val saveCredentials = MutableLiveData(false)
    val compositeDisposable = CompositeDisposable()

    init {
        // observeForever needs no LifecycleOwner, so these observers stay attached until onCleared
        // removes them.
        contractId.observeForever(contractObserver)
        pin.observeForever(pinObserver)
        domain.observeForever(domainObserver)

        // The default domain comes from the build flavor, and is empty when VanekCore has no
        // default.
        domain.postValue(VanekCore.getDefault()?.buildFlavor?.domain ?: "")
        if(VanekCore.getDefault()?.buildFlavor?.flavorString == "tvfellow"){
            isDomainVisible.postValue(true)
        }

        // Only the first stored user pre-fills the form; an empty or null list only logs.
        userRepository.allUser.subscribe({
            it?.getOrNull(0)?.let {user ->
                Timber.e("contractId = ${user.name}, domain = ${user.domain}")
                contractId.postValue(user.name)
                pin.postValue(user.password)
                domain.postValue(user.domain)
                saveCredentials.postValue(true)
            } ?: let {
                Timber.e("No users in userRepository!")
            }
        },{ Timber.e(it.localizedMessage) }).addTo(compositeDisposable)

        isDomainHintVisible.addSource(isDomainVisible, {
            isDomainHintVisible.postValue(it == true && !domain.value.isNullOrEmpty())
        })

        isProgressVisible.addSource(loginLive, {
            isProgressVisible.postValue(it?.status == Resource.Status.LOADING)
        })
    }

    private fun executeInputValidation() {
        // postValue delivers on the main thread later, so isLoginEnabled can briefly lag the
        // latest input.
        isLoginEnabled.postValue(!contractId.value.isNullOrEmpty()
                && !pin.value.isNullOrEmpty() && !domain.value.isNullOrEmpty())
    }

    private fun executeDomainValidation(domain: String): String {
        return when {
            domain.contains("https://") -> domain
            domain.contains("http://") -> domain
            else -> "https://$domain"
        }
    }

    fun onClickLogin(view: View) {
        requestLogin()
    }

    private fun requestLogin() {
        // An invalid or empty domain makes the click do nothing beyond logging; no error is posted
        // to loginLive.
        val isDomainValid = Patterns.WEB_URL.matcher(domain.value ?: "").matches()
        Timber.e("isDomainValid = $isDomainValid")
        if (isDomainValid) {
            val deviceType = if (isFireTV) {
                7
            } else {
                11
            }
            // The stored user keeps the prefixed domain as is; whitespace is stripped only from
            // the value passed to login.
            val domainFinalValue = executeDomainValidation(domain.value ?: "")
            if (isSaveCheckBox) {
                userRepository.clearAllUsers()
                addUser(
                    User(
                        contractId.value ?: "",
                        pin.value ?: "",
                        domainFinalValue
                    )
                )
            }
            val emailLoginInfo = EmailLoginInfo(
                contractId.value ?: "",
                pin.value ?: "",
                VanekCore.getDefault()?.buildFlavor?.worldId ?: "",
                deviceName,
                deviceType
            )
            // The returned LiveData is ignored here; the view sees the result through loginLive.
            login(emailLoginInfo, domainFinalValue.replace("\\s".toRegex(), ""))
        }
    }

    fun onSaveChecked(view: CompoundButton, isChecked: Boolean) {
        isSaveCheckBox = isChecked
    }

    fun addUser(user: User) {
        Timber.e("addUser: name = ${user.name}")
        userRepository.addUser(user)
    }

    fun login(token: ObteriaToken, domain: String): LiveData<Resource<UserCredentials>> {
        // The domain is written to preferences before the request, so it stays saved even if the
        // login fails.
        PrefManager.getInstance(getApplication()).domain = domain
        val loginObservable = userRepository.login(token, domain)
        return observeLogin(loginObservable)
    }

    fun login(emailLoginInfo: EmailLoginInfo, domain: String): LiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication()).domain = domain
        val loginObservable = userRepository.login(emailLoginInfo, domain)
        return observeLogin(loginObservable)
    }

    private fun observeLogin(loginObservable: Observable<UserCredentials>): LiveData<Resource<UserCredentials>> {
        // LOADING is posted first so that isProgressVisible turns on, and take(1) keeps only the
        // first credentials emission.
        loginLive.postValue(Resource.loading())
        loginObservable
            .subscribeOn(Schedulers.io())
            .take(1)
            .subscribe({
                // On success, the current contract id and the returned credentials are persisted
                // for direct login before SUCCESS is posted.
                PrefManager.getInstance(getApplication()).contractId = contractId.value ?: ""
                PrefManager.getInstance(getApplication()).userCredentialForDirectLogin = it
                loginLive.postValue(Resource.success(it))
            }, {
                loginLive.postValue(Resource.error(it))
            }).addTo(compositeDisposable)
        return loginLive
    }

    override fun onCleared() {
        super.onCleared()
        contractId.removeObserver(contractObserver)
        pin.removeObserver(pinObserver)
        domain.removeObserver(domainObserver)
        // clear() disposes pending subscriptions, including an in-flight login, but leaves the
        // container reusable.
        compositeDisposable.clear()
    }

    /**
     * Returns the asset's text decoded as UTF-8, or null when opening or reading throws
     * IOException.
     */
    private fun loadJSONFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream = app.resources.assets.open("test_credentials.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }
}
