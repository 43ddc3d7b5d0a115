/*
 * Renders a player side panel that shows the current channel and program, taken from the
 * PlayerViewModel LiveData streams `channel` and `program`, which are observed as Compose state. A
 * LaunchedEffect keyed on the channel builds the logo URL into remembered state, and the logo
 * image appears only once that URL is set. Below a gradient divider, a scrollable column shows the
 * program name, then a single info line, the description and the actors. The info line comes from
 * getProgramInfos, which collects date, series, year, genre, rating and duration strings that the
 * view joins with " | ". formatEpisodeInfo zero-pads season and episode numbers for that list.
 */
package com.obteria.tvfellow.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bumptech.glide.request.RequestOptions
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry.Epg
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.com.vanek_core.utils.dpToPx
import com.obteria.com.vanek_core.viewmodel.all.ImagesViewModel
import com.obteria.com.vanek_core.viewmodel.all.PlayerViewModel
import com.obteria.tvfellow.ui_extension.MobileCustomTypography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Recomposes whenever either observed LiveData emits, so every section below reflects the latest
 * channel and program without manual refresh.
 */
@Composable
fun ProgramInfoView(playerViewModel: PlayerViewModel, imagesViewModel: ImagesViewModel) {

    val context = LocalContext.current
    val channel: ChannelData? by playerViewModel.channel.observeAsState()
    val program: Epg? by playerViewModel.program.observeAsState()

    // Held in remembered state so the built URL survives recompositions; it stays null until a
    // non-null channel arrives, which keeps the logo image out of the row.
    val channelLogo = remember { mutableStateOf<String?>(null)}


    // Re-runs only when the channel value changes. If the channel turns null, the let is skipped,
    // so the previous logo URL remains in state.
    LaunchedEffect(channel) {
        channel?.let { channel ->
            channelLogo.value = PrefManager.getInstance(context).getLogoImageUrl() + channel.getChannelLogo(true) + "?width=" + Util.logoWidth
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Spacer(modifier = Modifier
            .height(8.dp)
            .fillMaxWidth())

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Falls back to an empty string when channelSorter has no value, so the text slot is
            // still laid out.
            Text(
                text = playerViewModel.channelSorter.value ?: "",
                color = Color.White,
                style = MobileCustomTypography.body
            )
            // The Glide override decodes at the pixel size of the 80x40 dp box and centers the
            // image inside it, matching the composable's own size and ContentScale.Inside.
            channelLogo.value?.let { logo ->
                GlideImage(
                    modifier = Modifier
                        .height(40.dp)
                        .width(80.dp),
                    imageModel = { logo },
                    requestOptions = {
                        RequestOptions().override(dpToPx(80.dp).toInt(), dpToPx(40.dp).toInt()).centerInside()
                    },
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Inside
                    )
                )
            }
        }


        Spacer(modifier = Modifier
            .height(8.dp)
            .fillMaxWidth())

        // The ten gradient colors are spread evenly across the width: transparent at the left
        // edge, half-white at one ninth, and solid white from two ninths onward. The result is a 1
        // dp line that fades in from the left.
        Box(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(Brush.horizontalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.White.copy(alpha = 0.5f),
                        Color.White, Color.White, Color.White, Color.White, Color.White, Color.White, Color.White, Color.White
                    )
                ))
        ) { }

        Spacer(modifier = Modifier
            .height(8.dp)
            .fillMaxWidth())



        // Only this inner column scrolls; the channel row and divider above it stay fixed.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState(), enabled = true)
                .padding(start = 5.dp, end = 5.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // When there is no program or name, an empty Text is emitted instead so the following
            // spacing stays the same.
            program?.name?.let { name ->
                Text(
                    text = name,
                    color = Color.White,
                    style = MobileCustomTypography.body
                )
            } ?: Text(
                text = "",
                color = Color.White,
                style = MobileCustomTypography.body
            )

            Spacer(modifier = Modifier
                .height(8.dp)
                .fillMaxWidth())

            // The info line needs both the program and the channel, because the rating entry can
            // come from either; if either is null the line and its spacer are skipped.
            program?.let { epg ->
                channel?.let { channel ->
                    val programInfos = getProgramInfos(channel, epg)
                    var text = ""
                    // Appends " | " after each entry that differs from the last one; for ["Ep",
                    // "2020", "90 min"] this gives "Ep | 2020 | 90 min".
                    programInfos.forEach { info -> text += "$info${if(info != programInfos.last()) " | " else ""}" }
                    Text(
                        text = text,
                        color = Color.White,
                        style = MobileCustomTypography.smallBody
                    )
                    Spacer(modifier = Modifier
                        .height(8.dp)
                        .fillMaxWidth())
                }
            }

            // The description block appears only when a description exists, and its two spacers
            // leave a 16 dp gap before the actors.
            if (program?.details?.description != null) {
                Text(
                    text = program?.details?.description!!,
                    color = Color.White,
                    style = MobileCustomTypography.smallBody
                )

                Spacer(modifier = Modifier
                    .height(8.dp)
                    .fillMaxWidth())
                Spacer(modifier = Modifier
                    .height(8.dp)
                    .fillMaxWidth())
            }

            // The actors heading is shown only for a non-empty list, followed by one smaller text
            // line per actor.
            if (program?.details?.actors?.isNotEmpty() == true) {
                Text(
                    text = getLabel(Label.txt_actors, *emptyArray()),
                    color = Color.White,
                    style = MobileCustomTypography.body
                )
                program?.details?.actors?.forEach { actor ->
                    Text(
                        text = actor,
                        color = Color.White,
                        style = MobileCustomTypography.smallBody
                    )
                }

            }

            Spacer(modifier = Modifier
                .height(8.dp)
                .fillMaxWidth())
        }
    }


}

