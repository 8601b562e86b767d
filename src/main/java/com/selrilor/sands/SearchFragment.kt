/*
 * Searches a paged remote catalogue, shows the results in a grid, and adds debounced title
 * suggestions, a filter panel and removable filter chips. Every change to the query or the filters
 * goes through reload(). It bumps list_gen, cancels list calls still in flight, clears the list
 * and shows a skeleton, then load_page posts searchReq as JSON. Scrolling near the end calls
 * load_page for the next page until a short page sets ended. Suggestions use the same
 * generation-and-cancel pattern with suggest_gen and a 300 ms handler delay, so only the newest
 * reply is drawn. An empty first page shows a form that sends the typed title to a separate
 * endpoint.
 */
package com.selrilor.sands

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.skydoves.balloon.showAsDropDown
import com.selrilor.sands.models.Filter

import it.mirko.rangeseekbar.RangeSeekBar

import java.io.IOException
import java.util.Calendar
import java.util.Locale

import koleton.api.hideSkeleton
import koleton.api.loadSkeleton

import kotlin.math.max
import kotlin.math.min

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SearchFragment : Fragment() {
    /**
     * Generation counter for the result list. reload() increments it and load_page captures it, so
     * a reply whose captured value no longer matches is dropped.
     */
    internal  var list_gen: Int =0
    private lateinit var foodAdaptor: FoodAdaptor
    private lateinit var editTextText2: EditText
    internal lateinit var recyclerView: RecyclerView
    /**
     * Backing list shared with foodAdaptor. While a later page loads, it can also hold one
     * trailing placeholder whose type is "skeleton".
     */
    private val foodList = ArrayList<Food>()
    /**
     * Current query and filter state. page is the next page to fetch, and "All" in a field means
     * that filter is off. The reset button replaces the whole object.
     */
    var searchReq: SearchFilter = SearchFilter()
    /**
     * Set when a page returns fewer than PAGE_SIZE items; it blocks further paging until reload()
     * clears it.
     */
    internal  var ended=false
    /**
     * True while a list request is outstanding, so repeated scroll events cannot enqueue a second
     * page request.
     */
    internal  var isLoading=false
    private lateinit var view_pishnahad:ConstraintLayout
    private lateinit var text_req: EditText
    private lateinit var sabt_req: Button
    private lateinit var filter_bt: ImageButton
    private  lateinit var gridLayout: GridLayoutManager
    internal  lateinit var infer : View
    private  lateinit var search_bt: ImageButton

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var suggestions_card: CardView
    private lateinit var suggestions_list: LinearLayout
    private lateinit var tags_scroll: HorizontalScrollView
    private lateinit var tags_row: LinearLayout
    /**
     * Raised around programmatic setText calls so the TextWatcher does not treat them as typing,
     * which would schedule suggestions or clear the search.
     */
    private var ignoreTextChange = false
    /**
     * Tracks whether the single trailing placeholder row is in foodList, so at most one is ever
     * added.
     */
    private var showingSkeleton = false
    internal  var suggest_gen = 0
    /**
     * One shared client, so cancel_calls can find every tagged call of this fragment in its
     * dispatcher.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }
    private val suggestRunnable = Runnable {
        request_suggestions()
    }
    /**
     * On TV, the filter opens in a dialog instead of a balloon, ratings use spinners instead of
     * the range bar, and focus drawables are set.
     */
    private val isTv: Boolean
        get() = URLs.type == "tv"

    /**
     * Asks for the filter options on every start; get_data_filter returns at once when the shared
     * cache is already filled.
     */
    override fun onStart() {
        super.onStart()
        get_data_filter()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Resets query, list and paging flags each time the view is created, because field values
        // outlive the view.
        searchReq= SearchFilter()

foodList.clear()
        ended= false
        isLoading= false

        infer=inflater.inflate(R.layout.fragment_search, container, false)
        filter_bt=infer.findViewById(R.id.imageButton)
        search_bt = infer.findViewById(R.id.imageButton1)
         editTextText2=infer.findViewById(R.id.editTextText2)
        tags_scroll = infer.findViewById(R.id.filter_tags_scroll)
        tags_row = infer.findViewById(R.id.filter_tags)
        suggestions_card = infer.findViewById(R.id.suggestions_card)
        suggestions_list = infer.findViewById(R.id.suggestions_list)
        view_pishnahad = infer.findViewById(R.id.request)
        sabt_req = infer.findViewById(R.id.vorod_bt)
        text_req = infer.findViewById(R.id.mobile_email)
        // Only non-blank text is sent as a request.
        sabt_req.setOnClickListener {
            if(text_req.text?.isNotBlank()==true){
                sabt_pishnahad_request()
            }
        }

        foodAdaptor = FoodAdaptor(foodList) { item, _ ->
            open_Slider(item)
        }
        foodAdaptor.imdbTwoDecimals = true
        recyclerView=infer.findViewById(R.id.recycleView)
        val widthPx = resources.displayMetrics.widthPixels
        val widthDp = widthPx / resources.displayMetrics.density
        val padding = 20
        val itemWithMarginGrid = 108
        // Column count comes from the screen width in dp. Example: 1080 px at density 2.75 is
        // about 392.7 dp, and (392.7 - 20) / 108 = 3.45 gives 3 columns; there are never fewer
        // than 2.
        gridLayout= GridLayoutManager(context, max(2, ((widthDp - padding) / itemWithMarginGrid).toInt()))
        recyclerView.layoutManager=gridLayout
        recyclerView.adapter=foodAdaptor


        // Every scroll event re-checks whether the next page is needed; check_load_more's own
        // guards keep this cheap.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                check_load_more()
            }
        })

        editTextText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (ignoreTextChange) return
                on_query_changed(s?.toString().orEmpty())
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })
        // Handles the keyboard's search and done actions and a hardware Enter on key-down.
        // Returning true consumes the event so the field does not also handle it.
        editTextText2.setOnEditorActionListener { _, actionId, event ->
            val enter =
                event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                enter
            ) {
                submit_search()
                true
            } else {
                false
            }
        }
        search_bt.setOnClickListener {
            submit_search()
        }
        filter_bt.setOnClickListener{
        open_filter()
        }
        if (isTv) {
            editTextText2.setOnFocusChangeListener { _, hasFocus ->
                editTextText2.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
            }
            search_bt.foreground = ContextCompat.getDrawable(infer.context, R.drawable.fg_tv_focus)
            filter_bt.foreground = ContextCompat.getDrawable(infer.context, R.drawable.fg_tv_focus)
        }

        // First load runs with an empty search and no filters, and shows the skeleton until page 0
        // arrives.
        reload()
