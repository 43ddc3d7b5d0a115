/*
 * A full-screen player settings overlay where the user picks a video track, an audio track, a
 * subtitle or a sleep timer option. The outer AssetSelectionView watches the view model's
 * playerAssets LiveData. Once its data is non-null, it shows a left menu of four categories and a
 * right list with the options for the chosen category. The chosen category is remembered state
 * that belongs to the overlay. Each option row gets its text and check mark from
 * assetSelectionText and isAssetSelected, and a tap on a row goes through selectAsset.
 */
package com.obteria.tvfellow.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.obteria.com.vanek_core.model.streaming.AssetSelection
import com.obteria.com.vanek_core.model.streaming.PLayerAssets
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.CustomTypography
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.R
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.obteria.com.vanek_core.model.streaming.Audio
import com.obteria.com.vanek_core.model.streaming.SleeptimerOption
import com.obteria.com.vanek_core.model.streaming.Subtitle
import com.obteria.com.vanek_core.model.streaming.Video

@Composable
fun AssetSelectionView(
    backgroundAlpha : Float,
    playerViewModel : PlayerViewModel,
    closeCallback : () -> Unit = {}
) {
    // A null indication with this source means the background takes clicks with no ripple. The
    // empty onClick makes taps on bare parts of the overlay stop here instead of reaching content
    // drawn beneath it.
    val interactionSource = remember {
        MutableInteractionSource()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = backgroundAlpha))
            .clickable(interactionSource, null, onClick = {}),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,

    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 16.dp,end = 20.dp, bottom = 0.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // This 1dp spacer sits opposite the close icon, so that SpaceBetween keeps the title
            // near the middle of the row.
            Spacer (modifier = Modifier.size(1.dp))
            Text(
                text = getLabel(Label.txt_menu_settings),
                color = Color.White,
                style = MobileCustomTypography.title2,
            )
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                modifier = Modifier.clickable(
                    onClick = {
                        closeCallback.invoke()
                    }
                ),
                tint = Color.White,
            )
        }
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 45.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ){
            // The category lives only in this composition, so it starts again at Video whenever
            // the overlay re-enters composition. It starts at Video even when the video list is
            // empty, and the right list is then empty too.
            val selectedItemType = remember {
                mutableStateOf(MenuType.Video)
            }
            // Nothing below the header is drawn until the LiveData value and its data are both
            // non-null. Each new asset value recomposes both the menu and the option list.
            playerViewModel
                .playerAssets
                .observeAsState()
                .value
                ?.data?.let { playerAssets ->

                    Column(
                        modifier = Modifier.width(250.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        AssetSelectionMenuItemView(
                            MenuType.Video,
                            getLabel(Label.txt_streaming_setting_video_caption),
                            selectedItemType.value == MenuType.Video,
                            isEnabled = playerAssets.videos.isNotEmpty(),
                            onItemSelected = { selectedItemType.value = it }
                        )
                        // A category whose list is empty is drawn faded and ignores taps (see
                        // AssetSelectionMenuItemView), so the selection cannot move onto it.
                        AssetSelectionMenuItemView(
                            MenuType.Audio,
                            getLabel(Label.txt_streaming_setting_audio_caption),
                            selectedItemType.value == MenuType.Audio,
                            isEnabled = playerAssets.audio.isNotEmpty(),
                            onItemSelected = { selectedItemType.value = it }
                        )
                        AssetSelectionMenuItemView(
                            MenuType.Subtitles,
                            getLabel(Label.txt_streaming_setting_subtitle),
                            selectedItemType.value == MenuType.Subtitles,
                            isEnabled = playerAssets.subtitles.isNotEmpty(),
                            onItemSelected = { selectedItemType.value = it }
                        )
                        // The last menu entry hides its divider. Its enabled check also covers a
                        // null sleeptimerOptions.
                        AssetSelectionMenuItemView(
                            MenuType.Sleeptimer,
                            getLabel(Label.txt_sleeptimer),
                            selectedItemType.value == MenuType.Sleeptimer,
                            showDivider = false,
                            isEnabled = playerAssets.sleeptimerOptions.isNullOrEmpty().not(),
                            onItemSelected = { selectedItemType.value = it }
                        )
                    }
                    Spacer(modifier = Modifier.width(80.dp))
                    // This call resolves to the overload that takes a Modifier first. That
                    // overload recomposes with the new list whenever selectedItemType changes.
                    AssetSelectionView(
                        Modifier.width(250.dp),
                        playerAssets,
                        playerViewModel,
                        selectedItemType.value
                    )
            }
        }
    }
}

