/*
 * Stand-in for the app's backend server. It is not the real backend: it answers the
 * requests the app makes (see URLs.kt init_url) from a small seed catalogue (stubs/server/seed)
 * and per-user state held in memory. Nothing is canned: each reply is computed from the request
 * and the stored state. One-time codes and passwords are not sent anywhere: they go to `outbox`
 * (and are printed), the stand-in for the SMS / e-mail sender. Payments are never settled here:
 * an order stays unpaid until a test calls markOrderPaid.
 *
 * Use from a test (in-process, state in memory):
 *   val server = StubServer()              // seed from stubs/server/seed under the working dir (or a parent),
 *                                          // or StubServer(File("path/to/seed")); secureKey defaults to env SECURE_KEY or DEFAULT_SECURE_KEY
 *   val port = server.start()              // start(0) picks a free port; returns the actual port
 *   server.root                            // "http://127.0.0.1:<port>": the server root the app POSTs /splash/ to
 *   server.outbox                          // List<Sent(to, channel "sms"|"email", text, code)>, oldest first
 *   server.lastCode("user@example.com")    // last one-time code sent to that e-mail / mobile, or null
 *   server.latestOrderId()                 // id of the newest order (buy_plan / payment_PayStar), or null
 *   server.markOrderPaid(orderId)          // marks it paid and extends the buyer's expire_at; false if unknown / already paid
 *   server.overrides["get_home_dinamic"] = { ex -> sendCut(ex, "{}") }   // a test's own faulty reply for a path (no slashes); clear it after
 *   server.stop()
 * Run: main class stubs.server.StubServerKt, args[0] = port (else env PORT, else 8080); binds 127.0.0.1.
 *
 * Request fields of the endpoints that DetailsView, FollowListView and the helpers call:
 *   get_details, movies_Story, list_comment: id (movie id; also movie_id)
 *   list_comment_paging: id, page (0-based, 20 a page)      insert_comment: id, comment, is_spoiler ("true"/"1")
 *   like_comment, delete_comment: comment_id (or id)        report_problem: id and/or comment_id, content (or text)
 *   add_to_favourite: id, type "add"|"remove" (absent = toggle)
 *   has_unread_notification: GET or POST, reply {status, ok, has_unread, count}
 *   get_follow_list: type "followers"|"following", user_id (absent/0 = me), page (0-based)
 *   search_public_users: search (or query / username)
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Value of the app's URLs.SECURE_KEY assumed when neither the constructor nor env SECURE_KEY gives one. */
const val DEFAULT_SECURE_KEY = "sands_key"

/** One message handed to the stand-in SMS / e-mail sender. */
data class Sent(val to: String, val channel: String, val text: String, val code: String?)