return  infer
    }


    /**
     * Removes the pending suggestion runnable and cancels both request kinds, so no callback
     * touches views after they are destroyed; post() ignores canceled calls.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(suggestRunnable)
        cancel_calls(TAG_LIST)
        cancel_calls(TAG_SUGGEST)
        super.onDestroyView()
    }

    /**
     * Network callbacks hop to the main thread through this; if the fragment is no longer added,
     * the action is dropped and never runs.
     */
    fun Fragment?.runOnUiThread(action: () -> Unit) {
        this ?: return
        if (!isAdded) return // Fragment is not attached to an Activity
        activity?.runOnUiThread(action)
    }
    /**
     * Scans both the queued and the running calls of the shared dispatcher for a matching tag.
     * Requests sent with a null tag, such as the title request, are never matched.
     */
    private fun cancel_calls(tag: String) {
        client.dispatcher.queuedCalls().forEach {
            if (it.request().tag() == tag) it.cancel()
        }
        client.dispatcher.runningCalls().forEach {
            if (it.request().tag() == tag) it.cancel()
        }
    }


    /**
     * Sends a POST with the token from cach as the Authorization header. onResult gets null on a
     * network failure, a non-2xx status, or a body that is not valid JSON. Canceled calls never
     * reach onResult.
     */
    private fun post(url: String,body: RequestBody,tag: String?,onResult: (JSONObject?) -> Unit){
        val req = Request.Builder()
            .url(url)
            .post(body)
            .addHeader("Authorization", cach.token)
            .apply {
                if (tag != null) tag(tag)
            }
            .build()

        client.newCall(req).enqueue(object :  Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Checked first because cancel_calls makes a call fail; without it a canceled
                // search would show the server error dialog.
                if (call.isCanceled()) return
                println("failedddd2 =${e.message}")
                runOnUiThread {
                    onResult(null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (call.isCanceled()) return
                var j_data:JSONObject?=null
                try {
                    if (response.isSuccessful){
                        // A missing or empty body makes JSONObject throw a JSONException, which
                        // leaves j_data null.
                        j_data=JSONObject(response.body?.string()?: "")
                    } else response.close()
                } catch (e: JSONException) {
                    println("eroor encode json =${ e.message}")
                } catch (e: IOException) {}
                runOnUiThread {
                    onResult(j_data)
                }
            }
        })
    }
    /**
     * Each keystroke restarts the debounce and bumps suggest_gen, so a suggestion reply already in
     * flight is ignored. Suggestions are requested only for at least 2 trimmed characters.
     * Emptying the field also drops an active search: deleting "ab" while searchReq.search is "ab"
     * reloads the unfiltered list.
     */
    private fun on_query_changed(value: String) {
        handler.removeCallbacks(suggestRunnable)
        suggest_gen += 1
        cancel_calls(TAG_SUGGEST)
        if (value.trim().length >= 2) {
            handler.postDelayed(suggestRunnable, SUGGEST_DELAY)
        } else {
            hide_suggestions()
        }
        if (value.isEmpty() && searchReq.search.isNotEmpty()) {
            searchReq.search = ""
            reload()
        }
    }

    /**
     * Cancels suggestions first so a late reply cannot reopen the card over the new results. The
     * trimmed field text then becomes the search term.
     */
    private fun submit_search() {
        handler.removeCallbacks(suggestRunnable)
        suggest_gen += 1
        cancel_calls(TAG_SUGGEST)
        hide_suggestions()
        hide_keyboard()
        searchReq.search = editTextText2.text.toString().trim()
        reload()
    }

    /**
     * Runs when the delayed runnable fires and re-reads the field, so the text typed during the
     * 300 ms window is what gets sent.
     */
    private  fun request_suggestions(){
        val value = editTextText2.text.toString().trim()
        if (value.length < 2) return
        // Pre-increment makes gen equal the new suggest_gen; any later keystroke or submit
        // increments it again and makes this reply stale.
        val gen = ++suggest_gen
        cancel_calls(TAG_SUGGEST)

        val req=FormBody.Builder()
            .add("query", value)
            .build()

        post(URLs.search_suggestions,req,TAG_SUGGEST) { j_data ->
            // a newer query has started since this request was sent
            if (gen != suggest_gen) return@post
            val data = j_data?.optJSONArray("data")
            if (data == null) hide_suggestions() else show_suggestions(data)
        }

    }

    /**
     * Shows at most 8 entries. Entries that are not objects, or whose first title line is empty,
     * are skipped, so fewer can appear, and the card hides when none are left. Example: title
     * "Name\nextra" with year 2010 becomes "Name - 2010"; a year of 0 or less shows the title
     * alone.
     */
    internal  fun  show_suggestions(data:JSONArray){
        suggestions_list.removeAllViews()
        val count = min(data.length(), 8)
        for (i in 0 until count) {
            val item = data.optJSONObject(i) ?: continue
            val title = item.tryGetString("title").lineSequence().firstOrNull()?.trim().orEmpty()
            if (title.isEmpty()) continue
            val year = item.tryGetInt("year")
            val text = if (year > 0) "$title - $year" else title
            val option = TextView(infer.context).apply {
                this.text = text
                setTextColor(ContextCompat.getColor(context, R.color.background_gradient_end))
                textSize = 14f
                typeface = ResourcesCompat.getFont(context, R.font.regular)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setPadding(dp(16), 0, dp(16), 0)
                setBackgroundResource(R.drawable.bg_sheet_item)
                isFocusable = true
                // Selecting an entry submits only the title, without the year suffix.
                setOnClickListener { select_suggestion(title) }
            }
            suggestions_list.addView(
                option,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(44)
                )
            )
        }
        suggestions_card.visibility = if (suggestions_list.childCount > 0) View.VISIBLE else View.GONE
    }

    internal  fun hide_suggestions() {
        suggestions_card.visibility = View.GONE
        suggestions_list.removeAllViews()
    }

    /**
     * Writes the title with the watcher muted and puts the cursor at its end, then submits it as
     * the search.
     */
    private fun select_suggestion(value: String) {
        ignoreTextChange = true
        editTextText2.setText(value)
        editTextText2.setSelection(value.length)
        ignoreTextChange = false
        submit_search()
        if (isTv) editTextText2.requestFocus()
    }

    private fun hide_keyboard() {
        val manager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(editTextText2.windowToken, 0)
    }

    /**
     * Bumps the generation and cancels list calls before resetting the flags, so an older reply
     * cannot add to the cleared list. Paging restarts at page 0, chips are rebuilt, and a skeleton
     * overlay of 6 items covers the grid until set_data hides it.
     */
    private fun reload(){
        list_gen += 1
        cancel_calls(TAG_LIST)
        searchReq.page = 0
        ended = false
        isLoading = false
        // foodList.clear() below also removes any placeholder row, so the flag must be cleared
        // with it.
        showingSkeleton = false
        view_pishnahad.visibility = View.INVISIBLE
        recyclerView.visibility = View.VISIBLE
        update_tags()
        foodList.clear()
        foodAdaptor.notifyDataSetChanged()

        recyclerView.loadSkeleton(R.layout.each_item) {
            color(R.color.backg2)
            itemCount(6)
        }
        load_page()


    }
        /**
         * Loads the next page once the last visible position is within one row (spanCount) of the
         * last item. Example: 40 items in 3 columns gives lastItem 39, so loading starts once
         * position 36 is visible. An empty list is skipped, so the first-page skeleton never
         * triggers paging.
         */
        internal  fun check_load_more() {
        if (ended || isLoading || foodList.isEmpty()) return
        val last = gridLayout.findLastVisibleItemPosition()
        val lastItem = foodAdaptor.itemCount - 1
        if (last >= lastItem - gridLayout.spanCount) load_page()
    }

    /**
     * The generation and page are captured before the request. searchReq.page advances only after
     * a successful reply, so a failed page is not skipped.
     */
    private fun load_page(){
        if (ended || isLoading) return
        isLoading = true
        val gen = list_gen
        val page = searchReq.page
        // Only later pages get the inline placeholder row; page 0 already shows the overlay
        // skeleton from reload().
        if (page > 0) add_skeleton_item()

        post(URLs.evrything_new,list_body(),TAG_LIST) { j_data ->
            // results of an earlier reload are ignored
            if (gen != list_gen) return@post
            // isLoading is cleared and the placeholder removed before the error checks, so items
            // already shown stay visible after a failure.
            isLoading = false
            remove_skeleton_item()
            if (j_data == null) {
                server_error()
                return@post
            }
            // This specific message makes the other-device dialog appear instead of the results.
            if (j_data.optString("message") == "Authorization 💩") {
                error_other_device()
                return@post
            }
            val data = j_data.optJSONArray("data") ?: JSONArray()
            // Example with PAGE_SIZE 20: 13 items sets ended. Exactly 20 allows one more request,
            // which may come back empty and end paging then.
            if (data.length() < PAGE_SIZE) ended = true
            searchReq.page = page + 1
            set_data(data, page)
        }
    }

    /**
     * Serializes every filter field as JSON. page is read from searchReq, so this must run before
     * load_page's callback advances it.
     */
    private  fun list_body():RequestBody{
        val data=JSONObject().apply {
            put("page", searchReq.page)
            put("search", searchReq.search)
            put("type", searchReq.type)
            put("genre_id", id_value(searchReq.genre_id))
            put("country_id", id_value(searchReq.country_id))
            put("dubbed", searchReq.dubbed)
            put("year_min", searchReq.year_min)
            put("year_max", searchReq.year_max)
            put("sort", searchReq.sort)
            put("rate_min", searchReq.rate_min)
            put("rate_max", searchReq.rate_max)
        }

                return data.toString()
            .toRequestBody("application/json".toMediaType())
    }

    /**
     * Numeric ids go out as JSON numbers and anything else as text; for example "12" becomes 12
     * and "All" stays "All".
     */
    private  fun id_value(value:String): Any {
        return value.toIntOrNull() ?: value
    }
    /**
     * Page 0 hides the overlay skeleton and refreshes everything; later pages notify only the
     * inserted range. The placeholder is already removed at this point, so size is the index of
     * the first new item. An empty first page swaps the grid for the request form, prefilled with
     * the search text.
     */
    internal  fun set_data( js:JSONArray,page: Int) {
        if (page == 0) {
            recyclerView.hideSkeleton()
            if (recyclerView.adapter != foodAdaptor) recyclerView.adapter = foodAdaptor
        }
        val size  = foodList.size
        for (i in 0 until js.length()){
            foodList.add(Food(js.getJSONObject(i)))
        }
        if (page == 0) {
            foodAdaptor.notifyDataSetChanged()
        } else {
            foodAdaptor.notifyItemRangeInserted(size, foodList.size - size)
        }

        if(page==0 && foodList.isEmpty()){
        // for show view no results
            text_req.setText(searchReq.search)
            view_pishnahad.visibility= View.VISIBLE
            recyclerView.visibility= View.INVISIBLE
        }else{

             view_pishnahad.visibility= View.INVISIBLE
            recyclerView.visibility= View.VISIBLE
        }

    }
    /**
     * The placeholder is a Food built from an empty JSON object with type set to "skeleton"; the
     * flag stops a second one being added.
     */
    private  fun add_skeleton_item() {
        if (showingSkeleton) return
        showingSkeleton = true
        foodList.add(Food(JSONObject()).apply { type = "skeleton" })
        foodAdaptor.notifyItemInserted(foodList.lastIndex)
    }
    /**
     * Removes the last placeholder, if any, and notifies the adapter of that single position.
     */
    internal   fun  remove_skeleton_item() {
        if (!showingSkeleton) return
        showingSkeleton = false
        val index = foodList.indexOfLast { it.type == "skeleton" }
        if (index != -1) {
            foodList.removeAt(index)
            foodAdaptor.notifyItemRemoved(index)
        }
    }
    /**
     * Passes the chosen item to DetailsView through ModelDetails fields, not intent extras.
     * Placeholder rows ignore taps.
     */
    fun open_Slider(food:Food){
        if(food.type=="skeleton")return
        val intent=Intent(context,DetailsView::class.java)
        ModelDetails.idd = food.id
        ModelDetails.foodd=food
        ModelDetails.normall=true
startActivity(intent)
    }
    /**
     * Rebuilds one removable chip per active filter on every reload. A year range shows both ends,
     * only the minimum, or only the maximum. The rating chip uses the defaults 0 and 10; for
     * example rate_min "6.00" with rate_max "All" shows "IMDB 6 - 10".
     */
    private  fun update_tags() {
        tags_row.removeAllViews()
        // An alias, not a copy: the chip lambdas change the current searchReq object directly.
        val filter = searchReq
        if (filter.type != "All") add_tag(type_label(filter.type)) { filter.type = "All" }
        if (filter.genre_id != "All") add_tag(filter.ganers_name) {
            filter.genre_id = "All"
            filter.ganers_name = "همه"
        }
        if (filter.country_id != "All") add_tag(filter.country_name) {
            filter.country_id = "All"
            filter.country_name = "همه"
        }
        if (filter.dubbed != "All") add_tag("دوبله فارسی") { filter.dubbed = "All" }
        if (filter.year_min != "All" || filter.year_max != "All") {
            val year = when {
                filter.year_min != "All" && filter.year_max != "All" -> "${filter.year_min} تا ${filter.year_max}"
                filter.year_min != "All" -> "از ${filter.year_min}"
                else -> "تا ${filter.year_max}"
            }
            add_tag(year) {
                filter.year_min = "All"
                filter.year_max = "All"
            }
        }
        if (filter.rate_min != "All" || filter.rate_max != "All") {
            val rate_min = rate_int(filter.rate_min, 0)
            val rate_max = rate_int(filter.rate_max, 10)
            add_tag("IMDB $rate_min - $rate_max") {
                filter.rate_min = "All"
                filter.rate_max = "All"
            }
        }
        if (filter.sort != "All") add_tag(filter.sort) { filter.sort = "All" }
        tags_scroll.visibility = if (tags_row.childCount > 0) View.VISIBLE else View.GONE
    }

    /**
     * Clicking a chip runs its clear action on the filter and then reload(), which rebuilds all
     * chips. The icon is mutated before tinting so the tint stays on this copy and does not change
     * other users of the drawable.
     */
    private  fun add_tag(label: String, clear: () -> Unit) {
        val icon = ContextCompat.getDrawable(infer.context, R.drawable.close_img)
            ?.mutate()
            ?.apply {
                setTint(Color.WHITE)
                setBounds(0, 0, dp(14), dp(14))
            }
        val tag = TextView(infer.context).apply {
            text = label
            setTextColor(Color.WHITE)
            textSize = 12f
            typeface = ResourcesCompat.getFont(context, R.font.regular)
            gravity = Gravity.CENTER
            compoundDrawablePadding = dp(6)
            setCompoundDrawablesRelative(null, null, icon, null)
            setPadding(dp(12), 0, dp(10), 0)
            setBackgroundResource(R.drawable.bg_filter_tag)
            isFocusable = true
            setOnClickListener {
                clear()
                reload()
            }
        }
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            dp(32)
        ).apply { marginEnd = dp(8) }
        tags_row.addView(tag, params)
    }

    /**
     * Turns a type value into its display label; unknown values are shown as they are.
     */
    private  fun type_label(value: String): String {
        return when (value) {
            "All" -> "هردو"
            "movie" -> "فیلم"
            "series", "serie" -> "سریال"
            else -> value
        }
    }
    /**
     * Needs the cached filter options; if they are not loaded yet, it shows a toast and starts the
     * fetch again. On TV the panel opens as a dialog in a ScrollView with focus on the type
     * button. Otherwise it is a balloon under filter_bt that ignores outside touches and clicks,
     * so only bind_filter's close callback dismisses it.
     */
    private  fun open_filter(){
    var data:Filter?= cach_data_filter.filter
        if (data==null){
            Toast.makeText(infer.context,"لطفا تا لود شدن فیلتر ها صبرکنید",Toast.LENGTH_SHORT).show()
            get_data_filter()
            return
        }
        hide_suggestions()
        if (isTv) {
            val sheet = Dialog(infer.context)
            val card = layoutInflater.inflate(R.layout.card_filter, null, false)
            val layout = ScrollView(infer.context).apply {
                addView(card)
            }
            sheet.setContentView(layout)
            sheet.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            bind_filter(card) { sheet.dismiss() }
            sheet.show()
            card.findViewById<View>(R.id.load_more).requestFocus()
        } else {
            val popup = Balloon.Builder(infer.context)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setLayout(R.layout.card_filter)
                .setTextColorResource(R.color.background_gradient_end)
                .setTextSize(15f)
                .setIconDrawableResource(R.drawable.liked)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(0)
                .setCornerRadius(8f)
                .setBackgroundColorResource(R.color.backg2)
                .setLifecycleOwner(this)
                .setOverlayShape(BalloonOverlayRoundRect(12f, 12f))
                .setIsVisibleOverlay(true)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenClicked(false)
                .setOverlayColorResource(R.color.transparent)
                .setOverlayPadding(0f)
                .build()
            bind_filter(popup.getContentView()) { popup.dismiss() }
            filter_bt.showAsDropDown(popup)
        }
    }

    private  fun  spinner_adapter(items: List<String>): ArrayAdapter<String> {
        return ArrayAdapter(infer.context, R.layout.card_dropdown, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    /**
     * Locale.US keeps "." as the decimal separator on any device locale; for example 7 becomes
     * "7.00".
     */
    private  fun  format_rate(value: Int): String {
        return String.format(Locale.US, "%.2f", value.toDouble())
    }

    /**
     * Truncates a stored rating to a whole number: "6.50" gives 6, while "All" or unparsable text
     * gives the fallback.
     */
    private  fun  rate_int(value: String, fallback: Int): Int {
        return if (value == "All") fallback else value.toDoubleOrNull()?.toInt() ?: fallback
    }






    /**
     * Fills the controls from searchReq and the cached options. Pending choices live in local
     * variables captured by the click lambdas, and searchReq changes only when apply or reset is
     * pressed.
     */
    private  fun  bind_filter(content: View, close: () -> Unit) {
        val data = cach_data_filter.filter ?: return
        // "All" comes first, then the server's types without duplicates. If the server gives none,
        // "movie" and "serie" are added, and the button cycles All, movie, serie, All.
        val types = buildList {
            add("All")
            for (i in 0 until data.type.length()) {
                val value = data.type.optString(i)
                if (value.isNotEmpty() && value != "All" && !contains(value)) add(value)
            }
            if (size == 1) {
                add("movie")
                add("serie")
            }
        }
        // A current type that is not in the list falls back to index 0, which is "All".
        var type_index = types.indexOf(searchReq.type).coerceAtLeast(0)
        val type_bt = content.findViewById<Button>(R.id.load_more)
        type_bt.text = type_label(types[type_index])
        type_bt.setOnClickListener {
            type_index = (type_index + 1) % types.size
            type_bt.text = type_label(types[type_index])
        }

        // dubbed is stored only as "1" or "All"; the button flips between the two.
        var dubbed_yes = searchReq.dubbed == "1"
        val dubbed_bt = content.findViewById<Button>(R.id.load_more5554)
        dubbed_bt.text = if (dubbed_yes) "بله" else "خیر"
        dubbed_bt.setOnClickListener {
            dubbed_yes = !dubbed_yes
            dubbed_bt.text = if (dubbed_yes) "بله" else "خیر"
        }

        val ganers = buildList<JSONObject> {
            for (i in 0 until data.ganers.length()) {
                data.ganers.optJSONObject(i)?.let { add(it) }
            }
        }
        val genre_spinner = content.findViewById<Spinner>(R.id.spinner1)
        genre_spinner.adapter = spinner_adapter(listOf("همه") + ganers.map { it.tryGetString("title") })
        // Spinner positions are list indexes plus 1 because position 0 is the "all" label; an id
        // that is not found gives -1 + 1 = 0.
        genre_spinner.setSelection(
            (ganers.indexOfFirst { it.tryGetInt("id").toString() == searchReq.genre_id } + 1)
                .coerceAtLeast(0)
        )

        val countries = buildList<JSONObject> {
            for (i in 0 until data.countries.length()) {
                data.countries.optJSONObject(i)?.let { add(it) }
            }
        }
        val country_spinner = content.findViewById<Spinner>(R.id.spinner2)
        country_spinner.adapter = spinner_adapter(listOf("همه") + countries.map { it.tryGetString("title") })
        country_spinner.setSelection(
            (countries.indexOfFirst { it.tryGetInt("id").toString() == searchReq.country_id } + 1)
                .coerceAtLeast(0)
        )

        // Years run from 1900 to the current year. The minimum list is ascending and the maximum
        // list descending, and both are matched against the stored year text.
        val years = (1900..Calendar.getInstance().get(Calendar.YEAR)).map { it.toString() }
        val year_min_spinner = content.findViewById<Spinner>(R.id.spinner3)
        val year_min_items = listOf("همه") + years
        year_min_spinner.adapter = spinner_adapter(year_min_items)
        year_min_spinner.setSelection(year_min_items.indexOf(searchReq.year_min).coerceAtLeast(0))
        val year_max_spinner = content.findViewById<Spinner>(R.id.spinner4)
        val year_max_items = listOf("همه") + years.reversed()
        year_max_spinner.adapter = spinner_adapter(year_max_items)
        year_max_spinner.setSelection(year_max_items.indexOf(searchReq.year_max).coerceAtLeast(0))

        // Sort options exclude empty values and "All"; the stored sort value is the displayed text
        // itself.
        val sort_items = buildList<String> {
            for (i in 0 until data.sort.length()) add(data.sort.optString(i))
        }.filter { it.isNotEmpty() && it != "All" }
        val sort_spinner = content.findViewById<Spinner>(R.id.spinner5)
        val sort_adapter_items = listOf("همه") + sort_items
        sort_spinner.adapter = spinner_adapter(sort_adapter_items)
        sort_spinner.setSelection(sort_adapter_items.indexOf(searchReq.sort).coerceAtLeast(0))

        val rate_min = rate_int(searchReq.rate_min, 0)
        val rate_max = rate_int(searchReq.rate_max, 10)
        val rate_bar = content.findViewById<RangeSeekBar>(R.id.rangbar)
        val rate_text = content.findViewById<TextView>(R.id.textView53)
        val rate_spinners = content.findViewById<View>(R.id.rate_spinners)
        val rate_min_spinner = content.findViewById<Spinner>(R.id.spinner_rate_min)
        val rate_max_spinner = content.findViewById<Spinner>(R.id.spinner_rate_max)
        val rate_items = (0..10).map { it.toString() }
        // On TV the spinner position equals the rating value, 0 to 10, so rate_min 6 selects
        // position 6.
        if (isTv) {
            rate_bar.visibility = View.GONE
            rate_text.visibility = View.GONE
            rate_spinners.visibility = View.VISIBLE
            rate_min_spinner.adapter = spinner_adapter(rate_items.map { "از $it" })
            rate_max_spinner.adapter = spinner_adapter(rate_items.map { "تا $it" })
            rate_min_spinner.setSelection(rate_min)
            rate_max_spinner.setSelection(rate_max)
        } else {
            // The bar covers 0 to 10, and a minimum difference of 0 lets both ends meet.
            rate_bar.setMax(10)
            rate_bar.setMinDifference(0)
            rate_bar.setRangeColor(Color.parseColor("#12CDD9"))
            rate_bar.setTrackColor(Color.LTGRAY)
            rate_bar.setEndProgress(rate_max)
            rate_bar.setStartProgress(rate_min)
            rate_text.text = "$rate_max - $rate_min"
            rate_bar.setOnRangeSeekBarListener { _, start, end ->
                rate_text.text = "$end - $start"
            }
        }

        val reset = content.findViewById<Button>(R.id.button6)
        reset.setOnClickListener {
            // Reset keeps only the search text; every filter goes back to its default before the
            // reload.
            searchReq = SearchFilter(search = searchReq.search)
            close()
            reload()
        }

        val apply = content.findViewById<Button>(R.id.download_bt)
        apply.setOnClickListener {
            searchReq.type = types[type_index]
            searchReq.dubbed = if (dubbed_yes) "1" else "All"

            // A position of -1, meaning nothing selected, is treated the same as the "all" entry
            // at 0.
            var pos = genre_spinner.selectedItemPosition
            if (pos <= 0) {
                searchReq.genre_id = "All"
                searchReq.ganers_name = "همه"
            } else {
                searchReq.genre_id = ganers[pos - 1].tryGetInt("id").toString()
                searchReq.ganers_name = ganers[pos - 1].tryGetString("title")
            }

            pos = country_spinner.selectedItemPosition
            if (pos <= 0) {
                searchReq.country_id = "All"
                searchReq.country_name = "همه"
            } else {
                searchReq.country_id = countries[pos - 1].tryGetInt("id").toString()
                searchReq.country_name = countries[pos - 1].tryGetString("title")
            }

            searchReq.year_min = year_min_spinner.selectedItem?.toString()
                ?.takeIf { it != "همه" } ?: "All"
            searchReq.year_max = year_max_spinner.selectedItem?.toString()
                ?.takeIf { it != "همه" } ?: "All"
            searchReq.sort = sort_spinner.selectedItem?.toString()?.takeIf { it != "همه" } ?: "All"

            // Swaps the ends if they are reversed; for example, TV spinners at 8 and 3 become 3 to
            // 8.
            var rate_min_value = if (isTv) rate_min_spinner.selectedItemPosition
            else rate_bar.startProgress
            var rate_max_value = if (isTv) rate_max_spinner.selectedItemPosition
            else rate_bar.endProgress
            if (rate_min_value > rate_max_value) {
                val temp = rate_min_value
                rate_min_value = rate_max_value
                rate_max_value = temp
            }
            // The end values 0 and 10 are stored as "All", so the full range adds no chip. For
            // example, 3 to 10 stores rate_min "3.00" and rate_max "All".
            searchReq.rate_min = if (rate_min_value == 0) "All" else format_rate(rate_min_value)
            searchReq.rate_max = if (rate_max_value == 10) "All" else format_rate(rate_max_value)

            close()
            reload()
        }
    }

/**
 * Fetches the filter options once into the shared cach_data_filter. A failure or a false status
 * leaves it null, so the next onStart or open_filter tries again. The cache is written on the main
 * thread, and the write is dropped if the fragment is detached.
 */
fun  get_data_filter(){
    if (cach_data_filter.filter!=null) return

    val req = Request.Builder()
        .url(URLs.filters)
        .get()
        .addHeader("Authorization", cach.token)
        .build()
    client.newCall(req).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            println("failedddd2 =${e.message}")

        }
        override fun onResponse(call: Call, response: Response) {
            var j_data:JSONObject?=null
            try {
                if (response.isSuccessful){
                     j_data=JSONObject(response.body?.string()?: "")
                } else response.close()
            } catch (e: JSONException) {}
            if (j_data==null|| !j_data.tryGetBool("status"))return
            val filters= j_data.optJSONObject("data") ?: return
            runOnUiThread {
                cach_data_filter.filter = Filter(filters)
            }
        }
    })
}

