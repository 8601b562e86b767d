/*
 * Shows one title and drives everything the screen offers through form POSTs: the details, paged
 * comments, likes, favourites, reports and stories. get_details and show fill the views, and show
 * also rebuilds the tags, actors, trailers, seasons and the first season's episodes. Playing or
 * downloading always passes through choose_quality first, then either choose_player, which fills
 * Movie_data, or download, which hands the file to Ketch and closes the screen. The comments list
 * is shared with CommentAdabtor, and every change to it is followed by the matching notify call at
 * the same position. food is lateinit and only show assigns it, so the handlers that read it
 * assume a show has already happened.
 */
package com.selrilor.sands

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ketch.Ketch
import com.selrilor.sands.Profile.ShowProfile
import com.selrilor.sands.player.PlayerVCC
import com.selrilor.sands.player.PlayerVLC
import com.selrilor.sands.sampledata.QulAdabtor
import com.selrilor.sands.sampledata.qul
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The title's details. Reads ModelDetails (no intent extras): with normall the list's Food shows at
 * once and is refreshed by idd; otherwise it is loaded by idd. ModelDetails.foodd always holds the
 * shown Food, which EpisodeAdaptor reads for the episode covers.
 */
class DetailsView : AppCompatActivity() {
    /**
     * get_details checks whether this is initialized to tell the first load from a later refresh.
     */
    private lateinit var food: Food
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var fav_bt: Button
    private val comments = ArrayList<Comment>()
    private lateinit var commentAdabtor: CommentAdabtor
    /**
     * Page to request next: 0 selects list_comment, any later page list_comment_paging, and it
     * advances only after a successful reply.
     */
    private var comment_page = 0
    /**
     * Cleared when a reply's has_more is false, which stops the scroll listener from asking for
     * more.
     */
    private var comment_more = true
    /**
     * Keeps a second page request from starting while one is running, since the scroll listener
     * fires on every scroll step.
     */
    private var comment_loading = false
    // The title this screen shows, kept in case another details screen changes ModelDetails meanwhile.
    private val idd = ModelDetails.idd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details_view)
        refresh = findViewById(R.id.details_refresh)
        refresh.setOnRefreshListener { get_details() }
        fav_bt = findViewById(R.id.bt3)
        fav_bt.setOnClickListener { toggle_fav() }
        findViewById<Button>(R.id.bt1).setOnClickListener {
            choose_quality(food.list_sources) { q -> choose_player("movie", q, food.id, food.id_f) }
        }
        findViewById<Button>(R.id.bt2).setOnClickListener {
            choose_quality(food.list_sources) { q -> download(q, food.id, food.id_f, food.title) }
        }
        // With no stored user the id falls back to 0 before it is handed to the adapter.
        val myUserId = cach.user?.tryGetInt("id") ?: 0
        commentAdabtor = CommentAdabtor(comments, myUserId, ::like_comment, ::comment_actions) { c ->
            data_user.user_id = c.id_user
            startActivity(Intent(this, ShowProfile::class.java))
        }
        findViewById<RecyclerView>(R.id.comment_collection).adapter = commentAdabtor
        findViewById<Button>(R.id.bt_comment).setOnClickListener { write_comment() }
        // The next comment page loads when the page is scrolled to its end.
        findViewById<NestedScrollView>(R.id.details_scroll).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, _, y, _, _ ->
                if (y + v.height >= v.getChildAt(0).height && comment_more && !comment_loading) load_comments()
            })
        val f = ModelDetails.foodd
        // A handed-over Food is shown and recorded in last_seen at once; get_details below still
        // replaces it with fresh data.
        if (ModelDetails.normall && f != null) {
            show(f)
            save_last_seen(f)
        }
        // All three requests use idd, not food, so they can start before any details have arrived.
        get_details()
        load_comments()
        load_stories()
    }

    fun get_details() {
        refresh.isRefreshing = true
        post(URLs.details, FormBody.Builder().add("id", idd.toString()).build()) { json ->
            refresh.isRefreshing = false
            val data = json?.optJSONObject("data")
            if (json != null && json.tryGetBool("status") && data != null) {
                // Read before show assigns food, so last_seen is saved here only when onCreate had
                // no Food to show, and never again on a pull-to-refresh.
                val first = !::food.isInitialized
                show(Food(data))
                if (first) save_last_seen(food)
            } else {
                // The dialog can't be dismissed: retry calls get_details again, and back closes
                // the screen only if nothing was ever shown, otherwise the older details stay.
                showStyled(
                    AlertDialog.Builder(this, R.style.DarkDialog)
                        .setMessage(json?.tryGetString("message")?.takeIf { it.isNotEmpty() } ?: "خطا در ارتباط با سرور")
                        .setCancelable(false)
                        .setPositiveButton("تلاش مجدد") { _, _ -> get_details() }
                        .setNegativeButton("بازگشت") { _, _ -> if (!::food.isInitialized) finish() }
                )
            }
        }
    }

    fun show(f: Food) {
        food = f
        ModelDetails.foodd = f
        // Both images pick their address through address() and show the placeholder while loading.
        Glide.with(this).load(Uri.parse(address(f.image_full_addres, f.image, f.image_f)))
            .centerCrop().placeholder(R.drawable.back).into(findViewById<ImageView>(R.id.imageView2))
        Glide.with(this).load(Uri.parse(address(f.cover_full_addres, f.cover, f.cover_f)))
            .centerCrop().placeholder(R.drawable.back).into(findViewById<ImageView>(R.id.hader))
        findViewById<TextView>(R.id.textView12).text = f.title
        findViewById<TextView>(R.id.label_content).text = f.description
        findViewById<TextView>(R.id.textView14).text = f.imdb.toString()
        findViewById<TextView>(R.id.textView17).text = f.year.toString()
        findViewById<TextView>(R.id.textView18).text = f.rating.toString()
        findViewById<TextView>(R.id.textView19).text = f.duration
        findViewById<TextView>(R.id.textView23).text = f.classification
        findViewById<View>(R.id.double_f).visibility = if (f.persian) View.VISIBLE else View.GONE
        // Country titles are joined with the Arabic comma "، ", so two countries A and B give "A،
        // B".
        findViewById<TextView>(R.id.textView48).text =
            (0 until f.list_countries.length()).joinToString("، ") { f.list_countries.getJSONObject(it).tryGetString("title") }
        findViewById<RecyclerView>(R.id.tag_Collection).adapter = TagAdabtor(objects(f.list_ganer).mapTo(ArrayList()) { Tag(it) })
        findViewById<RecyclerView>(R.id.actors_collection).adapter = ActorAdaptor(objects(f.list_actors).mapTo(ArrayList()) { Actor(it) })
        // A trailer tap sets Movie_data.type to "triller" and the trailer item, then opens
        // PlayerVCC.
        findViewById<RecyclerView>(R.id.rec).adapter =
            NewTrillerAdabtor(objects(f.list_trailer).mapTo(ArrayList()) { Triller(it) }) { t, _, _ ->
                Movie_data.type = "triller"
                Movie_data.item_triller = t
                startActivity(Intent(this, PlayerVCC::class.java))
            }
        // Only the type "serie" hides the movie play and download buttons and shows the season
        // panel; every other type is laid out as a movie.
        val serie = f.type == "serie"
        findViewById<View>(R.id.bt1).visibility = if (serie) View.GONE else View.VISIBLE
        findViewById<View>(R.id.bt2).visibility = if (serie) View.GONE else View.VISIBLE
        findViewById<View>(R.id.sasion_view).visibility = if (serie) View.VISIBLE else View.GONE
        val seasons = objects(f.list_seasons)
        findViewById<RecyclerView>(R.id.sesion_collection).adapter = SesAdabtor(seasons) { s, _ -> show_episodes(s) }
        // The first season's episodes appear at once; with no seasons the episode list is not
        // touched.
        if (seasons.isNotEmpty()) show_episodes(seasons[0])
        fav_bt.visibility = View.VISIBLE
        // The same two button texts are used by toggle_fav after a successful change.
        fav_bt.text = if (f.is_favourite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها"
        // The title's comment flag decides whether the write-comment button is offered.
        findViewById<View>(R.id.bt_comment).visibility = if (f.comment) View.VISIBLE else View.GONE
    }

    fun show_episodes(season: JSONObject) {
        val episodes = objects(season.tryJSONArray("episodes")).mapTo(ArrayList()) { Episode(it) }
        findViewById<RecyclerView>(R.id.episode_collection).adapter = EpisodeAdaptor(episodes) { e, pos, bt ->
            val title = food.title + " - " + (if (e.title != "" && e.title != "null") e.title else "قسمت " + (pos + 1))
            choose_quality(e.sources) { q ->
                if (bt.tag == "play") choose_player("serie", q, e.id, e.id_f) else download(q, e.id, e.id_f, title)
            }
        }
    }

    /** The quality list of the given sources; a tap hands the chosen source on. */
    fun choose_quality(sources: JSONArray, onChosen: (qul) -> Unit) {
        // With no sources only a toast appears and onChosen is never called.
        if (sources.length() == 0) {
            Toast.makeText(this, "منبعی برای این مورد وجود ندارد", Toast.LENGTH_SHORT).show()
            return
        }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        // The dialog is created and shown before the adapter is attached, so the tap handler can
        // capture it and dismiss it before passing the choice on.
        val dialog = showStyled(AlertDialog.Builder(this, R.style.DarkDialog).setTitle("انتخاب کیفیت").setView(list))
        list.adapter = QulAdabtor(objects(sources).mapTo(ArrayList()) { qul(it) }) { q, _ ->
            dialog.dismiss()
            onChosen(q)
        }
    }

    /** card_choose_player: Movie_data is filled as both players read it, then VLC or Exo starts. */
    fun choose_player(type: String, q: qul, id: Int, id_f: Int) {
        val v = LayoutInflater.from(this).inflate(R.layout.card_choose_player, null)
        val dialog = showStyled(AlertDialog.Builder(this, R.style.DarkDialog).setView(v))
        // Both player buttons share this closure, so the Movie_data fields are the same for VLC
        // and Exo and only the activity class differs.
        val start = { player: Class<*> ->
            dialog.dismiss()
            Movie_data.type = type
            Movie_data.item = q
            Movie_data.id = id
            Movie_data.id_f = id_f
            startActivity(Intent(this, player))
        }
        v.findViewById<View>(R.id.vlc_click).setOnClickListener { start(PlayerVLC::class.java) }
        v.findViewById<View>(R.id.exo_click).setOnClickListener { start(PlayerVCC::class.java) }
    }

    /**
     * Hands the file to the download manager. The tag is "<title>@@@@@<id, id_f and food>" and the
     * metaData the poster address, as the downloads tab reads them; the flags then open that tab
     * in BASE and close the screens that watch start_new_download.
     */
    fun download(q: qul, id: Int, id_f: Int, title: String) {
        // DownloadFragment parses this JSON back from the text after "@@@@@" in the tag, e.g.
        // "Title@@@@@{"id":5,"id_f":9,"food":{...}}", to fetch subtitles.
        val extra = JSONObject().put("id", id).put("id_f", id_f).put("food", food.json)
        Ketch.builder().build(this).download(
            url = q.url_f, path = filesDir.path, fileName = "${id}_${q.id}.${q.type}",
            tag = title + "@@@@@" + extra, metaData = address(food.image_full_addres, food.image, food.image_f)
        )
        cach.start_new_download = true
        started_down = true
        finish()
    }

    fun toggle_fav() {
        val body = FormBody.Builder().add("id", food.id.toString())
            .add("type", if (food.is_favourite) "remove" else "add").build()
        post(URLs.add_to_favourite, body) { json ->
            if (json != null && json.tryGetBool("status")) {
                food.is_favourite = json.tryGetBool("is_favourite")
                // acrion_on_fav is raised on every successful change.
                acrion_on_fav = true
                fav_bt.text = if (food.is_favourite) "حذف از علاقه‌مندی‌ها" else "افزودن به علاقه‌مندی‌ها"
            }
            // The server's message is shown whether or not the change succeeded.
            toast(json)
        }
    }

    fun load_comments() {
        comment_loading = true
        // The adapter's loading row appears only for later pages, not for the first load.
        commentAdabtor.showLoading = comment_page > 0
        val url = if (comment_page == 0) URLs.list_comment else URLs.list_comment_paging
        val body = FormBody.Builder().add("id", idd.toString()).add("page", comment_page.toString()).build()
        post(url, body) { json ->
            comment_loading = false
            commentAdabtor.showLoading = false
            // On failure the page number and comment_more stay as they were, so the next scroll to
            // the end asks for the same page again.
            if (json == null || !json.tryGetBool("status")) return@post
            val start = comments.size
            objects(json.tryJSONArray("data")).mapTo(comments) { Comment(it) }
            // New comments are appended and announced as one range; e.g. 20 held and 10 received
            // give notifyItemRangeInserted(20, 10).
            commentAdabtor.notifyItemRangeInserted(start, comments.size - start)
            comment_more = json.tryGetBool("has_more")
            comment_page++
        }
    }

    fun like_comment(c: Comment) {
        // The id goes into likingIds and the row redraws with PAYLOAD_LIKE before the request, so
        // the row can show the pending state until any reply removes it.
        commentAdabtor.likingIds.add(c.id)
        commentAdabtor.notifyItemChanged(comments.indexOf(c), CommentAdabtor.PAYLOAD_LIKE)
        val body = FormBody.Builder().add("comment_id", c.id.toString())
            .add("type", if (c.is_liked) "unlike" else "like").build()
        post(URLs.like_comment, body) { json ->
            commentAdabtor.likingIds.remove(c.id)
            if (json != null && json.tryGetBool("status")) {
                c.is_liked = json.tryGetBool("is_liked")
                c.likes_count = json.tryGetInt("likes_count")
            }
            // The position is looked up again after the reply, since a deletion or a new comment
            // at the top may have moved the row; a comment no longer listed is not redrawn.
            val pos = comments.indexOf(c)
            if (pos >= 0) commentAdabtor.notifyItemChanged(pos, CommentAdabtor.PAYLOAD_LIKE)
        }
    }

    /** sheet_comment_actions for the user's own comment: delete it or report a problem. */
    fun comment_actions(c: Comment) {
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(R.layout.sheet_comment_actions)
        // The sheet layout must contain all three buttons; a missing one makes findViewById return
        // null and the !! throw.
        sheet.findViewById<View>(R.id.bt_delete_comment)!!.setOnClickListener {
            sheet.dismiss()
            post(URLs.delete_comment, FormBody.Builder().add("comment_id", c.id.toString()).build()) { json ->
                val pos = comments.indexOf(c)
                if (json != null && json.tryGetBool("status") && pos >= 0) {
                    comments.removeAt(pos)
                    commentAdabtor.notifyItemRemoved(pos)
                }
                toast(json)
            }
        }
        sheet.findViewById<View>(R.id.bt_report)!!.setOnClickListener {
            sheet.dismiss()
            // The report carries the title id, the comment id, the type "comment" and the
            // comment's text as content.
            val body = FormBody.Builder().add("id", food.id.toString()).add("comment_id", c.id.toString())
                .add("type", "comment").add("content", c.comment).build()
            post(URLs.report_problem, body) { json -> toast(json) }
        }
        sheet.findViewById<View>(R.id.bt_cancel_comment)!!.setOnClickListener { sheet.dismiss() }
        sheet.show()
    }

    /** coustom_comment: the text and its spoiler mark go to insert_comment; the new one shows first. */
    fun write_comment() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.coustom_comment)
        dialog.findViewById<Button>(R.id.bt4).setOnClickListener {
            val text = dialog.findViewById<EditText>(R.id.editTextText4).text.toString().trim()
            // Text that is only whitespace trims to empty and nothing is sent.
            if (text.isEmpty()) return@setOnClickListener
            val body = FormBody.Builder().add("id", food.id.toString()).add("comment", text)
                .add("is_spoiler", dialog.findViewById<CheckBox>(R.id.switch1).isChecked.toString()).build()
            post(URLs.insert_comment, body) { json ->
                val data = json?.optJSONObject("data")
                if (json != null && json.tryGetBool("status") && data != null) {
                    // The new comment goes to position 0, and the dialog closes only on success,
                    // so a failed post keeps the typed text for another try.
                    comments.add(0, Comment(data))
                    commentAdabtor.notifyItemInserted(0)
                    dialog.dismiss()
                }
                toast(json)
            }
        }
        dialog.show()
    }

    fun load_stories() {
        post(URLs.movies_Story, FormBody.Builder().add("id", idd.toString()).build()) { json ->
            if (json == null || !json.tryGetBool("status")) return@post
            val stories = objects(json.tryJSONArray("data")).mapTo(ArrayList()) { Story(it) }
            findViewById<RecyclerView>(R.id.story_collection).adapter = StoryAdaptor(stories) { s, _ -> open_story(s) }
        }
    }

    /** As on the stories screen: one_Story gives the story's pages, which DetailsStory shows. */
    fun open_story(story: Story) {
        post(URLs.one_Story, FormBody.Builder().add("id", story.id.toString()).build()) { json ->
            val list = objects(json?.tryJSONArray("data") ?: JSONArray()).mapTo(ArrayList()) { StoryDetails(it) }
            if (list.isEmpty()) {
                Toast.makeText(this, "چیزی جهت نمایش وجود ندارد!", Toast.LENGTH_LONG).show()
                return@post
            }
            ModelDetails_story.title = story.title
            ModelDetails_story.story = list
            startActivity(Intent(this, DetailsStory::class.java))
        }
    }

    /** Appends the title to "last_seen" ({"foods": [...]}), dropping its earlier entry. */
    fun save_last_seen(f: Food) {
        val pref = PrefUtil(this)
        // A missing key or broken JSON starts a new empty list, since getJSON throws JSONException
        // for it.
        val list = try { pref.getJSON("last_seen").getJSONArray("foods") } catch (e: JSONException) { JSONArray() }
        // Walks backwards so removing an index doesn't shift entries not yet checked; every
        // earlier entry with this id is dropped.
        for (i in list.length() - 1 downTo 0) if (list.getJSONObject(i).tryGetInt("id") == f.id) list.remove(i)
        // The title goes to the end, so the newest entry is last; loadLastSeen reads the array in
        // reverse.
        list.put(f.json)
        pref.setJSON("last_seen", JSONObject().put("foods", list))
    }

    // Full address, else media_url + "/" + the relative one, else the mirror address with its host swapped.
    private fun address(full: String, rel: String, mirror: String) = when {
        // Both "" and the text "null" count as missing; e.g. full "null" and rel "a/b.jpg" give
        // media_url + "/a/b.jpg".
        full != "" && full != "null" -> full
        rel != "" && rel != "null" -> URLs.media_url + "/" + rel
        else -> mirror.replace("cdn.example", URLs.url_replice)
    }

    /**
     * Every element must be an object, since getJSONObject throws JSONException otherwise.
     */
    private fun objects(a: JSONArray) = (0 until a.length()).mapTo(ArrayList()) { a.getJSONObject(it) }

    private fun toast(json: JSONObject?) {
        val msg = json?.tryGetString("message").orEmpty()
        // A null reply always shows the connection error, while a reply with no message shows
        // nothing.
        if (json == null || msg.isNotEmpty())
            Toast.makeText(this, if (json == null) "خطا در ارتباط با سرور" else msg, Toast.LENGTH_SHORT).show()
    }
}
