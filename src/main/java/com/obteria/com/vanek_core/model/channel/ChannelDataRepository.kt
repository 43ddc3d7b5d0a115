/*
 * Loads the channel lists from the channel service, clears recording flags when the user's rights
 * deny PVR, and shares the tv, radio and combined lists through three BehaviorSubjects and three
 * private cached lists. fetchTvChannels and getTvChannels pair a rights request with the channel
 * request, while getRadioChannels_2 uses the channel request alone; on success each of them pushes
 * all three lists into the subjects and caches. The getters answer from a non-empty cache and
 * otherwise go to the network. Saving a channel order sends ids to the actions service and, on
 * success, clears a cache and forces a reload.
 */
package com.obteria.com.vanek_core.model.channel

import android.app.Application
import com.obteria.com.vanek_core.infrastructure.ActionsService
import com.obteria.com.vanek_core.infrastructure.ChannelService
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.rights.RightsRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response
import timber.log.Timber

@Singleton
class ChannelDataRepository @Inject constructor(
        private val apiService: ChannelService,
        private val actionsService: ActionsService,
        private val application: Application,
        private val rightsRepository: RightsRepository
) {

    /**
     * Each subject replays its latest list to new subscribers and holds nothing until the first
     * successful fetch.
     */
    val allChannels = BehaviorSubject.create<List<ChannelData>>()
    val tvChannels = BehaviorSubject.create<List<ChannelData>>()
    val radioChannels = BehaviorSubject.create<List<ChannelData>>()

    init {
        Timber.e("init")
    }

    /**
     * An empty list means not loaded, so the getters fetch again while it stays empty, even if the
     * server really returned no channels.
     */
    private var cachedChannels = emptyList<ChannelData>()
    private var cachedChannelsTv = emptyList<ChannelData>()
    private var cachedChannelsRadio = emptyList<ChannelData>()

    fun fetchTvChannels(forceNetwork: Boolean = false): Single<Resource<Any>> {
        // With forceNetwork the string "no-cache" is passed as the cache header; otherwise null is
        // passed.
        val cacheHeader = if (forceNetwork) "no-cache" else null
        val tvApiResult = apiService.getChannelsCached(cacheHeader)
        // zip waits for both requests; if either fails the whole Single fails, and doOnSuccess
        // never runs, so the subjects and caches keep their old values.
        return Single.zip(rightsRepository.loadRights(), tvApiResult, BiFunction { t1, t2 ->
            if (t1.pvr == false) {
                // Only when the rights report pvr as false are pvr, seriesPvr and recordTs cleared
                // on every channel of all three lists.
                for (it in t2.allChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
                for (it in t2.tvChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
                for (it in t2.radioChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
            }
            // Duplicate ids: the first entry keeps its id, the last one takes the sub-channel's id.
            val cleantvchannels = t2.tvChannels.distinctBy { it.id }
            val cleanAllChannels = t2.allChannels.distinctBy { it.id }
            // Worked example: tv ids [5, 7, 5] give 2 distinct against 3 entries, so the loop
            // runs; 7 gets internalId 7, the first 5 keeps 5, and the last 5 takes a sub-channel
            // id and is marked isSDThoughIsSownAsHD. With no duplicates, internalId is not set
            // here.
            if (cleantvchannels.size != t2.tvChannels.size) {
                t2.tvChannels.forEach { channel ->
                    if (t2.tvChannels.count { it.id == channel.id } > 1) {
                        t2.tvChannels.firstOrNull { it.id == channel.id }?.let { it.internalId = channel.id }
                        t2.tvChannels.lastOrNull { it.id == channel.id }?.let {
                            it.internalId = channel.subChannel?.id
                            it.isSDThoughIsSownAsHD = true
                        }
                    } else channel.internalId = channel.id
                }
            }
            // allChannels gets the same id split but never the isSDThoughIsSownAsHD mark.
            if (cleanAllChannels.size != t2.allChannels.size) {
                t2.allChannels.forEach { channel ->
                    if (t2.allChannels.count { it.id == channel.id } > 1) {
                        t2.allChannels.firstOrNull { it.id == channel.id }?.let { it.internalId = channel.id }
                        t2.allChannels.lastOrNull { it.id == channel.id }?.let {
                            it.internalId = channel.subChannel?.id
                        }
                    } else channel.internalId = channel.id
                }
            }
            return@BiFunction t2
        }).doOnSuccess { data ->
            allChannels.onNext(data.allChannels)
            tvChannels.onNext(data.tvChannels)
            radioChannels.onNext(data.radioChannels)
            cachedChannels = data.allChannels
            cachedChannelsTv = data.tvChannels
            cachedChannelsRadio = data.radioChannels
        }.map {
            // Callers only get a success marker with an empty payload; the lists themselves are
            // read from the subjects or caches.
            return@map Resource.success(Any())
        }
    }

    /**
     * Subscribes once and only logs failures; results reach listeners through the subjects.
     */
    fun executeChannelFetching(forceNetwork: Boolean = false) {
        fetchTvChannels(forceNetwork)
                .subscribe { _, exception ->
                    if (exception != null) {
                        Timber.e("exception of channelList${exception}")
                    }
                }
    }

    /**
     * Unlike fetchTvChannels, this applies the rights mask but does no duplicate-id handling, and
     * it requests the "tv" list with the caller's cache header.
     */
    fun getTvChannels(cacheControl: String? = null): Single<List<ChannelData>> {
        if (cachedChannelsTv.isNotEmpty()) {
            return Single.just(cachedChannelsTv)
        }
        val rightsRequest = rightsRepository.loadRights()
        val apiResult = apiService.getChannelsCached(cacheControl, "tv")
        return Single.zip(rightsRequest, apiResult, BiFunction { t1, t2 ->
            if (t1.pvr == false) {
                for (it in t2.allChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
                for (it in t2.tvChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
                for (it in t2.radioChannels) {
                    it.pvr = false
                    it.seriesPvr = false
                    it.recordTs = false
                }
            }
            return@BiFunction t2
        }).doOnSuccess { data ->
            allChannels.onNext(data.allChannels)
            tvChannels.onNext(data.tvChannels)
            radioChannels.onNext(data.radioChannels)
            cachedChannels = data.allChannels
            cachedChannelsTv = data.tvChannels
            cachedChannelsRadio = data.radioChannels
        }.map {
            return@map it.tvChannels
        }
    }

    /**
     * No rights request is made here, so the recording flags stay as the server sent them, yet all
     * three subjects and caches are still overwritten.
     */
    fun getRadioChannels_2(): Single<List<ChannelData>> {
        if (cachedChannelsRadio.isNotEmpty()) {
            return Single.just(cachedChannelsRadio)
        }
        return apiService.getChannels("radio").doOnSuccess { data ->
            allChannels.onNext(data.allChannels)
            tvChannels.onNext(data.tvChannels)
            radioChannels.onNext(data.radioChannels)
            cachedChannels = data.allChannels
            cachedChannelsTv = data.tvChannels
            cachedChannelsRadio = data.radioChannels
        }.map {
            return@map it.radioChannels
        }
    }

    fun getChannelListObservable(): Single<List<ChannelData>> {

        // The cached answer is the tv list followed by the radio list, and it is used only when
        // both are loaded.
        if (cachedChannelsTv.isNotEmpty() && cachedChannelsRadio.isNotEmpty()) {
            return Single.just(cachedChannelsTv + cachedChannelsRadio)
        }

        // The network path returns allChannels and leaves the caches and subjects untouched.
        return apiService.getChannels("all").doOnError { error ->
            Timber.e("channels${error.message ?: "unknown"}")
        }.doOnSubscribe { value ->
            Timber.e("subscribed${value.isDisposed}")
        }.doOnSuccess { value ->
            Timber.e("success${value}")
        }.map {
            return@map it.allChannels
        }
    }

    fun getChannelForId(id: Int): Observable<ChannelData> {
        // Only the combined cache is searched; on a miss the single channel comes from the service
        // and errors are logged.
        return cachedChannels.firstOrNull { it.id == id }?.let {
            return Observable.just(it)
        } ?: apiService.getChannel(id).doOnError { Timber.e(it.localizedMessage) }
    }

    fun saveChannelOrder(channels: List<ChannelData>): Single<Response<Void>> {
        // For a channel marked isSDThoughIsSownAsHD with sub-channel 9 and id 5, the id sent is 9;
        // without a sub-channel it falls back to 5.
        val sids = channels.map { channel ->
            return@map when (channel.isSDThoughIsSownAsHD) {
                true -> channel.subChannel?.id ?: channel.id
                else -> channel.id
            }
        }.toTypedArray()

        // The cache is cleared only after the server accepts the order, so a failed save keeps the
        // old list.
        return actionsService.channelsorting("tv", sids).doOnSuccess {
            cachedChannelsTv = emptyList()
            removeChannelCache()
        }
    }

    fun saveChannelOrderRadio(channels: List<ChannelData>): Single<Response<Void>> {
        val sids = channels.map { channel ->
            return@map when (channel.isSDThoughIsSownAsHD) {
                true -> channel.subChannel?.id ?: channel.id
                else -> channel.id
            }
        }.toTypedArray()

        return actionsService.channelsorting("radio", sids).doOnSuccess {
            cachedChannelsRadio = emptyList()
            removeChannelCache()
        }
    }

    /**
     * The caches are left as they are after a reset.
     */
    fun resetChannelSorting(): Single<Response<Void>> {
        return actionsService.resetChannelSorting()
    }

    fun removeChannelCache() {
        // A forced network fetch refills all three caches and subjects; its errors are only
        // logged.
        fetchTvChannels(true)
                .subscribe({ }, { Timber.e(it) })
        getTvChannels()
        getRadioChannels_2()
    }
}
