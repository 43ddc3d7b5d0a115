/*
 * Backs a login form whose Compose states hold the contract id, pin, domain and a save flag,
 * filled first from the build flavor and then from the first stored user. connectButtonClicked
 * validates and normalizes the domain, clears stored users, optionally saves the entered ones and
 * starts an email login. Both login overloads store the domain and hand off to observeLogin, which
 * posts loading, then success or error, on loginLive. Every subscription goes to
 * compositeDisposable, which is cleared in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.mobile

import android.annotation.SuppressLint
import android.app.Application
import android.util.Patterns

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.login.EmailLoginInfo
import com.obteria.com.vanek_core.model.login.UserCredentials
import com.obteria.com.vanek_core.model.user.User
import com.obteria.com.vanek_core.model.user.UserRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.SingleLiveEvent
import com.obteria.com.vanek_core.utils.VanekCore

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.charset.Charset

import timber.log.Timber

@SuppressLint("StaticFieldLeak")
class ConnectViewModel(val app: Application, private val userRepository: UserRepository) :
    AndroidViewModel(app) {


    // =============================================================================================
    // VARIABLES

    var isDomainVisible = mutableStateOf(false)

    /**
     * Sent unchanged in the EmailLoginInfo, so it stays "UNKNOWN" unless it is set before
     * connectButtonClicked.
     */
    var deviceName = "UNKNOWN"

    /**
     * Shared by both login overloads and returned by them; each login posts loading, then success
     * or error.
     */
    val loginLive = MutableLiveData<Resource<UserCredentials>>()

    val qrCodeButtonClick = SingleLiveEvent<Boolean>()

    var contractId = mutableStateOf("")

    var pin = mutableStateOf("")

    var domain = mutableStateOf("")

    /**
     * Decides whether connectButtonClicked stores the entered credentials; it is set true when a
     * stored user is loaded.
     */
    val saveCredentials: MutableState<Boolean> = mutableStateOf(false)

    val compositeDisposable = CompositeDisposable()

    // =============================================================================================
    // METHODS

    init {
        // Get domain from VanekCore default flavor
        domain.value = VanekCore.default?.buildFlavor?.domain ?: ""
        // Show domain text field
        if (VanekCore.default?.buildFlavor?.flavorString == "tvfellow") {
            // Only the "tvfellow" flavor shows the domain field; other flavors keep the flavor
            // domain without showing it.
            isDomainVisible.value = true
        }
        /**
         * This subscription listens for first available user credentials in user repository
         * it subscribes in init, and populates the text fields and flags respectively
        */
        userRepository.allUser.subscribe({ users ->
            if (users?.getOrNull(0) != null) {
                    val user = users[0]
                    Timber.e("contractId = ${user.name}, domain = ${user.domain}")
                    contractId.value = user.name
                    pin.value = user.password
                    // Overwrites the flavor domain set above; this runs for every emission of
                    // allUser until onCleared disposes the subscription.
                    domain.value = user.domain
                    saveCredentials.value = true
            } else {
                // A null or empty user list keeps the flavor defaults and leaves saveCredentials
                // false.
                Timber.e("No users in userRepository!")
            }
        }, { error ->
            Timber.e(error.localizedMessage)
        }).addTo(compositeDisposable)
    }

    fun qrCodeButtonClicked() {
        qrCodeButtonClick.postValue(true)
    }

    private fun executeDomainValidation(domain: String): String {
        var validatedDomain = domain
        if (!domain.contains("https://") && !domain.contains("http://"))
            validatedDomain = "https://$validatedDomain"

        return validatedDomain
    }

    fun connectButtonClicked() {
        // Spaces are removed only for this check; domain.value itself stays as typed.
        val isDomainValid = Patterns.WEB_URL.matcher(domain.value.replace(" ", "")).matches()
        Timber.e("isDomainValid = ${isDomainValid}")
        // An invalid domain returns without posting to loginLive, so observers see no state
        // change.
        if (!isDomainValid) {
            return
        } else {
            // Clear all users because we only allow one set of credentials at a time
            userRepository.clearAllUsers()
            val correctedDomain = executeDomainValidation(domain.value.replace(" ", ""))

            // All users were cleared just above, so with saveCredentials false no credentials
            // remain stored.
            if (saveCredentials.value) {
                val user = User(contractId.value, pin.value, correctedDomain)
                addUser(user = user)
            }

            val worldId = VanekCore.default?.buildFlavor?.worldId ?: ""

            val emailInfo =
                EmailLoginInfo(contractId.value, pin.value, worldId, deviceName, 2)
            // The earlier step removed only spaces; this also strips tabs and line breaks from the
            // domain used for the login.
            login(emailLoginInfo = emailInfo, correctedDomain.replace("\\s".toRegex(), ""))
        }
    }

    fun deleteUser(user: User) {
        userRepository.deleteUser(user)
    }

    fun addUser(user: User) {
        Timber.e("addUser: name = ${user.name}")
        userRepository.addUser(user)
    }

    fun login(token: ObteriaToken, domain: String): MutableLiveData<Resource<UserCredentials>> {
        // The domain is saved before the request, so it stays saved even if the login fails.
        PrefManager.getInstance(getApplication()).setDomain(domain)
        val observable: Observable<UserCredentials> =
            userRepository.login(token = token, domain = domain)
        return observeLogin(loginObservable = observable)
    }

    fun login(
        emailLoginInfo: EmailLoginInfo,
        domain: String
    ): MutableLiveData<Resource<UserCredentials>> {
        PrefManager.getInstance(getApplication()).setDomain(domain)

        val observable: Observable<UserCredentials> =
            userRepository.login(token = emailLoginInfo, domain = domain)
        return observeLogin(loginObservable = observable)
    }

    private fun observeLogin(loginObservable: Observable<UserCredentials>): MutableLiveData<Resource<UserCredentials>> {
        loginLive.postValue(Resource.loading())
        // Runs on the io scheduler and takes only the first credentials, so the subscription ends
        // after one result. postValue is used because these callbacks run off the main thread.
        loginObservable.subscribeOn(Schedulers.io()).take(1)
            .subscribe(
                { credentials ->
                    // Save contract id and credentials to be used from now on for other API calls
                    PrefManager.getInstance(getApplication()).contractId = contractId.value
                    // The contract id stored just above is the current form value, not taken from
                    // the credentials, even for a token login. The credentials are saved before
                    // success is posted.
                    PrefManager.getInstance(getApplication())
                        .setUserCredentialForDirectLogin(credentials)
                    loginLive.postValue(Resource.success(credentials))
                },
                { error ->
                    loginLive.postValue(Resource.error(error))
                }
            )
            .addTo(compositeDisposable)
        // Returned at once, before the login finishes; the result arrives later through this
        // LiveData.
        return loginLive
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing stops the allUser subscription and any pending login, so no further posts
        // follow.
        compositeDisposable.clear()
    }

    /**
     * Method currently unused that gets credentials from a JSON on android app assets
     */
    private fun loadJSONFromAsset(): String? {
        var json: String? = null
        try {
            val file = app.resources.assets.open("test_credentials.json")
            val size = file.available()
            val buffer = ByteArray(size)
            file.read(buffer)
            file.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            // Any IOException while opening or reading yields null instead of propagating.
            return null
        }
        return json
    }
}