/**
 * Disables the submit button while the request runs and re-enables it in the callback. A null
 * reply shows an error toast; any other reply shows the thank-you dialog.
 */
fun  sabt_pishnahad_request(){
    val body=FormBody.Builder().add("content",text_req.text.toString()).build()
    sabt_req.isEnabled=false
    post(URLs.ask_for_movie,body,null){ j_data->
        sabt_req.isEnabled=true
        if (j_data==null){
            Toast.makeText(infer.context,"خطا در ارتباط با سرور",Toast.LENGTH_SHORT).show()
            return@post
        }
finished_ask()
    }
}
    /**
     * The dialog cannot be canceled. Its button clears the field with the watcher muted, drops the
     * search term and reloads the unfiltered list.
     */
    fun finished_ask() {
        val builder = AlertDialog.Builder(infer.context,R.style.DarkDialog)
        builder.setMessage("از ثبت پیشنهاد شما سپاسگذاریم با توجه به نوع فیلم درخواستی و در دسترس قرار بودن ترجمه زمان افزوده شدن به آرشیو متغییر است نتیجه از طریق نوتیفیکیشن به شما اطلاع رسانی خواهد شد.")
        builder.setCancelable(false)
        builder.setNegativeButton("حله") { _, _ ->
            ignoreTextChange = true
            editTextText2.setText("")
            ignoreTextChange = false
            searchReq.search=""
            reload()
        }
        builder.showStyled()
    }

    /**
     * Cannot be canceled. Its button opens URLs.telegram with ACTION_VIEW and then shows the same
     * dialog again.
     */
    fun error_other_device() {
        val builder = AlertDialog.Builder(infer.context,R.style.DarkDialog)
        builder.setMessage("دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.")
        builder.setCancelable(false)
        builder.setNegativeButton("پشتیبانی") { _, _ ->
           startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
           builder.showStyled()
        }
        builder.showStyled()
    }

    /**
     * Retry calls reload(), which starts again from page 0. The support button opens URLs.telegram
     * and shows the dialog again.
     */
    fun server_error() {
        val builder = AlertDialog.Builder(infer.context,R.style.DarkDialog)
        builder.setMessage("برقراری ارتباط با سرور ناموفق بود لطفا درصورتیکه از vpn استفاده میکنید آن را خاموش کنید و سپس تلاش مجدد را بزنید.")
        builder.setCancelable(true)
        builder.setPositiveButton("تلاش مجدد") { _, _ ->
            reload()
        }
        builder.setNegativeButton("پشتیبانی") { _, _ ->

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(URLs.telegram)))
            builder.showStyled()

        }
        builder.showStyled()
    }

    /**
     * Converts dp to pixels and truncates; for example, 44 dp at density 2.75 gives 121 px.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }

    companion object {
        /**
         * A page shorter than PAGE_SIZE ends paging; SUGGEST_DELAY is the debounce in milliseconds
         * before suggestions are requested.
         */
        private const val PAGE_SIZE = 20
        private const val SUGGEST_DELAY = 300L
        private const val TAG_LIST = "search_list"
        private const val TAG_SUGGEST = "search_suggest"
        private const val ALL = "All"
        private const val ALL_FA = "همه"
    }
}
