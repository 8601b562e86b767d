/*
 * Stand-in for the app's backend server: the in-memory state, loaded from the seed
 * catalogue at start, and the JSON shapes the app's model classes parse (Food, Episode, qul,
 * Triller, Actor, Ganer/Tag, Story, StoryDetails, Slide, Comment, user objects).
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class User(
    val id: Int, var username: String, var email: String, var mobile: String, var password: String?,
    var isPublic: Boolean, var expireAt: Long, val createdAt: Long
) {
    var token: String? = null
    var image: String? = null // path under /media/
    var fbToken = "no_fc_token"
    var device = ""
}

class Notif(val id: Int, val userId: Int, val type: String, val title: String, val content: String,
            val fromUser: Int?, val movieId: Int?, val at: Long) { var read = false }

class Comment(val id: Int, val movieId: Int, val userId: Int, val text: String, val spoiler: Boolean, val at: Long) {
    val likes = HashSet<Int>()
}

class Order(val id: Int, val userId: Int, val planId: Int, val price: Long, val code: String?, val gateway: String, val at: Long) {
    var paid = false
    var callback = ""
}

class ChatMes(val userId: Int, val type: String, val mes: String, val at: Long)

/** Digits in any script (e.g. Persian) become ASCII; e-mails are lower-cased. */
fun normId(s: String): String {
    val t = s.trim().map { if (Character.isDigit(it)) '0' + Character.getNumericValue(it) else it }.joinToString("")
    return if (t.contains('@')) t.lowercase() else t
}

private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
fun iso(ms: Long): String = ISO.format(Instant.ofEpochMilli(ms))
private val TEHRAN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneId.of("Asia/Tehran"))
/** Local time of the app's region, no zone mark: the form the older notification list reads. */
fun tehranTime(ms: Long): String = TEHRAN.format(Instant.ofEpochMilli(ms))

class Store(val seedDir: File) {
    val started = System.currentTimeMillis()
    val random = SecureRandom()
    private val seed = JSONObject(File(seedDir, "catalogue.json").readText())

    val genres = objs("genres")
    val countries = objs("countries")
    val actors = objs("actors")
    val titles = objs("titles")
    val stories = objs("stories")
    val slides = objs("slides")
    val plans = objs("plans")
    val gateways = objs("gateways")
    val offers = objs("offer_codes")

    val users = ArrayList<User>()
    val retired = HashSet<String>()
    val codes = HashMap<String, String>() // identifier -> live one-time code
    val firstSteps = HashMap<String, Pair<String?, String?>>() // identifier -> fb_token and device of its code request
    val outbox = ArrayList<Sent>()
    val favs = HashMap<Int, MutableList<Int>>() // user -> movie ids, oldest first
    val follows = LinkedHashSet<Pair<Int, Int>>() // follower -> followed
    val bells = HashSet<Pair<Int, Int>>() // follower -> followed, bell on
    val notifs = ArrayList<Notif>()
    val comments = ArrayList<Comment>()
    val orders = ArrayList<Order>()
    val chats = ArrayList<ChatMes>()
    val reports = ArrayList<JSONObject>()
    val asks = ArrayList<JSONObject>()
    val uploads = HashMap<String, ByteArray>()
    private var lastId = 1000

    init {
        val day = 86_400_000L
        for (u in objs("users")) {
            val days = u.optInt("expire_days", 0)
            val user = User(u.getInt("id"), u.optString("username"), u.optString("email"), u.optString("mobile"),
                if (u.isNull("password")) null else u.optString("password"), u.optBoolean("is_public"),
                if (days > 0) started + days * day else 0L, started - 30 * day)
            users.add(user)
            favs[user.id] = ints(u.optJSONArray("favourites")).toMutableList()
            for (f in ints(u.optJSONArray("follows"))) follows.add(user.id to f)
        }
        for (c in objs("comments")) {
            val cm = Comment(c.getInt("id"), c.getInt("movie"), c.getInt("user"), c.getString("text"),
                c.optBoolean("spoiler"), started - c.optLong("minutes_ago") * 60_000L)
            cm.likes.addAll(ints(c.optJSONArray("likes")))
            comments.add(cm)
        }
    }

