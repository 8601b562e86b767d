/*
 * Keeps the downloads list in step with Ketch's downloads and turns each row's buttons into Ketch
 * calls or local file work. The list is collected only while the view is at least STARTED, and
 * each emission replaces the adapter's list and toggles the empty view. Play, share and subtitle
 * actions rebuild everything they need from the download's path, fileName and tag, so nothing else
 * is stored. Subtitle fetching runs on OkHttp's threads and reports back through runOnMain.
 */
package com.selrilor.sands

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ketch.DownloadModel
import com.ketch.Ketch
import com.selrilor.sands.models.subtitle
import com.selrilor.sands.player.PlayerVLC
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * The downloads tab of BASE, also opened by SplashScreen when the server can't be reached: the
 * downloads the app started with Ketch (DetailsView), one FilesAdapter row each. It needs no
 * server, except for fetching subtitles. A download's tag is "<title>@@@@@<id, id_f and food>";
 * the subtitles fetched for it are kept beside the file in "<fileName>_subs".
 */
class DownloadFragment : Fragment(R.layout.fragment_download), FilesAdapter.FileClickListener {
    private lateinit var ketch: Ketch
    private lateinit var filesAdapter: FilesAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ketch = Ketch.builder().build(requireContext())
        filesAdapter = FilesAdapter(this)
        val rec = view.findViewById<RecyclerView>(R.id.rec)
        rec.layoutManager = LinearLayoutManager(requireContext())
        rec.adapter = filesAdapter
        val view_empty = view.findViewById<View>(R.id.view_empty)
        // Bound to the view's lifecycle, so collection stops when the view stops, restarts when it
        // starts again, and ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ketch.observeDownloads().collect { list ->
                    filesAdapter.submitList(list)
                    view_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * E.g. fileName "5_2.mp4" gives the folder "5_2.mp4_subs" next to the file.
     */
    private fun subtitleDir(item: DownloadModel) = File(item.path, item.fileName + "_subs")

    override fun onPauseClick(downloadItem: DownloadModel) = ketch.pause(downloadItem.id)

    override fun onResumeClick(downloadItem: DownloadModel) = ketch.resume(downloadItem.id)

    override fun onRetryClick(downloadItem: DownloadModel) = ketch.retry(downloadItem.id)

    override fun onCancelClick(downloadItem: DownloadModel) = ketch.cancel(downloadItem.id)

    override fun onDeleteClick(downloadItem: DownloadModel) {
        // The subtitle folder is removed first, then the download's Ketch entry is cleared.
        subtitleDir(downloadItem).deleteRecursively()
        ketch.clearDb(downloadItem.id, true)
    }

    /** item_file keeps this button hidden: every row is already a download. */
    override fun onDownloadClick(downloadItem: DownloadModel) {}

    /**
     * A tap on the row itself does nothing; playing goes through onPlayClick.
     */
    override fun onFileClick(downloadItem: DownloadModel) {}

    /** PlayerVLC reads the file, its title and the saved subtitles from Movie_data. */
    override fun onPlayClick(downloadItem: DownloadModel) {
        val subtitles = JSONArray()
        // Sorting by path gives a stable order, e.g. "3.srt" before "7.vtt"; with no folder
        // listFiles returns null and the array stays empty.
        subtitleDir(downloadItem).listFiles()?.sorted()?.forEach { subtitles.put(JSONObject().put("url", it.path)) }
        Movie_data.type = "downloaded"
        Movie_data.path_url = File(downloadItem.path, downloadItem.fileName).path
        // The title is the tag's text before the first "@@@@@"; a tag without it gives the whole
        // tag.
        Movie_data.title_download = downloadItem.tag.split("@@@@@")[0]
        Movie_data.subtitle_paths = subtitles
        startActivity(Intent(requireContext(), PlayerVLC::class.java))
    }

    /** Fetches the title's subtitle list by its id_f, as the players do, and saves each file. */
    override fun onSubtitleClick(downloadItem: DownloadModel) {
        // The application context is taken up front so the toasts in the later callbacks don't
        // need the fragment to still be attached.
        val context = requireContext().applicationContext
        val failed = { runOnMain { Toast.makeText(context, "دریافت زیرنویس ممکن نشد", Toast.LENGTH_SHORT).show() } }
        val request = try {
            val extra = JSONObject(downloadItem.tag.substringAfter("@@@@@"))
            // Series use subtitles2, every other type subtitles; e.g. id_f 9 gives base + "9/" +
            // SECURE_KEY + "/".
            val base = if (extra.getJSONObject("food").tryGetString("type") == "serie") URLs.subtitles2 else URLs.subtitles
            Request.Builder().url(base + extra.getInt("id_f") + "/" + URLs.SECURE_KEY + "/").get()
                .addHeader("Accept", "application/json").build()
        } catch (e: Exception) {
            // No id_f in the tag, or no server address yet (offline start).
            return failed()
        }
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                failed()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body parses "" and throws, which ends in the failure toast.
                    val list = JSONArray(response.body?.string() ?: "")
                    val dir = subtitleDir(downloadItem)
                    dir.mkdirs()
                    for (i in 0 until list.length()) {
                        val sub = subtitle(list.getJSONObject(i))
                        // Each file is fetched synchronously on the callback thread, one after
                        // another; a failure stops the loop and shows the failure toast, but files
                        // already written stay.
                        client.newCall(Request.Builder().url(sub.url).build()).execute().use {
                            if (!it.isSuccessful) throw IOException("HTTP " + it.code)
                            // The name is the subtitle id plus the URL's extension, "vtt" when the
                            // URL has no dot; e.g. id 4 and ".../a.srt" give "4.srt".
                            File(dir, "${sub.id}." + sub.url.substringAfterLast('.', "vtt")).writeBytes(it.body!!.bytes())
                        }
                    }
                    runOnMain { Toast.makeText(context, "${list.length()} زیرنویس ذخیره شد", Toast.LENGTH_SHORT).show() }
                } catch (e: Exception) {
                    failed()
                }
            }
        })
    }

    /** Shares the finished file through the app's FileProvider (R.xml.file_paths). */
    override fun onShareClick(downloadItem: DownloadModel) {
        val context = requireContext()
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider",
            File(downloadItem.path, downloadItem.fileName))
        val send = Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser is titled with the download's title from its tag.
        startActivity(Intent.createChooser(send, downloadItem.tag.split("@@@@@")[0]))
    }

    private fun runOnMain(block: () -> Unit) {
        // Posts the block to the main looper, since OkHttp calls back on its own threads and
        // toasts need the UI thread.
        android.os.Handler(android.os.Looper.getMainLooper()).post(block)
    }
}
