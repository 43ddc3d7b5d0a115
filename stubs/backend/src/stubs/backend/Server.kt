// Stand-in for the IPTV provider's REST server (<domain>/dri/v2/..., see CustomInterceptor), for tests
// and local runs: a small HTTP server on loopback serving the endpoints of the app's Retrofit services
// from the in-memory Store. Login checks the credentials and later calls the Basic ones; streams
// come with an HS256 JWT that the stream URLs check; ad URLs lead to VAST XML made from the seed.
package stubs.backend

import com.fasterxml.jackson.module.kotlin.readValue
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class Reply(val status: Int, val type: String, val body: ByteArray)

class Call(val ex: HttpExchange, val params: Map<String, String>, val user: State?) {
    val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').dec() to it.substringAfter('=', "").dec() }
    val base = "http://${ex.requestHeaders.getFirst("Host")}/dri"
    val body: ByteArray by lazy { ex.requestBody.readBytes() }
    val state get() = user!!

    fun str(name: String) = params[name] ?: query[name] ?: throw HttpError(400, "Missing $name")
    fun int(name: String) = str(name).toIntOrNull() ?: throw HttpError(400, "Bad $name")
    fun optInt(name: String) = query[name]?.toIntOrNull()
    fun time(name: String) = runCatching { OffsetDateTime.parse(str(name)).toInstant().toEpochMilli() }.getOrElse { throw HttpError(400, "Bad $name") }
    fun json(): Obj = runCatching { mapper.readValue<Obj>(body) }.getOrElse { throw HttpError(400, "Bad body") }

    private fun String.dec() = URLDecoder.decode(this, "UTF-8")
}

class Server(dir: File = File("stubs/backend")) {
    val store = Store(dir)
    private val images = File(dir, "images")
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private var http: HttpServer? = null
    private val routes = ArrayList<Route>()

    private class Route(val method: String, val regex: Regex, val names: List<String>, val open: Boolean, val handle: (Call) -> Any?)