@Composable
fun AssetSelectionView(
    modifier : Modifier,
    playerAssets : PLayerAssets,
    playerViewModel : PlayerViewModel,
    menuType: MenuType
) {
    // items stays null when the chosen list itself is null, for example a null sleeptimerOptions,
    // and then nothing is drawn on the right.
    var items : List<AssetSelection>? = null

    when (menuType) {
        MenuType.Video -> items = playerAssets.videos
        MenuType.Audio -> items = playerAssets.audio
        MenuType.Subtitles -> items = playerAssets.subtitles
        MenuType.Sleeptimer -> items = playerAssets.sleeptimerOptions
    }

    items?.let { assetSelection ->

        LazyColumn(modifier = modifier) {
            // Each row receives the whole list so it can tell whether it is the last one and drop
            // its divider.
            itemsIndexed(items = assetSelection) {index, item ->
                AssetSelectionItem(item, assetSelection, playerViewModel)
            }
        }
    }
}
@Composable
fun AssetSelectionMenuItemView(
    menuType: MenuType,
    text : String,
    isSelected: Boolean = false,
    showDivider: Boolean = true,
    isEnabled: Boolean = false,
    onItemSelected: (MenuType) -> Unit = {}

) {
    // with makes the chosen background the receiver, so this.clickable below chains the click onto
    // it. A selected item gets a gradient that runs transparent, white at 0.4 twice, white at 0.2,
    // then transparent. The band is brightest left of centre and fades out at both edges.
    with(
        if (isSelected)
            Modifier.background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.White.copy(alpha = 0.4f),
                        Color.White.copy(alpha = 0.4f),
                        Color.White.copy(alpha = 0.2f),
                        Color.Transparent
                    )
                )
            ) else Modifier.background(Color.Transparent)
    ) {
        val interactionSource = remember {
            MutableInteractionSource()
        }
        Column(
            modifier = this.clickable(
                interactionSource,null,
                onClick = {
                    if (isEnabled) onItemSelected(menuType)
                }
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 0.3 alpha fades only the caption, not the divider under it.
            Text(text = text,
                modifier = Modifier
                    .alpha(if (isEnabled) 1.0f else .3f)
                    .padding(start = 27. dp, top = 5. dp, end = 5. dp, bottom = 5. dp)
                    .fillMaxWidth(),
                color = Color.White,
                style = MobileCustomTypography.title2,
            )
            if (showDivider) {
                Divider(
                    Modifier.fillMaxWidth(),
                    color = Color.White,
                    thickness = 1.dp
                )
            }
        }
    }
}

@Composable
fun AssetSelectionValueItemView(
    text : String,
    isSelected: Boolean = false,
    showDivider: Boolean = true,
    onItemSelected: () -> Unit = {}

) {
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // A value row has no enabled check, and every tap is passed straight to onItemSelected.
    Column(
        modifier = Modifier.clickable(
            interactionSource,null,
            onClick = onItemSelected),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(modifier = Modifier
            .fillMaxSize()
            .padding(5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,

        ) {
            // The check glyph from the fa_regular font is always laid out and only turns
            // transparent when the row is not selected. This keeps the text of checked and
            // unchecked rows at the same indent.
            Text(
                text = "\uf00c",
                color = if (isSelected) Color.White else Color.Transparent,
                fontSize = CustomTypography.listLarge.fontSize,
                fontFamily = FontFamily(
                    Font(R.font.fa_regular)
                )
            )
            Text(
                text = text,
                color = Color.White,
                style = MobileCustomTypography.title2,
            )
        }

        if (showDivider) {
            Divider(Modifier
                .fillMaxWidth(),
                color = Color.White,
                thickness = 1.dp
            )
        }
    }

}

/**
 * One row of an asset list: its text, a check mark when chosen, a divider unless it is the last
 * of [items]; a tap selects it by its kind and commits the selection.
 */
@Composable
fun AssetSelectionItem(item: AssetSelection, items: List<AssetSelection>, playerViewModel: PlayerViewModel) {
    // The divider test compares by identity, so only the very object at the end of the list hides
    // its divider. An equal copy elsewhere in the list keeps it.
    AssetSelectionValueItemView(
        text = assetSelectionText(item),
        isSelected = isAssetSelected(item),
        showDivider = item !== items.lastOrNull(),
        onItemSelected = { selectAsset(item, playerViewModel) }
    )
}

/**
 * Video index -1 shows "Auto". Otherwise the text joins the size, when width and height are both
 * set, with the bitrate. Bitrate "5000000" with size 1920x1080 gives "1920x1080 5000 kbit/s"
 * through integer division. A bitrate that is not a number is shown as it is. Audio joins the
 * non-empty language and description, and falls back to index + 1, so index 0 gives "1". Subtitle
 * index -1 shows the localized off label. Otherwise it shows the first non-empty of label,
 * language and description, falling back to index + 1.
 */
internal fun assetSelectionText(item: AssetSelection): String = when (item) {
    is Video -> if (item.index == -1) "Auto" else listOf(
        if (item.width.isNotEmpty() && item.height.isNotEmpty()) "${item.width}x${item.height}" else "",
        item.bitrate.toLongOrNull()?.let { "${it / 1000} kbit/s" } ?: item.bitrate
    ).filter { it.isNotEmpty() }.joinToString(" ")
    is Audio -> listOf(item.language, item.description).filter { it.isNotEmpty() }.joinToString(" ")
        .ifEmpty { "${item.index + 1}" }
    is Subtitle -> if (item.index == -1) getLabel(Label.txt_off)
        else listOf(item.label, item.language, item.description).firstOrNull { it.isNotEmpty() } ?: "${item.index + 1}"
    is SleeptimerOption -> item.label
    else -> item.toString()
}

/**
 * Sleep timer options report selection through isSelectedIndex. Any other kind of AssetSelection
 * is never shown as checked.
 */
internal fun isAssetSelected(item: AssetSelection): Boolean = when (item) {
    is Video -> item.isSelected
    is Audio -> item.isSelected
    is Subtitle -> item.isSelected
    is SleeptimerOption -> item.isSelectedIndex
    else -> false
}

/** Selects the item through the view model by its kind, then commits the selection. */
internal fun selectAsset(item: AssetSelection, playerViewModel: PlayerViewModel) {
    // Tracks are chosen by index, so the Auto video row and the off subtitle row pass -1, while
    // sleep timer options are chosen by id. A kind not matched here selects nothing, yet the
    // commit below still runs.
    when (item) {
        is Video -> playerViewModel.selectVideo(item.index)
        is Audio -> playerViewModel.selectAudio(item.index)
        is Subtitle -> playerViewModel.selectSubtitle(item.index)
        is SleeptimerOption -> playerViewModel.selectSleepTimer(item.id)
    }
    playerViewModel.commitAssetSelection()
}