    private fun objs(key: String): List<JSONObject> {
        val a = seed.optJSONArray(key) ?: JSONArray()
        return (0 until a.length()).map { a.getJSONObject(it) }
    }

    fun newId(): Int = ++lastId
    fun code5(): String = (10000 + random.nextInt(90000)).toString()
    fun newToken(): String = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
    fun ago(o: JSONObject): Long = started - o.optLong("days_ago") * 86_400_000L

    fun mediaFile(rel: String): File? {
        val base = File(seedDir, "media").canonicalFile
        val f = File(base, rel).canonicalFile
        return if (f.isFile && f.path.startsWith(base.path + File.separator)) f else null
    }

    fun send(to: String, channel: String, text: String, code: String?) {
        outbox.add(Sent(to, channel, text, code))
        println("stub outbox [$channel to $to]: $text")
    }

    fun user(id: Int): User? = users.firstOrNull { it.id == id }
    fun byIdentifier(id: String): User? =
        if (id.contains('@')) users.firstOrNull { it.email.equals(id, true) } else users.firstOrNull { it.mobile == id && id.isNotEmpty() }
    fun title(id: Int): JSONObject? = titles.firstOrNull { it.getInt("id") == id }

    /** Issues a new token for the user; the one it replaces is answered "Authorization 💩" from now on. */
    fun login(u: User, device: String?): User {
        u.token?.let { retired.add(it) }
        u.token = newToken()
        if (!device.isNullOrEmpty()) u.device = device
        return u
    }

    fun favCount(movieId: Int): Int = favs.values.count { movieId in it }

    fun notify(userId: Int, type: String, title: String, content: String, from: Int?, movie: Int?) {
        notifs.add(Notif(newId(), userId, type, title, content, from, movie, System.currentTimeMillis()))
    }

    fun markPaid(orderId: Int): Boolean {
        val o = orders.firstOrNull { it.id == orderId } ?: return false
        if (o.paid) return false
        val u = user(o.userId) ?: return false
        val days = plans.firstOrNull { it.getInt("id") == o.planId }?.optInt("days", 30) ?: 30
        o.paid = true
        u.expireAt = maxOf(u.expireAt, System.currentTimeMillis()) + days * 86_400_000L
        notify(u.id, "other", "پرداخت موفق", "اشتراک شما تمدید شد", null, null)
        return true
    }

    // ---- JSON shapes ----------------------------------------------------------------------

    fun ganer(g: JSONObject, r: Req): JSONObject = JSONObject().put("id", g.getInt("id")).put("id_f", g.optInt("id_f"))
        .put("title", g.getString("title")).put("image", g.optString("image"))
        .put("full_address_image", r.media(g.optString("image"))).put("image_f", r.media(g.optString("image")))