class StubServer(
    seedDir: File = findSeedDir(),
    val secureKey: String = System.getenv("SECURE_KEY") ?: DEFAULT_SECURE_KEY
) {
    internal val store = Store(seedDir)
    private val api = Api(store, this)
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    var port = 0
        private set
    val root: String get() = "http://127.0.0.1:$port"
    val outbox: List<Sent> get() = synchronized(store) { store.outbox.toList() }

    fun lastCode(to: String): String? = synchronized(store) {
        val key = normId(to)
        store.outbox.lastOrNull { it.code != null && it.to.equals(key, ignoreCase = true) }?.code
    }

    fun latestOrderId(): Int? = synchronized(store) { store.orders.lastOrNull()?.id }

    fun markOrderPaid(orderId: Int): Boolean = synchronized(store) { store.markPaid(orderId) }

    /** A test's own replies, by path without slashes: a lost connection or a reply that lacks a field. */
    val overrides = java.util.concurrent.ConcurrentHashMap<String, (HttpExchange) -> Unit>()

    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val executor = Executors.newFixedThreadPool(4)
        server.executor = executor
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        http = server
        pool = executor
        this.port = server.address.port
        return this.port
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val req = Req(ex, root)
            val path = ex.requestURI.path
            val override = overrides[path.trim('/')]
            when {
                override != null -> override(ex)
                path.startsWith("/media/") -> serveMedia(ex, req, path.removePrefix("/media/"))
                path.startsWith("/pay/") -> api.payPage(req, path.removePrefix("/pay/").trim('/'))
                path.startsWith("/subtitles/") -> api.subtitles(req, path.removePrefix("/subtitles/").trim('/'))
                else -> sendJson(ex, 200, api.call(path.trim('/'), req))
            }
        } catch (e: NotFound) {
            sendJson(ex, 404, JSONObject().put("status", false).put("message", "not found"))
        } catch (e: Exception) {
            System.err.println("stub server: ${ex.requestURI}: $e")
            sendJson(ex, 500, JSONObject().put("status", false).put("message", e.toString()))
        } finally {
            try { ex.close() } catch (e: java.io.IOException) { }
        }
    }

    private fun serveMedia(ex: HttpExchange, req: Req, rel: String) {
        val bytes = synchronized(store) { store.uploads[rel] } ?: store.mediaFile(rel)?.readBytes() ?: throw NotFound()
        sendBytes(ex, req.method, bytes, contentType(rel), ex.requestHeaders.getFirst("Range"))
    }
}

/** Missing path or file: answered with HTTP 404. */
class NotFound : Exception()

/** A logical error: answered with HTTP 200 and {"status": false, "message": msg}. */
class Fail(val msg: String) : Exception(msg)

/** The parsed request: query, form, JSON or multipart fields merged into params. */
class Req(val ex: HttpExchange, fallbackRoot: String) {
    val method: String = ex.requestMethod.uppercase()
    val root: String = ex.requestHeaders.getFirst("Host")?.let { "http://$it" } ?: fallbackRoot
    val token: String = (ex.requestHeaders.getFirst("Authorization") ?: "").trim().removePrefix("Bearer ").trim()
    val params = HashMap<String, String>()
    var json: JSONObject? = null
    val files = HashMap<String, ByteArray>()

    init {
        ex.requestURI.rawQuery?.let { parseForm(it) }
        val body = ex.requestBody.readBytes()
        val type = (ex.requestHeaders.getFirst("Content-Type") ?: "").lowercase()
        val text = String(body, Charsets.UTF_8)
        when {
            type.startsWith("multipart/") -> parseMultipart(body, type)
            type.contains("json") || text.trimStart().startsWith("{") -> if (text.isNotBlank()) {
                val parsed = JSONObject(text)
                json = parsed
                val keys = parsed.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    if (!parsed.isNull(k)) params[k] = parsed.get(k).toString()
                }
            }
            text.isNotEmpty() -> parseForm(text)
        }
    }

    private fun parseForm(s: String) {
        for (pair in s.split('&')) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            params[k] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, type: String) {
        val boundary = type.substringAfter("boundary=", "").trim('"', ' ')
        if (boundary.isEmpty()) return
        val sep = "--$boundary".toByteArray()
        var pos = indexOf(body, sep, 0)
        while (pos >= 0) {
            val start = pos + sep.size + 2 // skip the boundary and its CRLF
            val next = indexOf(body, sep, start)
            if (next < 0 || start >= body.size) break
            val part = body.copyOfRange(start, maxOf(start, next - 2)) // drop the CRLF before the boundary
            val headEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            if (headEnd >= 0) {
                val head = String(part, 0, headEnd, Charsets.UTF_8)
                val data = part.copyOfRange(headEnd + 4, part.size)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                if (head.contains("filename=")) files[name] = data else params[name] = String(data, Charsets.UTF_8)
            }
            pos = next
        }
    }

    fun s(vararg names: String): String? = names.firstNotNullOfOrNull { params[it] }
    fun str(vararg names: String): String = s(*names) ?: ""
    fun int(vararg names: String, def: Int = 0): Int = s(*names)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: def
    fun bool(vararg names: String): Boolean = s(*names)?.trim()?.lowercase() in setOf("true", "1", "yes", "on")

    /** Full URL of a media file (path relative to seed/media or an upload), or JSON null. */
    fun media(rel: String?): Any = if (rel.isNullOrEmpty()) JSONObject.NULL else "$root/media/$rel"
}

