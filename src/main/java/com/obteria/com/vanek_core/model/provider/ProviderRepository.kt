/*
 * Serves provider colors, contract info, menus, widget groups and params from ProviderService, and
 * keeps menus, widget groups and params in memory. Menu and widget-group requests send a
 * SupportedTypes built from two flags. supportsOpenChannel is set only when provider params load,
 * and checkRights clears supportsOpenActivationSettings when the rights report replay activation
 * as UNUSED. So loading params before menus or widget groups changes what is requested. On its
 * first use, checkRights can block the calling thread for up to two seconds.
 */
package com.obteria.com.vanek_core.model.provider

import com.obteria.com.vanek_core.infrastructure.ProviderService
import com.obteria.com.vanek_core.infrastructure.RightsService
import com.obteria.com.vanek_core.model.ExtendedColors
import com.obteria.com.vanek_core.model.ProviderColors
import com.obteria.com.vanek_core.model.menu.MenuItem
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.menu.WidgetBundle
import com.obteria.com.vanek_core.model.rights.ReplayActivation
import com.obteria.com.vanek_core.model.rights.Rights

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class ProviderRepository @Inject constructor(private val apiService: ProviderService,
                                             private val rightsService: RightsService) {
    private var cachedMenu : List<MenuItem>? = null
    private var cachedParams: ProviderParams? = null
    private var rights: Rights? = null
    private var supportsOpenChannel = false
    var supportsOpenActivationSettings = true
    private var cachedWidgetGroups: MutableMap<Int, List<WidgetBundle>> = mutableMapOf()

    fun getProviderColors(appHeaderId: String?) : Single<ProviderColors> {
        return apiService.getProviderColors(appHeaderId)
    }
    fun getExtendedColors() : Single<ExtendedColors> {
        return apiService.getExtendedColors()
    }

    fun getContractInfos(forceNetwork: Boolean = false): Single<ContractInfos> {
        // The no-cache header is sent only when forceNetwork is true; otherwise null is passed.
        val headerString = if (forceNetwork) "no-cache" else null
        return apiService.getContractInfos(headerString)
    }

    fun getProviderMenus (): Single<List<MenuItem>> {
        // No method in this class clears cachedMenu, so after the first success later calls never
        // reach the network.
        cachedMenu?.let {
            return Single.just(it)
        }

        // checkRights runs synchronously before the request is built, so the SupportedTypes below
        // reflects the rights result.
        checkRights ()
        return apiService.getSupportedMenus(SupportedTypes(supportsOpenChannel, supportsOpenActivationSettings))
                .doOnSuccess { list ->
                    cachedMenu = list
                }
    }

    fun getWidgetGroup (id: Int, forceNetwork: Boolean = false): Single<List<WidgetBundle>> {
        // forceNetwork bypasses only this id; forceWidgetGroupsReload empties the whole map.
        if (cachedWidgetGroups.containsKey(id) && !forceNetwork) {
            return Single.just(cachedWidgetGroups[id])
        }
        checkRights()
        return apiService.getWidgetGroup(id, SupportedTypes(supportsOpenChannel, supportsOpenActivationSettings))
                .doOnSuccess { list ->
                    cachedWidgetGroups[id] = list
                }
    }

    fun getProviderParams (forceNetwork: Boolean = false): Single<ProviderParams> {
        if (!forceNetwork) {
            cachedParams?.let {
                return Single.just(it)
            }
        }
        // Unlike getContractInfos, no-cache is sent on every network fetch, even when the cache
        // was merely empty.
        val headerString = "no-cache"
        return apiService.getProviderParams(headerString)
                .doOnSuccess {
                    cachedParams = it
                    // This is the only place supportsOpenChannel can become true, so earlier menu
                    // or widget requests send false.
                    supportsOpenChannel = it.supportsOpenChannel
                }
    }

    fun checkRights () {
        // Rights are fetched once; a failure or timeout leaves rights null, so the next call
        // retries.
        if (rights == null) {
            try {
                // Blocks the caller's thread; after 2 seconds the timeout errors and the catch
                // below logs it.
                rights = rightsService.getPermissions().timeout(2, TimeUnit.SECONDS).blockingGet()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        rights?.let {
            // The flag is only ever lowered here; nothing in this class raises it back, though it
            // is publicly settable.
            if (it.replayActivation == ReplayActivation.UNUSED) {
                supportsOpenActivationSettings = false
            }
        }
    }

    fun forceWidgetGroupsReload () {
        cachedWidgetGroups.clear()
    }
}
