/*
 * Keeps the logins saved on the device as one JSON string in private shared preferences, exposes
 * them through a BehaviorSubject, and forwards login, logout and device-info calls to
 * AuthorizationService. Every change to the list goes through storeUsers, which writes the JSON
 * and then emits the new list, so the stored value and allUser.value stay in step. login points
 * the interceptor at the domain before it sends the request.
 */
package com.obteria.com.vanek_core.model.user

import android.content.Context

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.obteria.com.vanek_core.dependency_injection.CustomInterceptor
import com.obteria.com.vanek_core.infrastructure.AuthorizationService
import com.obteria.com.vanek_core.model.DeviceInfo
import com.obteria.com.vanek_core.model.ObteriaToken
import com.obteria.com.vanek_core.model.login.UserCredentials

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class UserRepository @Inject constructor(context: Context,
                                         private val apiService: AuthorizationService,
                                         private val interceptor: CustomInterceptor) {
    /**
     * The preferences file and the key inside it are both named "users".
     */
    private val preferences = context.getSharedPreferences("users", Context.MODE_PRIVATE)
    private val mapper = jacksonObjectMapper()

    /**
     * The logins saved on this device, kept as JSON in the preferences; new subscribers get the
     * current list.
     */
    val allUser: BehaviorSubject<List<User>> = BehaviorSubject.createDefault(
        preferences.getString(USERS, null)?.let { mapper.readValue<List<User>>(it) } ?: emptyList())

    /**
     * Sends the token to the server of domain, which later calls go to as well.
     */
    fun login(token: ObteriaToken, domain: String): Observable<UserCredentials> {
        interceptor.setInterceptor(domain)
        return apiService.login(token)
    }

    fun logout(): Single<Response<Void>> = apiService.logout()

    fun sendDeviceInfos(deviceInfo: DeviceInfo): Single<Response<Void>> = apiService.sendDeviceInfos(deviceInfo)

    /**
     * Removing before appending moves an equal User (same name, password and domain) to the end
     * instead of storing it twice; minus removes only the first match.
     */
    fun addUser(user: User) = storeUsers(allUser.value!! - user + user)

    fun deleteUser(user: User) = storeUsers(allUser.value!! - user)

    fun clearAllUsers() = storeUsers(emptyList())

    private fun storeUsers(users: List<User>) {
        // apply writes asynchronously, and the subject is updated right after without waiting for
        // the write to finish.
        preferences.edit().putString(USERS, mapper.writeValueAsString(users)).apply()
        allUser.onNext(users)
    }

    companion object {
        private const val USERS = "users"
    }
}