    private fun on(method: String, path: String, open: Boolean = false, handle: (Call) -> Any?) {
        routes += Route(method, Regex(path.replace(".", "\\.").replace(Regex("\\{\\w+}"), "([^/]+)")),
            Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList(), open, handle)
    }

    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool()
        s.start()
        http = s
        return s.address.port
    }

    fun stop() {
        http?.let { it.stop(0); (it.executor as ExecutorService).shutdown() }
        http = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.removePrefix("/dri/")
            val (route, m) = routes.firstNotNullOfOrNull { r -> r.regex.matchEntire(path)?.takeIf { r.method == ex.requestMethod }?.let { r to it } }
                ?: throw HttpError(404, "No such resource")
            val user = ex.requestHeaders["Authorization"].orEmpty().firstNotNullOfOrNull { h ->
                if (!h.startsWith("Basic ")) null
                else runCatching { String(Base64.getDecoder().decode(h.substring(6))) }.getOrDefault("").split(':', limit = 2).takeIf { it.size == 2 }
                    ?.let { synchronized(store) { store.state(it[0], it[1]) } }
            }
            if (!route.open && user == null) throw HttpError(401, "Unauthorized")
            val params = route.names.zip(m.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }).toMap()
            when (val r = synchronized(store) { route.handle(Call(ex, params, user)) }) {
                null, Unit -> Reply(204, "", ByteArray(0))
                is Reply -> r
                else -> Reply(200, "application/json", mapper.writeValueAsBytes(r))
            }
        } catch (e: Exception) {
            val code = (e as? HttpError)?.code ?: 500
            Reply(code, "application/json", mapper.writeValueAsBytes(mapOf("code" to code, "message" to (e.message ?: e.toString()))))
        }
        if (reply.type.isNotEmpty()) ex.responseHeaders.add("Content-Type", reply.type)
        if (reply.status == 401) ex.responseHeaders.add("WWW-Authenticate", "Basic realm=\"dri\"")
        ex.sendResponseHeaders(reply.status, if (reply.status == 204) -1 else reply.body.size.toLong())
        if (reply.status != 204) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    private fun file(folder: String, name: String): Reply {
        val f = File(File(images, folder), name)
        if (!name.matches(Regex("[\\w.-]+")) || !f.isFile) throw HttpError(404, "No such image")
        return Reply(200, "image/png", f.readBytes())
    }

    // Streams: a JWT signed with the server's key, checked by the stream URLs.

    private val b64 = Base64.getUrlEncoder().withoutPadding()

    private fun sign(s: String) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(s.toByteArray())

    private fun jwt(claims: Map<String, Any?>): String {
        val s = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64.encodeToString(mapper.writeValueAsBytes(claims))
        return s + "." + b64.encodeToString(sign(s))
    }

    private fun claims(c: Call): Obj {
        val p = c.ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.split('.')
        if (p?.size != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]), runCatching { Base64.getUrlDecoder().decode(p[2]) }.getOrNull()))
            throw HttpError(401, "Invalid stream token")
        val claims: Obj = mapper.readValue(Base64.getUrlDecoder().decode(p[1]))
        if ((claims["exp"] as Number).toLong() * 1000 < now()) throw HttpError(401, "Stream token expired")
        if (claims["sid"] != c.str("sid")) throw HttpError(403, "Token of another stream")
        return claims
    }

    private fun stream(c: Call, ch: Map<String, Any?>, start: Long, dur: Int, live: Boolean, extra: Map<String, Any?>): Map<String, Any?> {
        val sid = UUID.randomUUID().toString()
        val secs = store.seed["streamTokenSeconds"].int()
        val token = jwt(mapOf("sub" to c.state.user["username"], "sid" to sid, "ch" to ch["id"], "live" to live, "dur" to dur,
            "iat" to now() / 1000, "exp" to now() / 1000 + secs))
        return mapOf("url" to "${c.base}/v2/streams/$sid/index.m3u8", "accessToken" to "Bearer $token",
            "ads" to store.adBlocks(ch, start, dur)) + extra
    }

    private fun tvStream(c: Call, restart: Boolean): Map<String, Any?> {
        val (ch, parent) = store.channel(c.int("channelId")) ?: throw HttpError(404, "No such channel")
        val e = store.event(ch["id"].int(), c.str("programId"))
        val live = e.start <= now() && now() < e.end
        when {
            ch["streaming"] == false -> throw HttpError(403, "Streaming is not allowed on this channel")
            e.start > now() -> throw HttpError(403, "The programme has not started yet")
            restart && (!live || ch["instantRestart"] != true || !e.allows(2)) -> throw HttpError(403, "Instant restart is not allowed")
            !restart && live && !e.allows(0) -> throw HttpError(403, "Live streaming is not allowed")
            !live && (!e.allows(1) || c.state.rights["replayActivation"] == "DEACTIVATED" ||
                e.start < now() - tsMillis(ch)) -> throw HttpError(403, "Replay is not allowed")
        }
        return stream(c, ch, e.start, e.json["dur"].int(), live && !restart, mapOf("fallback" to (parent != null), "program" to e.json))
    }

    /** An HLS playlist of 6 s segments: the last three at the live edge, else all of dur seconds. */
    private fun playlist(live: Boolean, dur: Int): Reply {
        val seq = if (live) now() / 6000 - 2 else 0
        val n = if (live) 3 else maxOf(1, (dur + 5) / 6)
        val text = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:$seq\n" +
            (seq until seq + n).joinToString("") { "#EXTINF:6.0,\n$it.ts\n" } + (if (live) "" else "#EXT-X-ENDLIST\n")
        return Reply(200, "application/vnd.apple.mpegurl", text.toByteArray())
    }

    /** One MPEG-TS null packet: a segment that parses and holds nothing. */
    private val segment = Reply(200, "video/mp2t", ByteArray(188) { if (it == 0) 0x47 else if (it == 1) 0x1F else if (it == 3) 0x10 else -1 })

    // Ads: the URL of a VAST tag of this server, empty when the channel shows no ads.

    private val ads get() = store.seed["ads"].obj()

    private fun fastForward(max: Int): List<String> {
        var sum = 0
        return (ads["fastForward"] as List<*>).map { it as String }.filter { id ->
            val d = ads["creatives"].obj()[id].obj()["duration"].int()
            (sum + d <= max).also { if (it) sum += d }
        }
    }

    private fun adUrl(c: Call, ch: Obj?, kind: String, start: Long? = null, dur: Int = 0): Map<String, String> {
        val max = c.optInt("maxDuration") ?: 0
        val inBlock = start == null || store.adBlocks(ch ?: mapOf(), start, dur).any { c.time("pos") in (it["start"] as Long)..(it["end"] as Long) }
        val ok = ch != null && ch["usesAds"] == true && (ch["skipAds"] != true) && inBlock && (kind != "ffwd" || fastForward(max).isNotEmpty())
        return mapOf("url" to if (ok) "${c.base}/v2/ads/vast/$kind" + (if (kind == "ffwd") "?maxDuration=$max" else "") else "")
    }

    private fun eventAd(c: Call, kind: String): Map<String, String> {
        val ch = store.channels.flatMap { listOfNotNull(it, it["subChannel"].opt()) }.firstOrNull { it["ogcn"] == c.query["ogcn"] }
        val e = ch?.let { store.events(it["id"].int()).firstOrNull { e -> e.id == c.str("programId") } } ?: throw HttpError(404, "No such programme")
        return adUrl(c, ch, kind, if (kind == "ffwd") e.start else null, e.json["dur"].int())
    }

    private fun recordingAd(c: Call, kind: String): Map<String, String> {
        val job = c.state.job(c.int("jobId"))
        return adUrl(c, store.channel(job["chId"].int())?.first, kind, if (kind == "ffwd") c.state.start(job) else null, job["ev"].obj()["dur"].int())
    }

    private fun time(secs: Int) = "%02d:%02d:%02d".format(secs / 3600, secs / 60 % 60, secs % 60)

    private fun vast(c: Call, kind: String): Reply {
        val ids = when (kind) {
            "preroll" -> (ads["preroll"] as List<*>).map { it as String }
            "ffwd" -> fastForward(c.optInt("maxDuration") ?: 0)
            "pause" -> (ads["pause"] as List<*>).map { it as String }.take(1)
            else -> throw HttpError(404, "No such ad")
        }
        val xml = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">\n")
        ids.forEachIndexed { i, id ->
            val a = ads["creatives"].obj()[id].obj()
            val track = { ev: String -> "<Tracking event=\"$ev\"><![CDATA[${c.base}/v2/ads/track/$id/$ev]]></Tracking>" }
            xml.append("<Ad id=\"$id\" sequence=\"${i + 1}\"><InLine><AdSystem>stub</AdSystem><AdTitle>${a["title"]}</AdTitle>")
                .append("<Description>${i + 1} ${ids.size}</Description><Impression><![CDATA[${c.base}/v2/ads/track/$id/impression]]></Impression>")
                .append("<Creatives><Creative id=\"$id\" sequence=\"1\">")
            if (kind == "pause") xml.append("<NonLinearAds><TrackingEvents>${track("creativeView")}${track("close")}</TrackingEvents>")
                .append("<NonLinear id=\"$id\" width=\"640\" height=\"360\" minSuggestedDuration=\"00:00:10\">")
                .append("<StaticResource creativeType=\"image/png\"><![CDATA[${c.base}/v2/images/local/${a["image"]}]]></StaticResource>")
                .append("<NonLinearClickThrough><![CDATA[${a["clickThrough"]}]]></NonLinearClickThrough></NonLinear></NonLinearAds>")
            else xml.append("<Linear${a["skipOffset"]?.let { " skipoffset=\"${time(it.int())}\"" } ?: ""}><Duration>${time(a["duration"].int())}</Duration><TrackingEvents>")
                .append(listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip").joinToString("") { track(it) })
                .append("</TrackingEvents><VideoClicks><ClickThrough><![CDATA[${a["clickThrough"]}]]></ClickThrough></VideoClicks>")
                .append("<MediaFiles><MediaFile delivery=\"streaming\" type=\"application/x-mpegURL\" width=\"640\" height=\"360\">")
                .append("<![CDATA[${c.base}/v2/ads/media/$id/index.m3u8]]></MediaFile></MediaFiles></Linear>")
            xml.append("</Creative></Creatives></InLine></Ad>\n")
        }
        return Reply(200, "application/xml", xml.append("</VAST>\n").toString().toByteArray())
    }

    /** Removes menu items and widgets whose action type the app does not support. */
    private fun supported(items: List<Obj>, types: List<*>?): List<Obj> = items.filter { i ->
        types == null || i["action"].opt()?.get("type")?.let { it in types } ?: true
    }.map { i -> LinkedHashMap(i).apply { (i["subItems"] ?: i["widgets"])?.let { put(if ("widgets" in i) "widgets" else "subItems", supported(it.objs(), types)) } } }

    private fun programEntry(e: Event, order: Int? = null) = mapOf("ch" to e.ch["systemName"], "epg" to e.json, "order" to order)

    /** The programme running at t on each of the user's channels. */
    private fun at(c: Call, t: Long, next: Boolean = false) = (c.state.channels("tv") + c.state.channels("radio")).mapNotNull { ch ->
        val list = store.events(ch["id"].int())
        list.indexOfFirst { t >= it.start && t < it.end }.takeIf { it >= 0 }?.let { list.getOrNull(if (next) it + 1 else it) }?.let { programEntry(it) }
    }

    private fun recordings(c: Call, list: List<Obj>) = list.sortedBy { c.state.start(it) }.map { c.state.json(it) }

    init {
        // Authorization
        on("POST", "v2/authorization/login", open = true) { c ->
            val b = c.json()
            store.state(b["contract"].toString(), b["pin"].toString()) ?: throw HttpError(401, "Wrong contract or PIN")
            mapOf("username" to b["contract"], "password" to b["pin"])
        }
        on("POST", "v2/authorization/logout") { null }
        on("POST", "v2/authorization/device-info") { c -> c.state.device = c.json(); null }

        // Provider
        on("GET", "v2/provider/contract-infos") { c -> c.state.user["contractInfos"] }
        on("GET", "v2/provider/parameters") { c -> store.seed["providerParameters"].obj() + ("sdFallback" to c.state.settings["sdFallback"]) }
        on("GET", "v2/provider/colors") { store.seed["colors"] }
        on("GET", "v2/provider/colors/extended") { store.seed["extendedColors"] }
        on("GET", "v2/provider/menus") { store.seed["menus"] }
        on("POST", "v2/provider/menus") { c -> supported(store.seed["menus"].objs(), c.json()["actionTypes"] as List<*>?) }
        for (m in listOf("GET", "POST")) on(m, "v2/provider/widget-groups-test/{id}") { c ->
            val group = store.seed["widgetGroups"].obj()[c.str("id")] ?: throw HttpError(404, "No such widget group")
            group.objs().map { b -> mapOf("widgets" to supported(b["widgets"].objs(), if (m == "POST") c.json()["actionTypes"] as List<*>? else null)) }
        }

        // Util
        on("POST", "v2/util/labels", open = true) { c -> mapper.readValue<List<String>>(c.body).let { keys -> store.seed["labels"].obj().filterKeys { it in keys } } }
        on("POST", "v2/util/logs") { c -> store.logs.addAll(mapper.readValue<List<Any?>>(c.body)); null }
        on("GET", "v2/util/emission-device-type") { store.seed["emissionDeviceType"] }

        // Rights
        on("GET", "v2/rights") { c -> c.state.rights }
        on("PUT", "v2/rights/replay-activation") { c ->
            c.state.rights["replayActivation"] = if (c.json()["activated"] == true) "ACTIVATED" else "DEACTIVATED"; null
        }

        // Channels and guide
        on("GET", "v2/channels") { c ->
            val tv = c.state.channels("tv")
            val radio = c.state.channels("radio")
            mapOf("allChannels" to tv + radio, "tvChannels" to tv, "radioChannels" to radio)
        }
        on("GET", "v2/channels/{id}") { c -> store.channel(c.int("id"))?.first ?: throw HttpError(404, "No such channel") }
        on("GET", "v2/channels/{channelId}/epg-entries") { c ->
            val from = c.time("start")
            val to = c.time("end")
            store.channel(c.int("channelId")) ?: throw HttpError(404, "No such channel")
            store.events(c.int("channelId")).filter { it.start < to && it.end > from }.map { it.json }
        }
        on("GET", "v2/channels/{channelId}/epg-entries/{eventId}") { c ->
            store.event(c.int("channelId"), c.str("eventId")).let { it.json + ("details" to store.details(it)) }
        }
        for ((dir, step) in listOf("next" to 1, "prev" to -1)) on("GET", "v2/channels/{channelId}/epg-entries/{eventId}/$dir") { c ->
            val list = store.events(c.int("channelId"))
            val i = list.indexOfFirst { it.id == c.str("eventId") }
            (if (i < 0) null else list.getOrNull(i + step))?.json ?: throw HttpError(404, "No such programme")
        }
        on("GET", "v2/channels/{channelId}/epg-entries/{eventId}/details") { c -> store.details(store.event(c.int("channelId"), c.str("eventId"))) }
        on("GET", "v2/channels/{channelId}/epg-entries/{eventId}/episodes") { c ->
            val e = store.event(c.int("channelId"), c.str("eventId"))
            val same = store.events(c.int("channelId")).filter { e.seriesId != null && it.seriesId == e.seriesId }
            mapOf("past" to same.filter { it.start < e.start }.map { it.json }, "current" to e.json,
                "future" to same.filter { it.start > e.start }.map { it.json })
        }
        on("GET", "v2/epg-entries/now") { c -> at(c, now()) }
        on("GET", "v2/epg-entries/next") { c -> at(c, now(), next = true) }
        on("GET", "v2/epg-entries") { c -> at(c, c.time("date")) }

        // Channel order
        on("PUT", "v2/actions/channel-sorting/{type}") { c ->
            val type = c.str("type").takeIf { it == "tv" || it == "radio" } ?: throw HttpError(400, "Bad type")
            val ids = mapper.readValue<List<Int>>(c.body)
            if (ids.toSet() != c.state.channels(type).map { it["id"] }.toSet()) throw HttpError(400, "The order must hold each channel once")
            c.state.order[type] = ids; null
        }
        on("DELETE", "v2/actions/channel-sorting") { c -> c.state.order.clear(); null }

        // Search
        on("GET", "v2/search") { c ->
            val q = c.str("query").trim()
            if (c.query["addToHistory"] == "true" && q.isNotEmpty()) c.state.history.apply { remove(q); add(0, q) }
            (c.state.channels("tv") + c.state.channels("radio")).flatMap { store.events(it["id"].int()) }
                .filter { e -> e.end > now() - tsMillis(e.ch) && listOf("name", "subname", "shortDesc").any { (e.json[it] as String?)?.contains(q, true) == true } }
                .sortedBy { it.start }.take(100).mapIndexed { i, e -> programEntry(e, i) }
        }
        on("GET", "v2/search/history") { c -> c.state.history.map { mapOf("value" to it) } }
        on("DELETE", "v2/search/history") { c -> c.state.history.clear(); null }
        on("DELETE", "v2/search/history/{value}") { c -> if (!c.state.history.remove(c.str("value"))) throw HttpError(404, "Not in the history"); null }

        // Recordings
        on("GET", "v2/recordings") { c ->
            c.state.sync()
            when (c.str("content")) {
                "content" -> recordings(c, c.state.jobs.filter { c.state.isDone(it) })
                "schedule" -> recordings(c, c.state.jobs.filter { !c.state.isDone(it) }) + c.state.series.filter { it["active"] == true }.map { c.state.seriesJson(it) }
                else -> throw HttpError(400, "Bad content")
            }
        }
        on("POST", "v2/recordings") { c ->
            val b = c.json()
            mapOf("jobId" to c.state.addSingle(store.event(b["chId"].int(), b["eventId"].toString()))["jobId"])
        }
        on("GET", "v2/recordings/mapping") { c -> c.state.sync(); c.state.mapping() }
        on("GET", "v2/recordings/space") { c -> mapOf("free" to c.state.free()) }
        on("GET", "v2/recordings/widget/{type}") { c ->
            c.state.sync()
            when (c.int("type")) {
                0 -> recordings(c, c.state.jobs.filter { c.state.isDone(it) }).reversed()
                1 -> recordings(c, c.state.jobs.filter { !c.state.isDone(it) })
                else -> throw HttpError(400, "Bad type")
            }.take(10)
        }
        on("POST", "v2/recordings/manual") { c ->
            val b = c.json()
            val (ch) = store.channel(b["chId"].int()) ?: throw HttpError(404, "No such channel")
            val start = OffsetDateTime.parse(b["start"] as String).toInstant().toEpochMilli()
            // its own id (a programme's id counts minutes, this one milliseconds: no programme starting in that minute shares it)
            val ev: Obj = linkedMapOf("id" to (start * 10000 + ch["id"].int()).toString(), "start" to start, "dur" to b["duration"].int(), "name" to b["title"])
            val e = Event(ch, ev, ev)
            if (e.end <= now()) throw HttpError(400, "The time has passed")
            mapOf("jobId" to c.state.addSingle(e)["jobId"])
        }
        on("POST", "v2/recordings/series") { c ->
            val b = c.json()
            mapOf("jobId" to c.state.addSeries(store.event(b["chId"].int(), b["eventId"].toString()))["jobId"])
        }
        on("GET", "v2/recordings/series") { c ->
            c.state.sync()
            val done = c.state.jobs.filter { c.state.isDone(it) && it["parentId"] != -1 }
            (c.state.series.map { it["jobId"].int() } + done.map { it["parentId"].int() }).distinct()
                .filter { c.int("jobId") == -1 || it == c.int("jobId") }.flatMap { id ->
                    val eps = done.filter { it["parentId"] == id }
                    val name = c.state.series.firstOrNull { it["jobId"] == id }?.get("name") ?: eps.first()["ev"].obj()["name"]
                    if (c.query["splitSeason"] != "true" || eps.isEmpty()) listOf(mapOf("jobId" to id, "name" to name, "count" to eps.size))
                    else eps.groupBy { it["ev"].obj()["series"]?.obj()?.get("relay") }.map { (season, l) ->
                        mapOf("jobId" to id, "name" to "$name, ${store.seed["labels"].obj()["txt_season"]} $season", "count" to l.size)
                    }
                }
        }
        on("DELETE", "v2/recordings/series/{jobId}") { c ->
            c.state.stopSeries(c.state.series.firstOrNull { it["jobId"] == c.int("jobId") } ?: throw HttpError(404, "No such series job"), true); null
        }
        on("DELETE", "v2/recordings/series-schedule") { c ->
            val b = c.json()
            c.state.stopSeries(c.state.series.firstOrNull { it["chName"] == b["chName"] && it["seriesId"] == b["seriesId"] && it["active"] == true }
                ?: throw HttpError(404, "No such series schedule"), false); null
        }
        on("GET", "v2/recordings/series/{jobId}/recordings") { c ->
            val season = c.optInt("season")?.takeIf { it != -1 }
            recordings(c, c.state.jobs.filter { it["parentId"] == c.int("jobId") && c.state.isDone(it) &&
                (season == null || it["ev"].obj()["series"]?.obj()?.get("relay") == season) })
        }
        on("DELETE", "v2/recordings/series/{jobId}/recordings") { c ->
            val season = c.optInt("season")?.takeIf { it != -1 }
            val gone = c.state.jobs.filter { it["parentId"] == c.int("jobId") && c.state.isDone(it) &&
                (season == null || it["ev"].obj()["series"]?.obj()?.get("relay") == season) }
            if (gone.isEmpty() && c.state.series.none { it["jobId"] == c.int("jobId") }) throw HttpError(404, "No such series job")
            gone.forEach { c.state.deleteJob(it["jobId"].int()) }; null
        }
        on("GET", "v2/recordings/{jobId}") { c -> c.state.json(c.state.job(c.int("jobId"))) }
        on("GET", "v2/recordings/{jobId}/details") { c ->
            val job = c.state.job(c.int("jobId"))
            job["tpl"].obj()["details"] ?: mapOf("desc" to job["ev"].obj()["shortDesc"], "image" to listOfNotNull(job["ev"].obj()["img"]))
        }
        on("DELETE", "v2/recordings/{jobId}") { c -> c.state.deleteJob(c.int("jobId")); mapOf("jobId" to c.int("jobId")) }
        on("PUT", "v2/recordings/{jobId}/watchtime") { c -> c.state.job(c.int("jobId"))["watchedSeconds"] = c.json()["watchedSeconds"].int(); null }

        // Settings
        on("GET", "v2/settings/sd-fallback") { c -> mapOf("sdFallback" to c.state.settings["sdFallback"]) }
        on("PUT", "v2/settings/sd-fallback") { c ->
            c.state.settings["sdFallback"] = (c.json()["sdFallback"] as String?)?.lowercase()?.takeIf { it in listOf("yes", "ask", "no") }
                ?: throw HttpError(400, "Bad SD fallback"); null
        }
        on("GET", "v2/settings/pre-post-fix") { c -> c.state.settings["prePostFix"] }
        on("PUT", "v2/settings/pre-post-fix") { c ->
            val b = c.json()
            if (listOf("prefix", "postfix").any { (b[it] as? Int ?: -1) !in 0..120 }) throw HttpError(400, "Bad minutes")
            c.state.settings["prePostFix"] = b; null
        }
        on("GET", "v2/settings/parental-control") { c -> c.state.parental }
        on("GET", "v2/settings/fsk-levels") { c ->
            val p = c.state.parental
            c.state.settings["fskLevels"].objs().map { it + ("selected" to if (p["active"] == true) it["age"] == p["fsk"] else it["id"] == -1) }
        }
        on("PUT", "v2/settings/fsk-level") { c ->
            val level = c.state.settings["fskLevels"].objs().firstOrNull { it["id"] == c.json()["id"] } ?: throw HttpError(400, "No such level")
            c.state.parental["active"] = level["id"] != -1
            c.state.parental["fsk"] = level["age"]; null
        }
        on("PUT", "v2/settings/pins") { c ->
            val b = c.json().filterValues { it != null }
            if (b.any { (k, v) -> k !in listOf("pin", "parentalPin", "adultPin") || !(v as? String ?: "").matches(Regex("\\d{4}")) })
                throw HttpError(400, "A PIN has four digits")
            c.state.parental.putAll(b); null
        }

        // Streams
        on("GET", "v2/streaming/channels/{channelId}/epg-entries/{programId}") { c -> tvStream(c, false) }
        on("GET", "v2/streaming/channels/{channelId}/epg-entries/{programId}/instant-restart") { c -> tvStream(c, true) }
        on("GET", "v2/streaming/recordings/{jobId}") { c ->
            val job = c.state.job(c.int("jobId"))
            if (!c.state.isDone(job)) throw HttpError(403, "The recording has not started yet")
            val ev = job["ev"].obj()
            stream(c, store.channel(job["chId"].int())?.first ?: mapOf(), ev["start"] as Long, ev["dur"].int(), false, mapOf("recording" to c.state.json(job)))
        }
        on("GET", "v2/streams/{sid}/index.m3u8", open = true) { c -> claims(c).let { playlist(it["live"] == true, it["dur"].int()) } }
        on("GET", "v2/streams/{sid}/{n}.ts", open = true) { c -> claims(c); segment }

        // Ads: the tag URLs need the user, the VAST documents, media and tracking do not (the app
        // loads them without its interceptor).
        for (kind in listOf("preroll", "ffwd", "pause")) {
            on("GET", "v2/ads/$kind/event") { c -> eventAd(c, kind) }
            on("GET", "v2/ads/$kind/recording/{jobId}") { c -> recordingAd(c, kind) }
        }
        on("GET", "v2/ads/vast/{kind}", open = true) { c -> vast(c, c.str("kind")) }
        on("GET", "v2/ads/track/{id}/{event}", open = true) { c -> store.tracked += c.str("id") + ":" + c.str("event"); null }
        on("GET", "v2/ads/media/{id}/index.m3u8", open = true) { c ->
            playlist(false, ads["creatives"].obj()[c.str("id")]?.obj()?.get("duration")?.int() ?: throw HttpError(404, "No such ad"))
        }
        on("GET", "v2/ads/media/{id}/{n}.ts", open = true) { segment }

        // Messages
        on("GET", "v2/messages") { c -> c.state.data["messages"] }
        on("POST", "v2/messages/{id}/confirm") { c ->
            (c.state.data["messages"].objs().firstOrNull { it["id"] == c.int("id") } ?: throw HttpError(404, "No such message"))["confirmed"] = true; null
        }

        // Movies
        on("GET", "v2/movies/genres") { store.seed["genres"] }
        on("GET", "v2/movies/subsets") { store.seed["subsets"] }
        on("GET", "v2/movies") { c ->
            store.seed["movies"].objs().filter { m ->
                listOf("genre" to "genres", "subset" to "subsets").all { (q, k) -> c.optInt(q)?.let { it in m[k] as List<*> } ?: true }
            }.map { it - "genres" - "subsets" }
        }
        on("GET", "v2/movies/watchlist") { c -> store.seed["movies"].objs().filter { it["id"] in c.state.watchlist }.map { it - "genres" - "subsets" } }
        on("PUT", "v2/movies/watchlist/{id}") { c ->
            if (store.seed["movies"].objs().none { it["id"] == c.int("id") }) throw HttpError(404, "No such movie")
            c.state.watchlist += c.int("id"); null
        }
        on("DELETE", "v2/movies/watchlist/{id}") { c -> if (!c.state.watchlist.remove(c.int("id"))) throw HttpError(404, "Not on the watchlist"); null }

        // Remote devices
        on("GET", "v2/remote/devices") { c ->
            c.state.data["remoteDevices"].objs() + listOfNotNull(c.state.device?.let {
                mapOf("serial" to "${c.state.user["username"]}-${it["model"]}", "name" to it["model"], "type" to 2, "currentDevice" to true)
            })
        }
        on("POST", "v2/remote/devices/{serial}/keys") { c ->
            val d = c.state.data["remoteDevices"].objs().firstOrNull { it["serial"] == c.str("serial") } ?: throw HttpError(404, "No such device")
            if (d["remoteAllowed"] != true) throw HttpError(403, "Remote control is not allowed on this device")
            @Suppress("UNCHECKED_CAST") (d.getOrPut("keys") { ArrayList<Any?>() } as MutableList<Any?>) += c.json()["key"]; null
        }
        on("GET", "v2/remote/qr-code") { file("qr", "app.png") }

        // Images
        on("GET", "v2/images/{folder}/{name}", open = true) { c -> file(c.str("folder"), c.str("name")) }
    }
}

fun main(args: Array<String>) {
    val server = Server(File(args.getOrNull(1) ?: "stubs/backend"))
    println("Serving on http://127.0.0.1:${server.start(args.getOrNull(0)?.toInt() ?: 8080)}/dri/v2/")
}