@Composable
fun getProgramInfos(channel: ChannelData, program: Epg) : List<String> {
    val list : MutableList<String> = mutableListOf()
    program.subname?.let { info -> list.add(info) }

    val context = LocalContext.current
    // Produces the formatted start date, then the start time, the localized "until" label and the
    // end time.
    list.add(Util.getFormattedDate(context, program.startDate.time, false, false) + ", ${program.getStartTimeFormatted()} ${getLabel(Label.txt_until,
        *emptyArray())} ${program.getEndTimeFormatted()}")
    // The season prefix is added only when relay is above zero; relay 2 and number 5 give
    // "<season> 02, <episode> 05", while relay 0 gives just "<episode> 05".
    program.series?.let { series -> list.add("${if (series.relay > 0) "${getLabel(Label.txt_season, *emptyArray())} ${formatEpisodeInfo(series.relay)}, " else ""}${getLabel(Label.txt_episode, *emptyArray())} ${formatEpisodeInfo(series.number)}") }
    // Null and empty year or genre strings are both left out, so no blank segment shows up between
    // separators.
    program.year?.let { year ->
        if (year.isNotEmpty()) {
            list.add(year)
        }
    }
    program.details?.genre?.let { genre ->
        if (genre.isNotEmpty()) {
            list.add(genre)
        }
    }
    // Precedence: the adult-channel label wins; otherwise the program rating, if above zero;
    // otherwise the channel rating, if above zero; otherwise the not-rated label. A null rating
    // counts as -1, so a program with a null rating on a channel rated 12 shows the channel's 12.
    list.add(
        if (channel.adult) {
            "${getLabel(Label.txt_adult_locked_content, *emptyArray())}"
        } else {
            if ((program.parentalRating ?: -1) > 0) {
                "${
                    getLabel(
                        Label.txt_parental_rating_short,
                        *arrayOf(program.parentalRating.toString())
                    )
                }"
            } else {
                if ((channel.parentalRating ?: -1) > 0) {
                    "${
                        getLabel(
                            Label.txt_parental_rating_short,
                            *arrayOf(channel.parentalRating.toString())
                        )
                    }"
                } else {
                    "${
                        getLabel(
                            Label.txt_not_parental_rating_short,
                            *emptyArray()
                        )
                    }"
                }
            }
        }
    )
    // The duration always ends the list, shown in whole minutes as returned by getDurationInMin.
    list.add("${program.getDurationInMin()} min")
    // Returns a read-only List copy, so callers cannot add to the builder list.
    return list.toList()
}

/**
 * Pads values below ten with a leading zero, so 7 becomes "07" and 12 stays "12".
 */
private fun formatEpisodeInfo(number: Int) : String {
    return if (number < 10) {
        "0$number"
    } else {
        "$number"
    }
}
