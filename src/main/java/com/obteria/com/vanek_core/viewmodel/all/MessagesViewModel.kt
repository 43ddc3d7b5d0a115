/*
 * Backs a messages inbox: it polls the message repository on a timer and publishes the list, its
 * size and whether any message is unconfirmed through LiveData, and it opens channels or confirms
 * messages on request. Every Rx subscription runs on the io scheduler and reports back with
 * postValue. loadMessages is the hub: the timer and a successful confirmMessage both go through
 * it, and it is public. Each result is compared with the previous list in lastMessages to decide
 * when widget groups must reload. Subscriptions added to compositeDisposable end in onCleared.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obteria.com.vanek_core.model.MessageInboxColors
import com.obteria.com.vanek_core.model.MessageViewColors
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.channel.ChannelDataRepository
import com.obteria.com.vanek_core.model.menu.ActionType
import com.obteria.com.vanek_core.model.menu.SupportedTypes
import com.obteria.com.vanek_core.model.messages.MessagesRepository
import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.program.ProgramRepository
import com.obteria.com.vanek_core.model.provider.ProviderRepository
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class MessagesViewModel @Inject constructor(
    val app: Application,
    val messagesRepository: MessagesRepository,
    val channelDataRepository: ChannelDataRepository,
    val programRepository: ProgramRepository,
    val providerRepository: ProviderRepository,
    val streamingManager: StreamingManager
) : AndroidViewModel(app) {

    val messages = MutableLiveData<List<Message>>()
    val messagesSize = MutableLiveData<Int>()
    val unconfirmedMessages = MutableLiveData(false)
    val openChannelData = MutableLiveData<ChannelData>()
    val messageColors: MessageViewColors
    val colors: MessageInboxColors

    val currentSelectedMessage = MutableLiveData<Message>()

    private val compositeDisposable = CompositeDisposable()
    /**
     * The first tick comes after 3 seconds, then one every 300 seconds, and each tick calls
     * loadMessages.
     */
    private val timer = Observable.interval(3, 300, TimeUnit.SECONDS)
    /**
     * Guards against starting a second polling subscription.
     */
    private var initzialized = false
    /**
     * Holds the previous successful result and stays null until the first load; it is read and
     * swapped under the instance lock so that overlapping loads compare against a consistent prior
     * list.
     */
    private var lastMessages: List<Message>? = null

    init {
        // On TV the colors come from the stored extended colors; elsewhere default-constructed
        // instances are used.
        if (Util.isTV()) {
            messageColors = PrefManager.getInstance(app.applicationContext)
                .extendedColors.messageView
            colors = PrefManager.getInstance(app.applicationContext)
                .extendedColors.messageInbox
        } else {
            messageColors = MessageViewColors()
            colors = MessageInboxColors()
        }


        providerRepository.checkRights()
        PrefManager.getInstance(app.applicationContext).providerParams?.let {
            // Polling starts whenever provider params exist, regardless of the messaging flag
            if (!initzialized) {
                timer.subscribeOn(Schedulers.io())
                    .subscribe({ loadMessages() }, { Timber.e(it) })
                    .addTo(compositeDisposable)
                initzialized = true
            }
        }
    }

    fun openChannel(id: Int) {
        // Zips the channel with the current EPG list. The pair carries the entry whose channel
        // matches the channel's systemName, or null if none matches, in which case
        // startChannelAction receives a null epg.
        Observable.zip(
            channelDataRepository.getChannelForId(id), programRepository.programNow(),
            BiFunction<ChannelData, List<ProgramEntry>, Pair<ChannelData, ProgramEntry?>>
            { channel, epg -> Pair(channel, epg.firstOrNull { it.channel == channel.systemName }) })
            .subscribeOn(Schedulers.io())
            .subscribe(
                { channelData ->
                    streamingManager.startChannelAction(channelData.first, channelData.second?.epg)
                    // Posted only after the streaming action has been started.
                    openChannelData.postValue(channelData.first)
                },
                { Timber.e(it) }
            )
            .addTo(compositeDisposable)
    }

    /**
     * On a successful response the list is reloaded so unconfirmedMessages reflects the change; an
     * unsuccessful response or an error is only logged.
     */
    fun confirmMessage(id: Int) {
        messagesRepository.confirmMessage(id)
            .subscribeOn(Schedulers.io())
            .subscribe { t1, t2 ->
                if (t1 != null) {
                    if ( t1.isSuccessful) {
                        loadMessages()
                    } else {
                        Timber.e("Confirmation of Message with id = ${id} failed")
                    }
                }
                if (t2 != null) {
                    Timber.e("Confirmation of Message with id = ${id} failed")
                }

            }
            .addTo(compositeDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    fun isSupportedActionType(actionType: ActionType): Boolean{
        // Builds the supported set from a fixed true flag and the provider's activation-settings
        // support; the given type passes only if its value is among the resulting actionTypes.
        val message_params = SupportedTypes(
                true,
                providerRepository.supportsOpenActivationSettings
        )
        return actionType.value in message_params.actionTypes
    }

    fun loadMessages() {
        messagesRepository.messages
                .subscribeOn(Schedulers.io())
                .subscribe { t1, t2 ->
                    t1?.let { newMessages ->
                        synchronized(this@MessagesViewModel) {
                            // Returns the old list from the synchronized block after swapping in
                            // the new one, so the swap and the read happen together.
                            val previous = lastMessages
                            lastMessages = newMessages
                            previous
                        }?.let { oldMessages ->
                            if (oldMessages.isNotEmpty() && newMessages.isEmpty()) {
                                providerRepository.forceWidgetGroupsReload()
                            }  else if (oldMessages.isEmpty() && newMessages.isNotEmpty()) {
                                providerRepository.forceWidgetGroupsReload()
                            }
                        } ?: run {
                            // On the first load there is no prior list, so a reload happens only
                            // if messages exist.
                            if (newMessages.isNotEmpty())
                                providerRepository.forceWidgetGroupsReload()
                        }
                        messages.postValue(newMessages)
                        messagesSize.postValue(newMessages.size)
                        // Reset to false, then set to true for any message whose confirmed is
                        // false; a null confirmed counts as confirmed. For example, confirmed
                        // values true, null, false end with true.
                        unconfirmedMessages.postValue(false)
                        newMessages.forEach {
                            it.confirmed?.let { confirmed ->
                                if (!confirmed) {
                                    unconfirmedMessages.postValue(true)
                                }
                            }
                        }

                    }
                    // Errors are only logged; lastMessages and the LiveData values keep their
                    // previous state.
                    t2?.let { error ->
                        Timber.e(error.toString())
                    }
                }
    }

}
