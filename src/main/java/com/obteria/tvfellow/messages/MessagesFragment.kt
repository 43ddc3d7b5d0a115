/*
 * Keeps the inbox and the open message in one screen, driven by the activity-scoped
 * MessagesViewModel. Its messages list and currentSelectedMessage LiveData are observed by a
 * single ComposeView: a non-null selection shows MessageDetailView, null shows MessageInbox.
 * openMessage, closeMessage and onBackPressed only write currentSelectedMessage, and the
 * composition follows. onCreate must run before onCreateView, because the view model is created
 * there after injection.
 */
package com.obteria.tvfellow.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.obteria.com.vanek_core.model.program.Message
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.toComposeColor
import com.obteria.com.vanek_core.viewmodel.all.MessagesViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.utils.BaseFragment
import javax.inject.Inject

/**
 * The inbox (SettingsFragment's "Messages" item): the provider's messages, unread ones marked with a
 * dot and in bold. Tapping one opens it in MessageDetailView and confirms it, which reloads the list
 * and so counts down the unread badge in Settings and on the tab. OK or back returns to the list.
 */
class MessagesFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    /**
     * Set in onCreate and read by the composition and every handler below, so none of them may run
     * before onCreate.
     */
    private lateinit var messagesViewModel: MessagesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first: the ViewModelProvider on the next line needs
        // viewModelFactory, which is lateinit until the graph fills it.
        MobileApplication.graph.inject(this)
        // Shared with MainActivity and SettingsFragment, which count the unread messages from it.
        messagesViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(MessagesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.messages_fragment, container, false)
        root.setBackgroundColor(ColorManager.windowBackground(true))
        // Each change of either LiveData recomposes this block, so opening, closing or reloading
        // needs no other refresh call.
        root.findViewById<ComposeView>(R.id.messagesContent).setContent {
            val messages by messagesViewModel.messages.observeAsState()
            val selected by messagesViewModel.currentSelectedMessage.observeAsState()
            // Copied into a plain local because a delegated property cannot be smart-cast; the
            // null check then lets shown be used as non-null.
            val shown = selected
            if (shown != null) {
                // The list's copy is the newer one (confirmed after the reload).
                MessageDetailView(messages?.firstOrNull { it.id == shown.id } ?: shown) { closeMessage() }
            } else {
                // Before the first load, messages is null and the empty list shows the empty-inbox
                // text.
                MessageInbox(messages ?: emptyList()) { openMessage(it) }
            }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getLabel(Label.txt_menu_messaging)
        toolbar.setBackgroundColor(ColorManager.primary())
        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
        // The view model outlives the fragment, so a selection left from an earlier visit would
        // reopen that message. Clearing it here makes every new view start at the inbox.
        messagesViewModel.currentSelectedMessage.value = null
        // Runs on each view creation, so the list is refetched whenever the screen is shown again.
        messagesViewModel.loadMessages()
    }

    /** Shows the message; one not yet confirmed is confirmed on the server. */
    fun openMessage(message: Message) {
        messagesViewModel.currentSelectedMessage.value = message
        // Only an explicit false counts as unread: a null confirmed is neither confirmed again nor
        // marked in the inbox.
        if (message.confirmed == false) {
            messagesViewModel.confirmMessage(message.id)
        }
    }

    private fun closeMessage() {
        messagesViewModel.currentSelectedMessage.value = null
    }

    /** Back from an open message returns to the inbox; from the inbox it leaves the screen. */
    override fun onBackPressed(): Boolean {
        // Returning true takes the press here. Returning false with no message open leaves it
        // unhandled by this fragment.
        if (messagesViewModel.currentSelectedMessage.value != null) {
            closeMessage()
            return true
        }
        return false
    }
}

@Composable
private fun MessageInbox(messages: List<Message>, onMessageClicked: (Message) -> Unit) {
    // An empty list, including the null case mapped to emptyList above, shows a centred notice and
    // skips the LazyColumn.
    if (messages.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
            Text(text = androidx.compose.ui.res.stringResource(R.string.messages_empty),
                color = ColorManager.windowBackgroundText().toComposeColor())
        }
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows are keyed by message id, so a reload keeps each row tied to its message; LazyColumn
        // requires these ids to be distinct.
        items(messages, key = { it.id }) { message ->
            val unread = message.confirmed == false
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ColorManager.cellBackground().toComposeColor())
                    .clickable { onMessageClicked(message) }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Read messages get a transparent dot of the same size, so every title starts at
                // the same indent.
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .background(if (unread) ColorManager.accent().toComposeColor() else Color.Transparent, CircleShape)
                )
                Column(modifier = Modifier.padding(start = 12.dp)) {
                    Text(
                        text = message.title ?: "",
                        color = ColorManager.cellBackgroundText().toComposeColor(),
                        fontWeight = if (unread) FontWeight.Bold else FontWeight.Normal
                    )
                    // The preview is cut to one line with an ellipsis; the full text is only in
                    // MessageDetailView.
                    Text(
                        text = message.text ?: "",
                        color = ColorManager.cellBackgroundText().toComposeColor(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // A divider follows every row, including the last one.
            Divider(color = ColorManager.windowBackground().toComposeColor())
        }
    }
}
