// Stand-in for the Ketch download library (com.ketch.Ketch): real HTTP downloads with OkHttp on a background
// pool, resumed with a Range request; records kept as plain JSON in filesDir/ketch_downloads.json and
// reloaded by build(context), which restarts the downloads that were running when the process ended.
package com.ketch

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Ketch private constructor(private val store: Store) {

    /**
     * Only build(context) is offered, whereas the library's builder also takes download and
     * notification settings. This stub shows no download notifications.
     */
    class Builder internal constructor() {
        fun build(context: Context): Ketch {
            val file = File(context.filesDir, "ketch_downloads.json")
            return Ketch(synchronized(stores) { stores.getOrPut(file.absolutePath) { Store(file) } })
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()

        // One store per records file, shared by every Ketch built on it, as the library's one database is.
        private val stores = HashMap<String, Store>()
    }

    /** Starts (or starts again from nothing) the download of [url] to path/fileName; returns its id. */
    fun download(
        url: String, path: String, fileName: String = url.substringAfterLast('/').substringBefore('?'),
        tag: String = "", metaData: String = "", headers: HashMap<String, String> = hashMapOf(),
        supportPauseResume: Boolean = true
    ): Int = store.add(url, path, fileName, tag, metaData, headers, supportPauseResume)

    fun observeDownloads(): Flow<List<DownloadModel>> = store.state

    fun pause(id: Int) = store.stop(id, Status.PAUSED)
    fun cancel(id: Int) = store.stop(id, Status.CANCELLED)
    fun resume(id: Int) = store.restart(id, setOf(Status.PAUSED))
    fun retry(id: Int) = store.restart(id, setOf(Status.PAUSED, Status.FAILED, Status.CANCELLED))
    fun clearDb(id: Int, deleteFile: Boolean = true) = store.remove(id, deleteFile)

    private class Store(private val file: File) {
        val state = MutableStateFlow<List<DownloadModel>>(emptyList())
        private val records = LinkedHashMap<Int, DownloadModel>()
        private val noRange = HashSet<Int>()
        private val running = HashMap<Int, Call?>()   // id -> call in flight (null until it is made)
        private val stopAs = HashMap<Int, Status>()    // why a running download must stop; DEFAULT = removed
        private val pool = Executors.newFixedThreadPool(3) { r -> Thread(r, "ketch").apply { isDaemon = true } }
        private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build()
        private var savedAt = 0L

        init {
            load()
            records.values.filter { it.status in ACTIVE }.forEach { start(it.id) }
        }

        @Synchronized
        fun add(url: String, path: String, name: String, tag: String, meta: String,
                headers: HashMap<String, String>, pauseResume: Boolean): Int {
            val id = (url + path + name).hashCode()
            if (id in running) return id
            File(path, name).delete()
            val now = System.currentTimeMillis()
            records[id] = DownloadModel(url, path, name, tag, id, HashMap(headers), now, Status.QUEUED, 0, 0, 0f,
                now, "", meta, "")
            if (pauseResume) noRange.remove(id) else noRange.add(id)
            start(id)
            return id
        }

        @Synchronized
        fun stop(id: Int, reason: Status) {
            if (id in running) {
                stopAs[id] = reason
                running[id]?.cancel()
            } else if (records[id]?.status != Status.SUCCESS) {
                if (reason == Status.CANCELLED) records[id]?.let { File(it.path, it.fileName).delete() }
                set(id, reason, if (reason == Status.CANCELLED) 0 else null, 0f)
            }
        }

        @Synchronized
        fun restart(id: Int, from: Set<Status>) {
            if (id !in running && records[id]?.status in from) start(id)
        }

        @Synchronized
        fun remove(id: Int, deleteFile: Boolean) {
            val rec = records.remove(id) ?: return
            if (id in running) { stopAs[id] = Status.DEFAULT; running[id]?.cancel() }
            if (deleteFile) File(rec.path, rec.fileName).delete()
            publish(true)
        }

        private fun start(id: Int) {
            set(id, Status.QUEUED, speed = 0f)
            running[id] = null
            pool.execute { run(id) }
        }

        private fun run(id: Int) {
            val rec = synchronized(this) { records[id] } ?: return finish(id, null)
            val out = File(rec.path, rec.fileName)
            try {
                out.parentFile?.mkdirs()
                var have = if (id in noRange || !out.exists()) 0L else out.length()
                val request = Request.Builder().url(rec.url).apply {
                    rec.headers.forEach { (k, v) -> header(k, v) }
                    if (have > 0) header("Range", "bytes=$have-")
                }.build()
                val call = client.newCall(request)
                synchronized(this) {
                    running[id] = call
                    if (id in stopAs) call.cancel()
                }
                call.execute().use { response ->
                    // 416 on a resume: the file is already whole.
                    if (response.code == 416 && have > 0) return finish(id, null, have)
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    if (response.code != 206) have = 0
                    val body = response.body ?: throw IOException("no body")
                    val total = if (body.contentLength() >= 0) have + body.contentLength() else -1L
                    val eTag = response.header("ETag") ?: ""
                    synchronized(this) { records[id]?.let { records[id] = it.copy(total = total, eTag = eTag) } }
                    set(id, Status.STARTED)
                    var done = have
                    var windowAt = System.currentTimeMillis()
                    var windowBytes = 0L
                    FileOutputStream(out, have > 0).use { sink ->
                        body.byteStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                sink.write(buffer, 0, n)
                                done += n
                                windowBytes += n
                                val now = System.currentTimeMillis()
                                if (now - windowAt >= 300) {
                                    set(id, Status.PROGRESS, percent(done, total), windowBytes.toFloat() / (now - windowAt))
                                    windowAt = now
                                    windowBytes = 0
                                }
                            }
                        }
                    }
                    finish(id, null, done)
                }
            } catch (e: Exception) {
                finish(id, e)
            }
        }

        // Ends a run: success when error is null, else the stop that was asked for, else a failure.
        @Synchronized
        private fun finish(id: Int, error: Exception?, size: Long = 0) {
            running.remove(id)
            val reason = stopAs.remove(id)
            val rec = records[id] ?: return
            when {
                reason == Status.DEFAULT -> return
                reason == Status.CANCELLED -> {
                    File(rec.path, rec.fileName).delete()
                    set(id, Status.CANCELLED, 0, 0f)
                }
                reason == Status.PAUSED -> set(id, Status.PAUSED, speed = 0f)
                error != null -> {
                    records[id] = rec.copy(failureReason = error.message ?: error.toString())
                    set(id, Status.FAILED, speed = 0f)
                }
                else -> {
                    records[id] = rec.copy(total = size)
                    set(id, Status.SUCCESS, 100, 0f)
                }
            }
        }

        @Synchronized
        private fun set(id: Int, status: Status, progress: Int? = null, speed: Float? = null) {
            val rec = records[id] ?: return
            records[id] = rec.copy(status = status, progress = progress ?: rec.progress,
                speedInBytePerMs = speed ?: rec.speedInBytePerMs, lastModified = System.currentTimeMillis())
            publish(status != rec.status)
        }

        private fun publish(changed: Boolean) {
            state.value = records.values.toList()
            val now = System.currentTimeMillis()
            if (changed || now - savedAt > 1000) save().also { savedAt = now }
        }

        private fun percent(done: Long, total: Long) = if (total > 0) (done * 100 / total).toInt() else 0

        private fun save() {
            val array = JSONArray()
            for (r in records.values) array.put(JSONObject().apply {
                put("url", r.url); put("path", r.path); put("fileName", r.fileName); put("tag", r.tag)
                put("id", r.id); put("headers", JSONObject(r.headers as Map<*, *>)); put("timeQueued", r.timeQueued)
                put("status", r.status.name); put("total", r.total); put("progress", r.progress)
                put("lastModified", r.lastModified); put("eTag", r.eTag); put("metaData", r.metaData)
                put("failureReason", r.failureReason); put("noRange", r.id in noRange)
            })
            try {
                val tmp = File(file.path + ".tmp")
                tmp.writeText(array.toString())
                tmp.renameTo(file)
            } catch (_: IOException) {
            }
        }

        private fun load() {
            val array = try { JSONArray(file.readText()) } catch (_: Exception) { return }
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                val h = o.getJSONObject("headers")
                val headers = HashMap<String, String>().apply { h.keys().forEach { put(it, h.getString(it)) } }
                val r = DownloadModel(o.getString("url"), o.getString("path"), o.getString("fileName"),
                    o.getString("tag"), o.getInt("id"), headers, o.getLong("timeQueued"),
                    Status.valueOf(o.getString("status")), o.getLong("total"), o.getInt("progress"), 0f,
                    o.getLong("lastModified"), o.getString("eTag"), o.getString("metaData"), o.getString("failureReason"))
                records[r.id] = r
                if (o.optBoolean("noRange")) noRange.add(r.id)
            }
            state.value = records.values.toList()
        }

        companion object {
            val ACTIVE = setOf(Status.QUEUED, Status.STARTED, Status.PROGRESS)
        }
    }
}