private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..hay.size - needle.size) {
        for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

fun sendJson(ex: HttpExchange, code: Int, body: Any) {
    val bytes = body.toString().toByteArray(Charsets.UTF_8)
    ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    ex.sendResponseHeaders(code, bytes.size.toLong())
    ex.responseBody.use { it.write(bytes) }
}

/** Sends the headers of [body] but half of its bytes, then the connection closes: the body read fails. */
fun sendCut(ex: HttpExchange, body: Any) {
    val bytes = body.toString().toByteArray(Charsets.UTF_8)
    ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
    ex.sendResponseHeaders(200, bytes.size.toLong())
    ex.responseBody.write(bytes, 0, bytes.size / 2)
    ex.responseBody.flush()
}

/** Sends bytes, answering a single "bytes=" range with 206 (or 416 when it lies outside). */
fun sendBytes(ex: HttpExchange, method: String, bytes: ByteArray, type: String, range: String?) {
    val h = ex.responseHeaders
    h.set("Content-Type", type)
    h.set("Accept-Ranges", "bytes")
    var from = 0
    var to = bytes.size - 1
    var code = 200
    val m = range?.let { Regex("bytes=(\\d*)-(\\d*)").find(it.trim()) }
    if (m != null && (m.groupValues[1].isNotEmpty() || m.groupValues[2].isNotEmpty())) {
        val a = m.groupValues[1].toLongOrNull()
        val b = m.groupValues[2].toLongOrNull()
        if (a == null) from = maxOf(0L, bytes.size - b!!).toInt()
        else { from = minOf(a, Int.MAX_VALUE.toLong()).toInt(); if (b != null) to = minOf(b, to.toLong()).toInt() }
        if (from >= bytes.size || from > to) {
            h.set("Content-Range", "bytes */${bytes.size}")
            ex.sendResponseHeaders(416, -1)
            return
        }
        code = 206
        h.set("Content-Range", "bytes $from-$to/${bytes.size}")
    }
    val len = (to - from + 1).toLong()
    if (method == "HEAD") {
        h.set("Content-Length", len.toString())
        ex.sendResponseHeaders(code, -1)
        return
    }
    ex.sendResponseHeaders(code, len)
    ex.responseBody.use { it.write(bytes, from, len.toInt()) }
}

fun contentType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "mp4" -> "video/mp4"
    "mkv" -> "video/x-matroska"
    "wav" -> "audio/wav"
    "vtt" -> "text/vtt; charset=utf-8"
    "json" -> "application/json; charset=utf-8"
    else -> "application/octet-stream"
}

/** stubs/server/seed under the working directory or one of its parents; env STUB_SEED wins. */
fun findSeedDir(): File {
    System.getenv("STUB_SEED")?.let { return File(it) }
    var dir: File? = File("").absoluteFile
    while (dir != null) {
        val f = File(dir, "stubs/server/seed")
        if (File(f, "catalogue.json").isFile) return f
        dir = dir.parentFile
    }
    return File("stubs/server/seed")
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getenv("PORT")?.toIntOrNull() ?: 8080
    val server = StubServer()
    server.start(port)
    println("stub server: ${server.root} (seed ${findSeedDir().path}, SECURE_KEY ${server.secureKey})")
}

/** Shared JSON helpers. */
fun ok(): JSONObject = JSONObject().put("status", true)
fun arr(items: Iterable<Any>): JSONArray = JSONArray().also { a -> items.forEach { a.put(it) } }
