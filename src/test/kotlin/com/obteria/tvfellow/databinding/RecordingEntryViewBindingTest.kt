/*
 * Inflates the recording entry layout, binds a recording, a channel and display flags through data
 * binding, and checks what executePendingBindings wrote into each view.
 */
package com.obteria.tvfellow.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.recording.Recording
import com.obteria.tvfellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RecordingEntryViewBindingTest {

    @Test
    fun executeBindingsWritesTheRecordingIntoItsViews() {
        val context = RuntimeEnvironment.getApplication()
        val view = LayoutInflater.from(context).inflate(R.layout.recording_entry_view, null)
        val binding = DataBindingUtil.bind<RecordingEntryViewBinding>(view)!! // through the app's mapper, as RecordingEntryView binds it
        // The start time is set to 20:15, which the start text must show with timeWithDate false.
        val start = Calendar.getInstance().apply { set(2021, Calendar.JANUARY, 22, 20, 15, 0) }.time
        // A duration of 5400 seconds is shown as 1h 30m, and 1350 watched seconds out of 5400 give
        // the progress bar 25.
        val recording = Recording(jobId = 7, watchedSeconds = 1350, startDate = start, duration = 5400,
            name = "Tatort", subname = "Der Fall")

        binding.programEntry = recording
        binding.channel = ChannelData(id = 1, displayName = "Das Erste")
        // With the logo flag false the channel block ends up GONE, yet its text is still bound.
        binding.isChannelLogoVisible = false
        binding.timeWithDate = false
        binding.pvrIndicatorText = "NEU"
        // Data binding applies the values set above only here; the setters just mark them as
        // pending.
        binding.executePendingBindings()

        assertEquals("Tatort", binding.programOverviewTextName.text.toString())
        assertEquals("Der Fall", binding.programOverviewTextSubname.text.toString())
        assertEquals("1h 30m", binding.durationText.text.toString())
        assertEquals("20:15", view.findViewById<TextView>(R.id.startText).text.toString())
        assertEquals(25, binding.progressDuration.progress)
        assertEquals("NEU", binding.pvrIndicatorTextView.text.toString())
        assertEquals("Das Erste", binding.channelTextOrLogo.root.findViewById<TextView>(R.id.channelText).text.toString())
        assertEquals(View.GONE, binding.channelTextOrLogo.root.visibility)
    }
}
