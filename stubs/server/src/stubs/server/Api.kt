/*
 * Stand-in for the app's backend server: one function per path of URLs.kt.
 * Conventions: a logical error is HTTP 200 {"status": false, "message": ...}; the Authorization
 * header carries the raw token; a token that a later login replaced (or that this server never
 * issued) gets "Authorization 💩"; a missing token on a per-user call gets "insert real token".
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

const val BAD_TOKEN = "Authorization \uD83D\uDCA9"
private const val PAGE = 20
private const val SECTIONS_PER_PAGE = 2
private val SORTS = listOf("جدیدترین", "قدیمی‌ترین", "IMDB", "محبوب‌ترین")
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

class Api(private val st: Store, private val server: StubServer) {

    fun call(name: String, r: Req): Any = synchronized(st) {
        try {
            route(name, r)
        } catch (f: Fail) {
            JSONObject().put("status", false).put("ok", false).put("message", f.msg)
        }
    }

    private fun route(name: String, r: Req): Any = when (name) {
        "splash" -> splash(r)
        "login_reqister_email_mobile" -> loginStart(r)
        "check_validation_code" -> checkCode(r, r.str("mobile", "email"))
        "check_validation_code_email" -> checkCode(r, r.str("email", "mobile"))
        "check_password" -> checkPassword(r)
        "send_password_by_email" -> sendPassword(r)
        "Register_by_type" -> registerByType(r)
        "refresh_pass" -> refreshPass(r)
        "user_info", "user_info_new" -> me(r).let { ok().put("data", st.me(it, r)) }
        "update_username" -> updateUsername(r)
        "update_profile" -> updateProfile(r)
        "remove_img_profile" -> me(r).let { it.image = null; ok().put("message", "تصویر پروفایل حذف شد").put("data", st.me(it, r)) }
        "update_notification" -> updateNotification(r)
        "set_status_public" -> me(r).let { it.isPublic = r.bool("type"); ok().put("is_public", it.isPublic).put("message", "ذخیره شد") }

        "get_home_dinamic" -> home(r)
        "all_Story", "paging_Story" -> viewer(r).let { ok().put("data", arr(st.stories.sortedBy { s -> s.optInt("days_ago") }.map { st.story(it, r) })) }
        "one_Story" -> oneStory(r)
        "movies_Story" -> { val id = r.int("id", "movie_id"); viewer(r)
            ok().put("data", arr(st.stories.filter { s -> objsOf(s.optJSONArray("items")).any { id in ints(it.optJSONArray("movies")) } }.map { st.story(it, r) })) }
        "all_Slider" -> viewer(r).let { ok().put("data", arr(st.slides.sortedBy { s -> s.optInt("days_ago") }.map { st.slide(it, r) })) }
        "get_details" -> { val v = viewer(r); val t = titleOf(r)
            ok().put("data", st.food(t, r, v).put("comments_count", st.comments.count { it.movieId == t.getInt("id") })) }
        "get_list_everything", "get_list_everything_new" -> viewer(r).let { v -> ok().put("data", arr(search(r).map { st.food(it, r, v) })) }
        "search_suggestions" -> suggestions(r)
        "get_filters" -> filters()

        "add_to_favourite" -> addFavourite(r)
        "add_to_favourite_multy" -> addFavouriteMulti(r)
        "favourite_list" -> me(r).let { u -> ok().put("data", arr(favsOf(u).mapNotNull { st.title(it) }.map { st.food(it, r, u) })) }
        "favourite_list_counter" -> me(r).let { u -> favPage(r, u, u) }
        "get_list_fav" -> { val v = me(r); val u = st.user(r.int("user_id")) ?: throw Fail("کاربر یافت نشد")
            if (!u.isPublic && u.id != v.id) throw Fail("این پروفایل خصوصی است")
            favPage(r, u, v) }

        "list_comment", "list_comment_paging" -> listComments(r)
        "insert_comment" -> insertComment(r)
        "like_comment" -> likeComment(r)
        "delete_comment" -> deleteComment(r)
        "report_problem" -> report(r)

        "request_follow" -> follow(r)
        "request_on_notification" -> bell(r)
        "get_follow_list" -> followList(r)
        "search_public_users" -> searchUsers(r)
        "Get_info_other" -> { val v = me(r); val u = st.user(r.int("user_id")) ?: throw Fail("کاربر یافت نشد")
            ok().put("data", st.other(u, v, r)) }

        "list_notifications_user" -> listNotifications(r)
        "remove_notifications_user" -> { val u = me(r); val id = r.int("not_id", "id")
            if (!st.notifs.removeAll { it.id == id && it.userId == u.id }) throw Fail("اعلان یافت نشد")
            ok().put("ok", true) }
        "has_unread_notification" -> me(r).let { u -> val c = st.notifs.count { it.userId == u.id && !it.read }
            ok().put("ok", true).put("has_unread", c > 0).put("count", c) }
        "get_all_notifications" -> me(r).let { u -> val mine = st.notifs.filter { it.userId == u.id }
            val data = arr(mine.map { st.notif(it, r).put("created_at", tehranTime(it.at)) }); mine.forEach { it.read = true }; ok().put("data", data) }

        "support_mes_list" -> me(r).let { u -> ok().put("data", arr(st.chats.filter { it.userId == u.id }.map {
            JSONObject().put("type", it.type).put("mes", it.mes).put("created_at", iso(it.at)) })) }
        "send_support_mes" -> { val u = me(r); val mes = r.str("mes").trim()
            if (mes.isEmpty()) throw Fail("پیام خالی است")
            st.chats.add(ChatMes(u.id, "user", mes, System.currentTimeMillis())); ok().put("message", "ارسال شد") }
        "ask_for_movie" -> { val u = me(r); val text = r.str("content").trim()
            if (text.isEmpty()) throw Fail("متن درخواست خالی است")
            st.asks.add(JSONObject().put("user", u.id).put("content", text).put("at", iso(System.currentTimeMillis())))
            ok().put("message", "درخواست شما ثبت شد") }

        "get_plans" -> plans(r)
        "check_offer_code" -> { val o = offer(r.str("code")) ?: throw Fail("کد تخفیف معتبر نیست")
            ok().put("data", JSONObject().put("darsad", o.getInt("percent")).put("title", o.optString("title")).put("code", o.getString("code"))) }
        "buy_plan", "payment_zarrin" -> order(r, "idpay").let { ok().put("data", JSONObject().put("link", it.second).put("order_id", it.first.id)) }
        "payment_PayStar" -> order(r, "zeep").let { ok().put("url", it.second).put("order_id", it.first.id) }
        "history_orders" -> history(r)
        else -> throw NotFound()
    }

    // ---- sessions ---------------------------------------------------------------------------

    /** The signed-in user, null without a token; a stale or unknown token fails with BAD_TOKEN. */
    private fun viewer(r: Req): User? {
        if (r.token.isEmpty()) return null
        return st.users.firstOrNull { it.token == r.token } ?: throw Fail(BAD_TOKEN)
    }

    private fun me(r: Req): User = viewer(r) ?: throw Fail("insert real token")

    private fun loginReply(u: User, r: Req, fbToken: String? = r.s("fb_token"), device: String? = r.s("device", "type")): JSONObject {
        st.login(u, device)
        fbToken?.takeIf { it.isNotBlank() }?.let { u.fbToken = it }
        return ok().put("data", st.me(u, r)).put("message", "خوش آمدید")
    }

    private fun validId(id: String) = EMAIL.matches(id) || Regex("^\\d{11}$").matches(id)

    private fun newUser(id: String): User {
        val base = if (id.contains('@')) id.substringBefore('@') else "user" + id.takeLast(4)
        val uid = st.newId()
        val name = if (st.users.any { it.username.equals(base, true) }) "$base$uid" else base
        return User(uid, name, if (id.contains('@')) id else "", if (id.contains('@')) "" else id, null, false, 0L,
            System.currentTimeMillis()).also { st.users.add(it); st.favs[uid] = ArrayList() }
    }

    private fun splash(r: Req): JSONObject {
        viewer(r)
        val root = r.root
        val android = JSONObject().put("base_url", root).put("media_url", "$root/media")
            .put("url_replacer", root.substringAfter("://")).put("subtitles_movie", "$root/subtitles/")
            .put("subtitles_episode", "$root/subtitles/").put("version", "1.0").put("force", false)
            .put("severs", JSONArray().put(JSONObject().put("url", root).put("title", "Stand-in " + root.substringAfter("://")).put("enable", true)))
        return ok().put("data", JSONObject().put("android", android))
    }

    private fun loginStart(r: Req): JSONObject {
        val id = normId(r.str("email", "mobile"))
        if (!validId(id)) throw Fail("ایمیل یا شماره موبایل معتبر نیست")
        if (st.byIdentifier(id)?.password != null) return ok().put("has_p", true).put("message", "رمز عبور را وارد کنید")
        val code = st.code5()
        st.codes[id] = code
        st.firstSteps[id] = r.s("fb_token") to r.s("device")
        st.send(id, if (id.contains('@')) "email" else "sms", "کد تایید شما: $code", code)
        return ok().put("has_p", false).put("message", "کد تایید ارسال شد")
    }

    private fun checkCode(r: Req, rawId: String): JSONObject {
        val id = normId(rawId)
        val code = normId(r.str("code"))
        if (id.isEmpty() || st.codes[id] == null || st.codes[id] != code) throw Fail("کد تایید اشتباه است")
        st.codes.remove(id)
        val first = st.firstSteps.remove(id)
        return loginReply(st.byIdentifier(id) ?: newUser(id), r, first?.first, first?.second ?: r.s("device", "type"))
    }

    private fun checkPassword(r: Req): JSONObject {
        val u = st.byIdentifier(normId(r.str("email", "mobile")))
        if (u?.password == null || u.password != r.str("password")) throw Fail("رمز عبور اشتباه است")
        return loginReply(u, r)
    }

    private fun sendPassword(r: Req): JSONObject {
        val id = normId(r.str("email"))
        if (!EMAIL.matches(id)) throw Fail("ایمیل معتبر نیست")
        val u = st.byIdentifier(id) ?: throw Fail("کاربری با این ایمیل یافت نشد")
        val pass = (1..8).map { "abcdefghjkmnpqrstuvwxyz23456789"[st.random.nextInt(31)] }.joinToString("")
        u.password = pass
        st.send(id, "email", "رمز عبور جدید شما: $pass", pass)
        return ok().put("message", "رمز عبور جدید به ایمیل شما ارسال شد")
    }

    private fun registerByType(r: Req): JSONObject {
        if (r.str("type") != "google") throw Fail("نوع ورود پشتیبانی نمی‌شود")
        val id = normId(r.str("email"))
        if (!EMAIL.matches(id) || r.str("token").isBlank()) throw Fail("ورود با گوگل انجام نشد")
        return loginReply(st.byIdentifier(id) ?: newUser(id), r)
    }

    private fun refreshPass(r: Req): JSONObject {
        val u = me(r)
        val pass = r.str("new_password")
        if (pass.length < 5) throw Fail("رمز عبور باید حداقل ۵ کاراکتر باشد")
        if (r.str("PasswordMode") == "edit" && u.password != null && u.password != r.str("old_pass")) throw Fail("رمز عبور فعلی اشتباه است")
        u.password = pass
        return ok().put("is_pp_ok", true).put("message", "رمز عبور با موفقیت ثبت شد")
    }

    private fun updateUsername(r: Req): JSONObject {
        val u = me(r)
        val name = r.str("username").trim()
        if (name.length !in 3..20) throw Fail("نام کاربری باید ۳ تا ۲۰ کاراکتر باشد")
        if (st.users.any { it.id != u.id && it.username.equals(name, true) }) throw Fail("این نام کاربری قبلا ثبت شده است")
        u.username = name
        return ok().put("message", "نام کاربری تغییر کرد").put("data", st.me(u, r))
    }

    private fun updateProfile(r: Req): JSONObject {
        val u = me(r)
        val img = r.files["img"] ?: r.files.values.firstOrNull() ?: throw Fail("تصویری ارسال نشد")
        if (img.isEmpty()) throw Fail("تصویری ارسال نشد")
        val path = "avatars/u${u.id}_${st.newId()}.jpg"
        u.image?.let { st.uploads.remove(it) }
        st.uploads[path] = img
        u.image = path
        return ok().put("message", "تصویر پروفایل ذخیره شد").put("image_full_addres", r.media(path)).put("data", st.me(u, r))
    }

    private fun updateNotification(r: Req): JSONObject {
        val u = me(r)
        val enable = r.str("action") == "update"
        val token = r.str("fb_token").trim()
        if (enable && (token.isEmpty() || token == "no_fc_token" || token == "null")) throw Fail("توکن اعلان دریافت نشده است")
        u.fbToken = if (enable) token else "no_fc_token"
        return ok().put("message", if (enable) "اعلان‌ها فعال شد" else "اعلان‌ها غیرفعال شد")
    }

    // ---- catalogue --------------------------------------------------------------------------

    private fun titleOf(r: Req): JSONObject = st.title(r.int("id", "movie_id", "id_movie")) ?: throw Fail("موردی یافت نشد")

    private fun sections(v: User?, r: Req): List<JSONObject> {
        val newest = JSONObject().put("id", 0).put("title", "تازه‌ها")
            .put("list_data", arr(st.titles.sortedByDescending { it.getInt("id") }.take(10).map { st.food(it, r, v) }))
        return listOf(newest) + st.genres.mapNotNull { g ->
            val items = st.titles.filter { g.getInt("id") in ints(it.optJSONArray("genres")) }
            if (items.isEmpty()) null
            else JSONObject().put("id", g.getInt("id")).put("title", g.getString("title")).put("list_data", arr(items.take(10).map { st.food(it, r, v) }))
        }
    }

    private fun home(r: Req): JSONObject {
        val v = viewer(r)
        val page = r.int("page", def = 1)
        val all = sections(v, r)
        val pages = (all.size + SECTIONS_PER_PAGE - 1) / SECTIONS_PER_PAGE
        if (page < 1 || page > pages) throw Fail("no data")
        val data = JSONObject().put("dynamic", arr(all.drop((page - 1) * SECTIONS_PER_PAGE).take(SECTIONS_PER_PAGE)))
            .put("pagination", JSONObject().put("page", page).put("has_next", page < pages))
        if (page == 1) data.put("static", JSONObject()
            .put("slider", arr(st.slides.sortedBy { it.optInt("days_ago") }.map { st.slide(it, r) }))
            .put("ganers", arr(st.genres.map { st.ganer(it, r) })))
        return ok().put("data", data).put("token_madaret", v?.token ?: r.token).put("is_pp_ok", v == null || v.password != null)
    }

    private fun oneStory(r: Req): JSONObject {
        val v = viewer(r)
        val id = r.int("id")
        val s = st.stories.firstOrNull { it.getInt("id") == id } ?: throw Fail("استوری یافت نشد")
        return ok().put("data", arr(objsOf(s.optJSONArray("items")).map { st.storyItem(s, it, r, v) }))
    }

    /** get_list_everything(_new): every filter the app sends; ids and numbers as numbers or strings; "All" = no filter. */
    private fun search(r: Req): List<JSONObject> {
        fun opt(k: String) = r.str(k).trim().takeUnless { it.isEmpty() || it.equals("All", true) }
        val q = opt("search")?.lowercase()
        val type = opt("type")
        val genre = opt("genre_id")?.toDoubleOrNull()?.toInt()?.takeIf { it > 0 }
        val country = opt("country_id")?.toDoubleOrNull()?.toInt()?.takeIf { it > 0 }
        val dubbed = opt("dubbed")?.lowercase()
        val yMin = opt("year_min")?.toIntOrNull()
        val yMax = opt("year_max")?.toIntOrNull()
        val rMin = opt("rate_min")?.toDoubleOrNull()
        val rMax = opt("rate_max")?.toDoubleOrNull()
        var list = st.titles.filter { t ->
            (q == null || t.getString("title").lowercase().contains(q)) &&
                (type == null || t.getString("type").equals(type, true)) &&
                (genre == null || genre in ints(t.optJSONArray("genres"))) &&
                (country == null || country in ints(t.optJSONArray("countries"))) &&
                (dubbed == null || t.optBoolean("persian") == (dubbed == "1" || dubbed == "true")) &&
                (yMin == null || t.optInt("year") >= yMin) && (yMax == null || t.optInt("year") <= yMax) &&
                (rMin == null || t.optDouble("imdb", 0.0) >= rMin) && (rMax == null || t.optDouble("imdb", 0.0) <= rMax)
        }
        list = when (SORTS.indexOf(r.str("sort"))) {
            0 -> list.sortedWith(compareByDescending<JSONObject> { it.optInt("year") }.thenByDescending { it.getInt("id") })
            1 -> list.sortedWith(compareBy<JSONObject> { it.optInt("year") }.thenBy { it.getInt("id") })
            2 -> list.sortedByDescending { it.optDouble("imdb", 0.0) }
            3 -> list.sortedWith(compareByDescending<JSONObject> { st.favCount(it.getInt("id")) }.thenByDescending { it.optDouble("imdb", 0.0) })
            else -> list.sortedByDescending { it.getInt("id") }
        }
        return list.drop(maxOf(0, r.int("page")) * PAGE).take(PAGE)
    }

    private fun suggestions(r: Req): JSONObject {
        val q = r.str("query", "search").trim().lowercase()
        if (q.isEmpty()) return ok().put("data", JSONArray())
        val hits = st.titles.filter { it.getString("title").lowercase().contains(q) }
            .sortedBy { if (it.getString("title").lowercase().startsWith(q)) 0 else 1 }.take(8)
        return ok().put("data", arr(hits.map {
            JSONObject().put("id", it.getInt("id")).put("title", it.getString("title")).put("year", it.optInt("year"))
                .put("type", it.getString("type")).put("image_full_addres", r.media(it.optString("image")))
        }))
    }

    private fun filters(): JSONObject = ok().put("data", JSONObject()
        .put("type", arr(st.titles.map { it.getString("type") }.distinct()))
        .put("sort", arr(SORTS))
        .put("ganers", arr(st.genres.map { JSONObject().put("id", it.getInt("id")).put("title", it.getString("title")) }))
        .put("countries", arr(st.countries.map { st.country(it) })))

    // ---- favourites -------------------------------------------------------------------------

    private fun favsOf(u: User): MutableList<Int> = st.favs.getOrPut(u.id) { ArrayList() }

    private fun favPage(r: Req, owner: User, viewer: User): JSONObject {
        val page = maxOf(0, r.int("page"))
        val all = favsOf(owner).reversed().mapNotNull { st.title(it) }
        return ok().put("data", arr(all.drop(page * PAGE).take(PAGE).map { st.food(it, r, viewer) }))
            .put("has_more", (page + 1) * PAGE < all.size).put("count", all.size)
    }

    private fun setFavourite(u: User, id: Int, on: Boolean) {
        val list = favsOf(u)
        if (on && id !in list) {
            list.add(id)
            val t = st.title(id)!!
            for ((f, followed) in st.bells) if (followed == u.id)
                st.notify(f, "favourite", "${u.username} یک مورد به علاقه‌مندی‌ها افزود", t.getString("title"), u.id, id)
        } else if (!on) list.remove(id)
    }

    private fun addFavourite(r: Req): JSONObject {
        val u = me(r)
        val id = titleOf(r).getInt("id")
        val on = when (r.str("type")) { "add" -> true; "remove" -> false; else -> id !in favsOf(u) }
        setFavourite(u, id, on)
        return ok().put("is_favourite", on).put("count", favsOf(u).size)
            .put("message", if (on) "به علاقه‌مندی‌ها اضافه شد" else "از علاقه‌مندی‌ها حذف شد")
    }

    private fun addFavouriteMulti(r: Req): JSONObject {
        val u = me(r)
        val ids = ints(r.json?.optJSONArray("movie_ids")).filter { st.title(it) != null }
        if (ids.isEmpty()) throw Fail("موردی انتخاب نشده است")
        val on = r.str("type") == "add"
        ids.forEach { setFavourite(u, it, on) }
        return ok().put("count", favsOf(u).size).put("message", if (on) "اضافه شد" else "حذف شد")
    }

    // ---- comments ---------------------------------------------------------------------------

    private fun listComments(r: Req): JSONObject {
        val v = viewer(r)
        val id = titleOf(r).getInt("id")
        val page = maxOf(0, r.int("page"))
        val all = st.comments.filter { it.movieId == id }.sortedByDescending { it.at }
        return ok().put("data", arr(all.drop(page * PAGE).take(PAGE).map { st.comment(it, v, r) }))
            .put("has_more", (page + 1) * PAGE < all.size).put("count", all.size).put("page", page)
    }

    private fun insertComment(r: Req): JSONObject {
        val u = me(r)
        val t = titleOf(r)
        val text = r.str("comment", "content", "text").trim()
        if (!t.optBoolean("comment")) throw Fail("نظرات این مورد بسته است")
        if (text.isEmpty() || text.length > 1000) throw Fail("متن نظر معتبر نیست")
        val c = Comment(st.newId(), t.getInt("id"), u.id, text, r.bool("is_spoiler", "spoiler"), System.currentTimeMillis())
        st.comments.add(c)
        return ok().put("data", st.comment(c, u, r)).put("count", st.comments.count { it.movieId == c.movieId })
            .put("message", "نظر شما ثبت شد")
    }

    private fun commentOf(r: Req): Comment {
        val id = r.int("comment_id", "id_comment", "id")
        return st.comments.firstOrNull { it.id == id } ?: throw Fail("نظر یافت نشد")
    }

    private fun likeComment(r: Req): JSONObject {
        val u = me(r)
        val c = commentOf(r)
        val on = when (r.str("type")) { "like", "add" -> true; "unlike", "remove" -> false; else -> u.id !in c.likes }
        if (on) c.likes.add(u.id) else c.likes.remove(u.id)
        return ok().put("is_liked", on).put("likes_count", c.likes.size).put("data", st.comment(c, u, r))
    }

    private fun deleteComment(r: Req): JSONObject {
        val u = me(r)
        val c = commentOf(r)
        if (c.userId != u.id) throw Fail("فقط نویسنده نظر می‌تواند آن را حذف کند")
        st.comments.remove(c)
        return ok().put("message", "نظر حذف شد").put("count", st.comments.count { it.movieId == c.movieId })
    }

    private fun report(r: Req): JSONObject {
        val u = me(r)
        val commentId = r.s("comment_id", "id_comment")?.toIntOrNull()
        if (commentId != null && st.comments.none { it.id == commentId }) throw Fail("نظر یافت نشد")
        val movieId = r.s("id", "movie_id")?.toIntOrNull()
        if (commentId == null && (movieId == null || st.title(movieId) == null)) throw Fail("موردی یافت نشد")
        st.reports.add(JSONObject().put("user", u.id).put("movie_id", movieId ?: 0).put("comment_id", commentId ?: 0)
            .put("content", r.str("content", "text", "message", "problem", "comment")).put("type", r.str("type")))
        return ok().put("message", "گزارش شما ثبت شد")
    }

    // ---- follows ----------------------------------------------------------------------------

    private fun target(r: Req, me: User, vararg keys: String): User {
        val u = st.user(r.int(*keys)) ?: throw Fail("کاربر یافت نشد")
        if (u.id == me.id) throw Fail("این کار برای حساب خودتان ممکن نیست")
        return u
    }

    private fun follow(r: Req): JSONObject {
        val u = me(r)
        val t = target(r, u, "user_to_follow", "user_id")
        if (r.str("type") == "remove") {
            st.follows.remove(u.id to t.id)
            st.bells.remove(u.id to t.id)
            return ok().put("is_following", false).put("message", "دنبال نمی‌کنید")
        }
        if (!t.isPublic) throw Fail("این کاربر خصوصی است")
        if (st.follows.add(u.id to t.id)) st.notify(t.id, "Follow", "${u.username} شما را دنبال کرد", "", u.id, null)
        return ok().put("is_following", true).put("message", "دنبال می‌کنید")
    }

    private fun bell(r: Req): JSONObject {
        val u = me(r)
        val t = target(r, u, "user_on_notification", "user_id")
        val on = r.str("type") == "on"
        if (on && (u.id to t.id) !in st.follows) throw Fail("ابتدا این کاربر را دنبال کنید")
        if (on) st.bells.add(u.id to t.id) else st.bells.remove(u.id to t.id)
        return ok().put("is_notificate", on).put("message", if (on) "اعلان روشن شد" else "اعلان خاموش شد")
    }

    private fun followList(r: Req): JSONObject {
        val v = me(r)
        val owner = r.int("user_id").takeIf { it > 0 }?.let { st.user(it) ?: throw Fail("کاربر یافت نشد") } ?: v
        if (!owner.isPublic && owner.id != v.id) throw Fail("این پروفایل خصوصی است")
        val followers = r.str("type") == "followers"
        val ids = st.follows.filter { if (followers) it.second == owner.id else it.first == owner.id }
            .map { if (followers) it.first else it.second }.reversed()
        val page = maxOf(0, r.int("page"))
        return ok().put("data", arr(ids.drop(page * PAGE).take(PAGE).mapNotNull { st.user(it) }.map { st.other(it, v, r) }))
            .put("has_more", (page + 1) * PAGE < ids.size).put("count", ids.size)
    }

    private fun searchUsers(r: Req): JSONObject {
        val v = me(r)
        val q = r.str("search", "query", "username").trim().lowercase()
        val hits = st.users.filter { it.isPublic && it.id != v.id && (q.isEmpty() || it.username.lowercase().contains(q)) }
        return ok().put("data", arr(hits.take(PAGE).map { st.other(it, v, r) }))
    }

    // ---- notifications ----------------------------------------------------------------------

    private fun listNotifications(r: Req): JSONObject {
        val u = me(r)
        val size = r.int("page_size", def = PAGE).coerceIn(1, 100)
        val page = maxOf(1, r.int("page", def = 1))
        val all = st.notifs.filter { it.userId == u.id }.sortedByDescending { it.at }
        val shown = all.drop((page - 1) * size).take(size)
        val results = arr(shown.map { st.notif(it, r) })
        shown.forEach { it.read = true }
        return ok().put("ok", true).put("total_pages", maxOf(1, (all.size + size - 1) / size)).put("count", all.size).put("results", results)
    }

    // ---- plans and payment ------------------------------------------------------------------

    private fun plans(r: Req): JSONObject {
        viewer(r)
        return ok().put("data", arr(st.plans.map {
            JSONObject().put("id", it.getInt("id")).put("title", it.optString("title")).put("price", it.optString("price")).put("days", it.optInt("days"))
        })).put("list_dargah", arr(st.gateways.map { JSONObject().put("content", it.getString("content")).put("title", it.optString("title")) }))
    }

    private fun offer(code: String): JSONObject? = st.offers.firstOrNull { it.getString("code").equals(code.trim(), true) }

    /** Creates an unpaid order and its payment link (the stand-in page at /pay/<id>). */
    private fun order(r: Req, gateway: String): Pair<Order, String> {
        val u = me(r)
        val plan = st.plans.firstOrNull { it.getInt("id") == r.int("id", "plan_id") } ?: throw Fail("پلن یافت نشد")
        val code = r.str("code").trim().takeIf { it.isNotEmpty() }
        val percent = code?.let { (offer(it) ?: throw Fail("کد تخفیف معتبر نیست")).getInt("percent") } ?: 0
        val price = plan.getString("price").filter { it.isDigit() }.toLong()
        val o = Order(st.newId(), u.id, plan.getInt("id"), price - price * percent / 100, code, gateway, System.currentTimeMillis())
        o.callback = r.str("callback")
        st.orders.add(o)
        return o to "${r.root}/pay/${o.id}"
    }

    private fun history(r: Req): JSONObject {
        val u = me(r)
        val page = maxOf(1, r.int("page", def = 1))
        val size = 10
        val all = st.orders.filter { it.userId == u.id }.reversed()
        return ok().put("data", arr(all.drop((page - 1) * size).take(size).map { o ->
            val plan = st.plans.firstOrNull { it.getInt("id") == o.planId }
            JSONObject().put("id", o.id).put("price", o.price.toString()).put("code", o.code ?: "").put("gateway", o.gateway)
                .put("created_at", iso(o.at)).put("is_pay_status", o.paid)
                .put("plan", JSONObject().put("id", o.planId).put("title", plan?.optString("title") ?: "").put("price", o.price.toString()))
        })).put("has_next", page * size < all.size)
    }

    /** The payment page: billing can't be had here, so it reports the order's state (unpaid unless a test marked it paid). */
    fun payPage(r: Req, rest: String) {
        val o = synchronized(st) { st.orders.firstOrNull { it.id.toString() == rest } } ?: throw NotFound()
        val cb = o.callback
        if (cb.isNotEmpty()) {
            val sep = if (cb.contains('?')) "&" else "?"
            r.ex.responseHeaders.set("Location", "$cb${sep}status=${o.paid}&order_id=${o.id}")
            r.ex.sendResponseHeaders(302, -1)
        } else sendJson(r.ex, 200, ok().put("order_id", o.id).put("is_pay_status", o.paid))
    }

    /** subtitles/<id_f>/<SECURE_KEY>/: the subtitle list of a movie or episode, a JSON array. */
    fun subtitles(r: Req, rest: String) {
        val parts = rest.split('/')
        if (parts.size != 2 || parts[1] != server.secureKey) {
            sendJson(r.ex, 403, JSONObject().put("status", false).put("message", "bad key"))
            return
        }
        val idF = parts[0].toIntOrNull() ?: throw NotFound()
        val owner = st.titles.firstOrNull { it.getInt("id_f") == idF }
            ?: st.titles.flatMap { t -> objsOf(t.optJSONArray("seasons")).flatMap { objsOf(it.optJSONArray("episodes")) } }
                .firstOrNull { it.getInt("id_f") == idF }
        val subs = objsOf(owner?.optJSONArray("subs"))
        sendJson(r.ex, 200, arr(subs.mapIndexed { i, s ->
            JSONObject().put("id", idF * 10 + i + 1).put("title", s.optString("title")).put("type", "vtt").put("url", r.media(s.optString("file")))
        }))
    }
}
