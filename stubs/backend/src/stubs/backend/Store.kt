// Stand-in for the IPTV provider's REST server, for tests and local runs: the in-memory store behind
// it, seeded from data.json. Programmes are laid out from local midnight of each day around today,
// so now/next, prime time, yesterday and tomorrow always exist; each user gets an own copy of the
// seed that the calls change.
package stubs.backend

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

typealias Obj = MutableMap<String, Any?>

@Suppress("UNCHECKED_CAST")
fun Any?.obj() = this as Obj

@Suppress("UNCHECKED_CAST")
fun Any?.opt() = this as Obj?

@Suppress("UNCHECKED_CAST")
fun Any?.objs() = (this ?: ArrayList<Obj>()) as MutableList<Obj>

fun Any?.int() = (this as Number).toInt()

fun now() = System.currentTimeMillis()

val mapper = jacksonObjectMapper()

/** The channel's replay window in milliseconds. */
fun tsMillis(ch: Map<String, Any?>) = (ch["tsDuration"] as Int? ?: 0) * 1000L

class HttpError(val code: Int, message: String) : Exception(message)

/**
 * A programme of channel ch, materialised from its template tpl; json is what the app gets.
 */
class Event(val ch: Obj, val tpl: Obj, val json: Obj) {
    val id get() = json["id"] as String
    val start get() = json["start"] as Long
    val end get() = start + json["dur"].int() * 1000L
    val seriesId get() = json["series"].opt()?.get("id")

    /** The rights bit of the mobile device: 0 live, 1 replay, 2 instant restart, 3 network PVR. */
    fun allows(bit: Int) = (json["rights"] as Int?)?.let { it shr bit and 1 == 1 } ?: true
}

class Store(val dir: File) {
    val seed = load()
    private val zone = ZoneId.systemDefault()
    private val states = HashMap<String, State>()
    val logs = ArrayList<Any?>()
    val tracked = ArrayList<String>()

    fun load(): Obj = mapper.readValue(File(dir, "data.json"))

    /** The user's state for the Basic credentials, null when they are wrong. */
    fun state(name: String, password: String): State? =
        seed["users"].objs().firstOrNull { it["username"] == name && it["password"] == password }
            ?.let { states.getOrPut(name) { State(this, it) } }

    val channels get() = seed["channels"].objs()

    /** A channel or SD sub channel by id, with the channel it is the sub channel of. */
    fun channel(id: Int): Pair<Obj, Obj?>? = channels.firstNotNullOfOrNull { c ->
        if (c["id"] == id) c to null else c["subChannel"].opt()?.takeIf { it["id"] == id }?.let { it to c }
    }

    fun millis(day: Long, at: String = "00:00") =
        LocalDate.now(zone).plusDays(day).atTime(LocalTime.parse(at)).atZone(zone).toInstant().toEpochMilli()

    fun eventId(ch: Int, start: Long) = (start / 60000 * 10000 + ch).toString()

    /** The channel's programmes from guideDays days back to guideDays days ahead. */
    fun events(chId: Int): List<Event> {
        val (ch, parent) = channel(chId) ?: return emptyList()
        val tpl = seed["programmes"].obj()[(parent ?: ch)["id"].toString()].objs()
        val days = seed["guideDays"].int().toLong()
        val out = ArrayList<Event>()
        for (d in -days..days) {
            var t = millis(d)
            val next = millis(d + 1)
            var i = 0
            while (t < next && tpl.isNotEmpty()) {
                val p = tpl[i++ % tpl.size]
                val dur = minOf(p["min"].int() * 60000L, next - t)
                val e: Obj = LinkedHashMap(p)
                e.remove("min"); e.remove("details")
                if (parent != null) e.remove("rights")
                e["id"] = eventId(chId, t); e["start"] = t; e["dur"] = (dur / 1000).toInt()
                p["series"].opt()?.let { s ->
                    e["series"] = LinkedHashMap(s).apply { put("numb", (LocalDate.now(zone).plusDays(d).toEpochDay() % s["count"].int()).toInt() + 1) }
                }
                ch["subChannel"].opt()?.let { e["fallbackProgram"] = mapOf("id" to eventId(it["id"].int(), t)) }
                out += Event(ch, p, e)
                t += dur
            }
        }
        return out
    }