    fun country(c: JSONObject): JSONObject = JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))

    fun actor(a: JSONObject, r: Req): JSONObject = JSONObject().put("id", a.getInt("id")).put("id_f", a.optInt("id_f"))
        .put("bio", a.optString("bio")).put("name", a.optString("name")).put("birthday", a.optString("birthday"))
        .put("born", a.optString("born")).put("image", a.optString("image")).put("image_f", r.media(a.optString("image")))
        .put("full_address_image", r.media(a.optString("image"))).put("show_home", a.optBoolean("show_home"))

    fun trailer(t: JSONObject, r: Req): JSONObject = JSONObject().put("id", t.getInt("id")).put("title", t.optString("title"))
        .put("content", r.media(t.optString("image"))).put("image", t.optString("image")).put("video", t.optString("video"))
        .put("full_address_video", r.media(t.optString("video"))).put("url_f", r.media(t.optString("video")))

    fun sources(list: JSONArray?, idF: Int, r: Req): JSONArray = arr(objsOf(list).map { s ->
        JSONObject().put("id", s.getInt("id")).put("id_f", idF).put("quality", s.optString("quality"))
            .put("type", s.optString("type")).put("url_f", r.media(s.optString("file")))
    })

    fun episode(e: JSONObject, t: JSONObject, r: Req): JSONObject = JSONObject().put("id", e.getInt("id"))
        .put("id_f", e.getInt("id_f")).put("title", e.optString("title")).put("description", e.optString("description"))
        .put("downloadas", t.optDouble("downloadas", 1.0)).put("playas", t.optDouble("playas", 1.0))
        .put("sources", sources(e.optJSONArray("sources"), e.getInt("id_f"), r))

    /** The Food object (Food.kt); the same full shape everywhere, since lists hand it to the details screen. */
    fun food(t: JSONObject, r: Req, viewer: User?): JSONObject {
        val id = t.getInt("id")
        val idF = t.getInt("id_f")
        val seasons = arr(objsOf(t.optJSONArray("seasons")).map { s ->
            JSONObject().put("id", s.getInt("id")).put("title", s.optString("title"))
                .put("episodes", arr(objsOf(s.optJSONArray("episodes")).map { episode(it, t, r) }))
        })
        return JSONObject().put("id", id).put("id_f", idF).put("count_list", favCount(id)).put("type", t.getString("type"))
            .put("title", t.getString("title")).put("description", t.optString("description")).put("imdb", t.optDouble("imdb", 0.0))
            .put("year", t.optInt("year")).put("comment", t.optBoolean("comment")).put("persian", t.optBoolean("persian"))
            .put("rating", t.optDouble("rating", 0.0)).put("duration", t.optString("duration"))
            .put("downloadas", t.optDouble("downloadas", 1.0)).put("playas", t.optDouble("playas", 1.0))
            .put("classification", t.optString("classification")).put("fixed", false).put("removed", false)
            .put("image", t.optString("image")).put("image_full_addres", r.media(t.optString("image"))).put("image_f", r.media(t.optString("image")))
            .put("cover", t.optString("cover")).put("cover_full_addres", r.media(t.optString("cover"))).put("cover_f", r.media(t.optString("cover")))
            .put("genres", arr(ints(t.optJSONArray("genres")).mapNotNull { g -> genres.firstOrNull { it.getInt("id") == g }?.let { ganer(it, r) } }))
            .put("countries", arr(ints(t.optJSONArray("countries")).mapNotNull { c -> countries.firstOrNull { it.getInt("id") == c }?.let { country(it) } }))
            .put("actors", arr(ints(t.optJSONArray("actors")).mapNotNull { a -> actors.firstOrNull { it.getInt("id") == a }?.let { actor(it, r) } }))
            .put("trailer", arr(objsOf(t.optJSONArray("trailers")).map { trailer(it, r) }))
            .put("sources", sources(t.optJSONArray("sources"), idF, r)).put("seasons", seasons)
            .put("is_favourite", viewer != null && favs[viewer.id]?.contains(id) == true)
    }

    fun story(s: JSONObject, r: Req): JSONObject = JSONObject().put("id", s.getInt("id")).put("title", s.optString("title"))
        .put("content", s.optString("content")).put("image", s.optString("image"))
        .put("full_address_imgage", r.media(s.optString("image"))).put("created_at", iso(ago(s))).put("time_update", iso(ago(s)))

    /** StoryDetails.kt: all 14 keys present. */
    fun storyItem(s: JSONObject, i: JSONObject, r: Req, viewer: User?): JSONObject = JSONObject().put("id", i.getInt("id"))
        .put("title", i.optString("title")).put("content", i.optString("content")).put("image", i.optString("image"))
        .put("video", i.optString("video")).put("full_address_imgage", r.media(i.optString("image")))
        .put("full_address_video", r.media(i.optString("video"))).put("Dislike_count", "0")
        .put("like_count", favCount(ints(i.optJSONArray("movies")).firstOrNull() ?: 0).toString())
        .put("type", i.optString("type")).put("link", i.optString("link")).put("created_at", iso(ago(s)))
        .put("movie", arr(ints(i.optJSONArray("movies")).mapNotNull { title(it)?.let { t -> food(t, r, viewer) } }))
        .put("trailer", arr(ints(i.optJSONArray("trailers")).mapNotNull { tid ->
            titles.flatMap { objsOf(it.optJSONArray("trailers")) }.firstOrNull { it.getInt("id") == tid }?.let { trailer(it, r) }
        }))

    fun slide(s: JSONObject, r: Req): JSONObject = JSONObject().put("id", s.getInt("id")).put("title", s.optString("title"))
        .put("content", s.optString("content")).put("image", s.optString("image"))
        .put("full_address_image", r.media(s.optString("image"))).put("type", s.optString("type"))
        .put("created_at", iso(ago(s))).put("data", s.optString("data"))

    /** The signed-in user's own object (user_info, user_info_new, login replies). */
    fun me(u: User, r: Req): JSONObject = other(u, null, r).put("email", u.email).put("mobile", u.mobile)
        .put("expire_at", u.expireAt).put("fb_token", u.fbToken).put("is_pp_ok", u.password != null)
        .put("token", u.token ?: "")

    /** Another user as seen by viewer (Get_info_other, follow lists, notifications). */
    fun other(u: User, viewer: User?, r: Req): JSONObject = JSONObject().put("id", u.id).put("username", u.username)
        .put("image", u.image ?: JSONObject.NULL).put("image_full_addres", r.media(u.image)).put("image_f", r.media(u.image))
        .put("fave_count", favs[u.id]?.size ?: 0).put("followers_count", follows.count { it.second == u.id })
        .put("following_count", follows.count { it.first == u.id }).put("is_public", u.isPublic)
        .put("is_following", viewer != null && (viewer.id to u.id) in follows)
        .put("is_notificate", viewer != null && (viewer.id to u.id) in bells)
        .put("created_at", iso(u.createdAt)).put("device", u.device)

    fun comment(c: Comment, viewer: User?, r: Req): JSONObject {
        val u = user(c.userId)
        return JSONObject().put("id", c.id).put("id_user", c.userId).put("movie_id", c.movieId)
            .put("username", u?.username ?: JSONObject.NULL).put("image_full_addres", r.media(u?.image))
            .put("comment", c.text).put("created_at", iso(c.at)).put("is_spoiler", c.spoiler)
            .put("is_liked", viewer != null && viewer.id in c.likes).put("likes_count", c.likes.size)
    }

    fun notif(n: Notif, r: Req): JSONObject {
        val from = n.fromUser?.let { user(it) }
        val movie = n.movieId?.let { title(it) }
        return JSONObject().put("id", n.id).put("type", n.type).put("title", n.title).put("content", n.content)
            .put("created_at", iso(n.at)).put("is_read", n.read)
            .put("user", from?.let { JSONObject().put("id", it.id).put("username", it.username).put("image_full_addres", r.media(it.image)).put("image", it.image ?: JSONObject.NULL) } ?: JSONObject.NULL)
            .put("movie", movie?.let { JSONObject().put("id", it.getInt("id")).put("title", it.getString("title")).put("type", it.getString("type")).put("image_full_addres", r.media(it.optString("image"))).put("image", it.optString("image")) } ?: JSONObject.NULL)
    }
}

fun ints(a: JSONArray?): List<Int> = if (a == null) emptyList() else (0 until a.length()).map { a.getInt(it) }
fun objsOf(a: JSONArray?): List<JSONObject> = if (a == null) emptyList() else (0 until a.length()).map { a.getJSONObject(it) }
