package com.obteria.com.vanek_core.model.vast

import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The first ad of a VAST 3/4 document as a pause ad needs it: its non-linear creative (image,
 * click-through link, minimum display time), impression URLs and tracking URLs.
 */
class Vast(xml: String) {

    class Config(val imageUrl: String?, val ctaLink: String?, val minSeconds: Long)

    val config: Config
    val impressions: List<String>
    val trackingEvents: List<TrackingEvent>

    init {
        val ad = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
            .getElementsByTagName("Ad").item(0) as? Element ?: throw IllegalArgumentException("VAST without ad")
        fun all(tag: String) = ad.getElementsByTagName(tag).let { l -> (0 until l.length).map { l.item(it) as Element } }
        fun text(tag: String) = all(tag).firstOrNull()?.textContent?.trim()
        // minSuggestedDuration is "HH:MM:SS" or "HH:MM:SS.mmm".
        val min = all("NonLinear").firstOrNull()?.getAttribute("minSuggestedDuration").orEmpty()
        config = Config(text("StaticResource"), text("NonLinearClickThrough"),
            min.split(':').fold(0L) { s, p -> s * 60 + (p.toDoubleOrNull() ?: 0.0).toLong() })
        impressions = all("Impression").map { it.textContent.trim() }
        trackingEvents = all("Tracking").mapNotNull { t ->
            TrackingEvent.Event.values().firstOrNull { it.name.equals(t.getAttribute("event"), true) }
                ?.let { TrackingEvent(it, t.textContent.trim()) }
        }
    }
}