    fun event(chId: Int, id: String) = events(chId).firstOrNull { it.id == id } ?: throw HttpError(404, "No such programme")

    fun details(e: Event): Any = e.tpl["details"] ?: mapOf("desc" to e.tpl["shortDesc"], "image" to listOfNotNull(e.tpl["img"]))

    /** The ad blocks (offset and length in seconds) that fit in a programme of a channel with ads. */
    fun adBlocks(ch: Map<String, Any?>, start: Long, dur: Int) = if (ch["usesAds"] != true) emptyList() else
        (seed["ads"].obj()["blocks"] as List<*>).map { it as List<*> }.filter { it[0].int() + it[1].int() <= dur }
            .map { mapOf("start" to start + it[0].int() * 1000L, "end" to start + (it[0].int() + it[1].int()) * 1000L) }
}

/**
 * What one user changes: recordings and series jobs, channel order, settings, messages, rights.
 */
class State(val store: Store, val user: Obj) {
    val data = store.load()
    val settings = data["settings"].obj()
    val parental = settings["parentalControl"].obj()
    val rights = data["rights"].obj()
    val order = HashMap<String, List<Int>>()
    val watchlist = LinkedHashSet<Int>()
    val history = ArrayList<String>()
    val jobs = ArrayList<Obj>()
    val series = ArrayList<Obj>()
    var device: Obj? = null
    private var nextJob = 1000

    init {
        data["recordings"].objs().forEach { r ->
            val t = store.millis(r["day"].int().toLong(), r["at"] as String)
            store.events(r["ch"].int()).firstOrNull { it.start == t }?.let { record(it, -1)["watchedSeconds"] = r["watchedSeconds"] ?: 0 }
        }
        data["seriesJobs"].objs().forEach { s ->
            val ev = store.events(s["ch"].int()).first { it.seriesId == s["series"] && it.start >= store.millis(s["fromDay"].int().toLong()) && it.end > now() }
            addSeries(ev)
        }
    }

    /** The user's channels of a type ("tv" or "radio"), in the user's order. */
    fun channels(type: String): List<Obj> {
        val list = store.channels.filter { (it["isTV"] != false) == (type == "tv") }
        val ids = order[type] ?: return list
        return list.sortedBy { ids.indexOf(it["id"]).let { i -> if (i < 0) Int.MAX_VALUE else i } }
    }

    private fun record(e: Event, parentId: Int): Obj = linkedMapOf<String, Any?>("jobId" to nextJob++, "parentId" to parentId,
        "chId" to e.ch["id"], "chName" to e.ch["systemName"], "watchedSeconds" to 0, "ev" to e.json, "tpl" to e.tpl).also { jobs += it }

    fun job(id: Int) = jobs.firstOrNull { it["jobId"] == id } ?: throw HttpError(404, "No such recording")

    fun start(job: Obj) = job["ev"].obj()["start"] as Long

    fun isDone(job: Obj) = start(job) <= now()

    /** The recording as the app reads it: the programme's fields and the job's. */
    fun json(job: Obj): Obj = LinkedHashMap(job["ev"].obj()).apply {
        remove("fallbackProgram")
        listOf("jobId", "parentId", "chName", "watchedSeconds").forEach { put(it, job[it]) }
        put("isNew", isDone(job) && job["watchedSeconds"] == 0)
    }

    /** Free recording space in seconds: the quota less what is recorded. */
    fun free() = data["recordingSpace"].int() - jobs.filter { isDone(it) }.sumOf { it["ev"].obj()["dur"].int() }

