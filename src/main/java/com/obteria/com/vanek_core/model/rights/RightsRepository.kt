package com.obteria.com.vanek_core.model.rights

import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.infrastructure.UtilService

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Response

@Singleton
class RightsRepository @Inject constructor(private val apiService: RightsService,
                                           private val utilService: UtilService) {
    private var cachedRights: Rights? = null

    /**
     * The device type this app reports rights for. It has no value until the first emission
     * device type is loaded and pushed here.
     */
    @get:JvmName("deviceTypeSubject")
    val deviceType: BehaviorSubject<DeviceType> = BehaviorSubject.create()

    /**
     * The same subject, for callers that use the getter form.
     */
    fun getDeviceType() = deviceType

    /**
     * The last loaded rights, unless forceNetwork or none were loaded yet.
     */
    fun loadRights(forceNetwork: Boolean = false): Single<Rights> {
        return cachedRights?.takeUnless { forceNetwork }?.let { Single.just(it) }
            ?: apiService.getPermissions().doOnSuccess { cachedRights = it }
    }

    fun setReplayActivation(activated: Boolean): Single<Response<Void>> {
        return apiService.setReplayActivation(RightsService.ReplayActivationProxy(activated))
    }

    fun loadEmissionDeviceType(): Single<EmissionDeviceType> {
        return utilService.getEmissionDeviceType()
    }
}