    fun checkRecordable(e: Event) {
        if (rights["pvr"] != true || e.ch["pvr"] != true) throw HttpError(403, "Recording is not allowed on this channel")
        if (!e.allows(3)) throw HttpError(403, "Recording is not allowed for this programme")
        if (e.end <= now() && !(e.ch["recordTs"] == true && e.start >= now() - tsMillis(e.ch)))
            throw HttpError(403, "The programme has ended")
        if (free() < e.json["dur"].int()) throw HttpError(507, "Not enough recording space")
    }

    fun addSingle(e: Event): Obj {
        checkRecordable(e)
        if (jobs.any { it["chId"] == e.ch["id"] && it["ev"].obj()["id"] == e.id }) throw HttpError(409, "Already recorded")
        return record(e, -1)
    }

    fun addSeries(e: Event): Obj {
        if (e.seriesId == null) throw HttpError(400, "The programme is not part of a series")
        if (e.ch["seriesPvr"] != true) throw HttpError(403, "Series recording is not allowed on this channel")
        checkRecordable(e)
        if (series.any { it["chId"] == e.ch["id"] && it["seriesId"] == e.seriesId && it["active"] == true }) throw HttpError(409, "Series already recorded")
        val s = linkedMapOf<String, Any?>("jobId" to nextJob++, "chId" to e.ch["id"], "chName" to e.ch["systemName"], "seriesId" to e.seriesId,
            "series" to e.json["series"], "name" to e.json["name"], "active" to true, "from" to e.start, "skip" to HashSet<String>())
        series += s
        sync()
        return s
    }

    /** Schedules the episodes of the active series jobs that are in the guide and not yet recorded. */
    fun sync() {
        for (s in series) if (s["active"] == true) for (e in store.events(s["chId"].int())) {
            if (e.seriesId == s["seriesId"] && e.start >= s["from"] as Long && e.id !in s["skip"] as Set<*> &&
                jobs.none { it["chId"] == s["chId"] && it["ev"].obj()["id"] == e.id }) record(e, s["jobId"].int())
        }
    }

    fun deleteJob(id: Int) {
        val job = job(id)
        jobs.remove(job)
        series.firstOrNull { it["jobId"] == job["parentId"] }?.let { @Suppress("UNCHECKED_CAST") (it["skip"] as MutableSet<String>) += job["ev"].obj()["id"] as String }
    }

    /** Stops a series job: it records no more episodes, its planned ones are dropped. */
    fun stopSeries(s: Obj, remove: Boolean) {
        s["active"] = false
        jobs.removeAll { it["parentId"] == s["jobId"] && !isDone(it) }
        if (remove) series.remove(s)
    }

    /** The series job as an entry of the planned recordings, showing its next episode. */
    fun seriesJson(s: Obj): Obj {
        val next = jobs.filter { it["parentId"] == s["jobId"] && !isDone(it) }.minByOrNull { start(it) }
        return linkedMapOf("jobId" to s["jobId"], "parentId" to -1, "chName" to s["chName"], "schedule" to "series", "name" to s["name"],
            "series" to s["series"], "id" to next?.get("ev")?.obj()?.get("id"), "start" to (next?.let { start(it) } ?: now()),
            "dur" to (next?.get("ev")?.obj()?.get("dur") ?: 0))
    }

    fun mapping() = jobs.map { it["chName"] }.plus(series.map { it["chName"] }).distinct().map { ch ->
        val own = jobs.filter { it["chName"] == ch }
        linkedMapOf("chName" to ch,
            "eventIds" to own.filter { j -> series.none { it["jobId"] == j["parentId"] } }.associate { it["ev"].obj()["id"] to it["jobId"] },
            "seriesIdsMapping" to series.filter { it["chName"] == ch }.associate { s ->
                s["seriesId"].toString() to mapOf("active" to s["active"],
                    "eventIds" to own.filter { it["parentId"] == s["jobId"] }.associate { it["ev"].obj()["id"] to it["jobId"] })
            },
            "timestamp" to now())
    }
}
