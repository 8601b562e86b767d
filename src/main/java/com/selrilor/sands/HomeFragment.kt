/*
 * Builds the home screen from the cached home JSON and then extends it from the network. When the
 * view is ready, start_load fills the genre, slider, story and big-section lists from cach.home,
 * get_data fetches the stories, and the password or terms prompt is checked. Scrolling near the
 * end calls checkLoadMore and then loadNextPage, which fetches the next page, appends it to both
 * the adapter list and cach.home, and writes back the page state so a rebuild resumes where paging
 * stopped. The flags isRefreshing, isLoadingPage and isRebuildingList, along with nextPageRetryAt
 * and homeGeneration, keep paging and full refreshes from overlapping. Errors use one dialog
 * builder whose buttons act by a numeric dialog type: 0 retries, 2 goes to login and 5 removes a
 * last-seen item.
 */
package com.selrilor.sands

import androidx.appcompat.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selrilor.sands.Ganers.Ganers1
import com.selrilor.sands.NotList.NotListView
import com.selrilor.sands.Profile.subscription_text
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrilor.sands.StoryDetailsV.All_Story_View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Home screen built as one vertical list (homeList) of a header, the paged "big" sections and
 * a footer. Network callbacks arrive on OkHttp threads, so every UI change is posted to the main
 * thread.
 */
class HomeFragment : Fragment() {

    lateinit var sliderRow: RecyclerView
    lateinit var lastSeenRow: RecyclerView
    private lateinit var genreRow: RecyclerView
    lateinit var homeList: RecyclerView
    lateinit var storyRow: RecyclerView
    lateinit var jsonList_slider: ArrayList<Slide>
    private lateinit var jsonList_ganer: ArrayList<Ganer>
    /**
     * Created with the fragment instance, unlike the other lists, which are assigned when the view
     * is built.
     */
    var jsonList_last_seen=ArrayList<Food>()
    lateinit var jsonList_big: ArrayList<Big>
    lateinit var jsonList_story: ArrayList<Story>
    private lateinit var not_bt:ImageButton
    private lateinit var profile_bt:ImageButton
    private lateinit var label_username:TextView
    private lateinit var label_days:TextView
    lateinit var last_label:TextView
    lateinit var dialog: android.app.AlertDialog

    lateinit var infer:View
    lateinit var bigAdabtor: BigAdabtor
    lateinit var slideAdaptor: SliderAdaptor
    lateinit var trillerAdabtor: TrillerAdabtor
    lateinit var storyAdabtor: StoryAdaptor
    private lateinit var ganerAdaptor: GanerAdaptor
    /**
     * Holds the item chosen in alert_remove until the user confirms the type 5 dialog, which then
     * passes it to remove_last with remove_position.
     */
    lateinit var food_to_remove: Food
    var remove_position=0
    var storySnapshot: String? = null
    var lastSeenSnapshot: String? = null
    /**
     * Latch for refreshHome: set when a refresh starts and cleared in finishRefresh, so repeated
     * swipes or retry taps cannot start overlapping refreshes.
     */
    private var isRefreshing = false
    /**
     * Latch for loadNextPage, cleared in finishLoading on every outcome, even when the fragment
     * has no activity.
     */
    private var isLoadingPage = false
    // True until the list is first built from the cache, so no page is asked for before the cached ones show.
    var isRebuildingList = true
    /**
     * Time on the SystemClock.elapsedRealtime clock before which loadNextPage does nothing; it is
     * set five seconds ahead after a failed page.
     */
    var nextPageRetryAt: Long = 0L
    /**
     * loadNextPage captures this value when a request starts and applies the result only if the
     * value is unchanged when the response arrives.
     */
    var homeGeneration = 0
    /**
     * Set by the password sheet callback and consumed once in finishRefresh, which then moves
     * focus to the profile button.
     */
    var focusProfileAfterRefresh = false
    companion object {
        /**
         * Held in the companion object, so it outlives this fragment instance and the terms dialog
         * is offered at most once while the process lives.
         */
        private var termsAskedThisSession = false
    }
    /**
     * Taken from cached pagination in loadSections and from each page response; loadNextPage
     * requests currentPage + 1.
     */
    var currentPage = 1
    var hasNextPage = true
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var loadingNextPage: ProgressBar

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment becomes visible, so the last-seen row is re-read from
        // storage after the user returns from another screen.
        set_data_last_seen()
    }

    override fun onDestroyView() {
        // The dialog is lateinit and assigned in onCreateView, so the check avoids an exception
        // when the view was never built; dismissing it here keeps a showing dialog from outliving
        // the view.
        if (this::dialog.isInitialized) dialog.dismiss()
        super.onDestroyView()
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        infer = inflater.inflate(R.layout.fragment_home, container, false)
        homeList=infer.findViewById(R.id.big_data)
        val layoutManager = LinearLayoutManager(requireContext())
        homeList.layoutManager = layoutManager
        // Inflated with homeList as parent but not attached, so the views get RecyclerView layout
        // params and SingleViewAdapter can hand them out.
        val headerView = inflater.inflate(R.layout.home_header, homeList, false)
        val footerView = inflater.inflate(R.layout.home_footer, homeList, false)
        storyRow=headerView.findViewById(R.id.story)
        not_bt=headerView.findViewById(R.id.imageButton6)
        profile_bt=headerView.findViewById(R.id.imageButton7)
        label_username=headerView.findViewById(R.id.textView6)
        label_days=headerView.findViewById(R.id.textView7)
        // the signed-in user's name and subscription, read as the profile tab reads them
        cach.user?.let { label_username.text = tryGetString(it, "username"); label_days.text = subscription_text(it) }
        last_label=headerView.findViewById(R.id.textView13)
        not_bt.setOnClickListener{check_not()}
        profile_bt.setOnClickListener{requireActivity().findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.prooof}
        // On the "tv" build, the header buttons show a border drawable while they hold D-pad
        // focus.
        if (URLs.type == "tv") {
            profile_bt.setOnFocusChangeListener { _, hasFocus ->
                profile_bt.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
            }
            not_bt.setOnFocusChangeListener { _, hasFocus ->
                not_bt.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
            }
        }

        // This one progress dialog is shown by get_data_one_story and hidden by its callback
        // actions.
        dialog = setProgressDialog(infer.context," لطفا منتظر بمانید ...")
        dialog.setCancelable(false)
        loadingNextPage = footerView.findViewById(R.id.loading_next_page)

        swipeRefresh = infer.findViewById(R.id.swipe_refresh_home)
        swipeRefresh.setColorSchemeResources(R.color.orange)
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.backg2)
        swipeRefresh.setOnRefreshListener { refreshHome() }

        sliderRow=headerView.findViewById(R.id.slider)
        sliderRow.setHasFixedSize(true)

        lastSeenRow=headerView.findViewById<RecyclerView>(R.id.triller).apply {
            setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        }

        genreRow=headerView.findViewById(R.id.ganers)
        genreRow.setHasFixedSize(true)

        jsonList_big = ArrayList()
        bigAdabtor = BigAdabtor(jsonList_big) { section, position ->
            open_section(section.id,section.title)
        }
        homeList.setHasFixedSize(true)
        homeList.setItemViewCacheSize(4)
        // Order matters: the header is adapter position 0, the bigs follow, and the footer is
        // last. A bigAdabtor item at index i sits at position i + 1 in homeList.
        val concatAdapter = ConcatAdapter(
            SingleViewAdapter(headerView),
            bigAdabtor,
            SingleViewAdapter(footerView)
        )
        homeList.adapter = concatAdapter
        homeList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is 0 on layout passes, so a short list that fits on screen can still trigger
                // a page load.
                if (dy >= 0) checkLoadMore()
            }
        })
        // Deferred until the view is attached and laid out, so the loaders run against a live view
        // tree; get_data then starts its network request.
        infer.post {
            start_load()
            get_data()
            check_password_or_terms()
        }

        return infer
    }
    /**
     * Adds the given width as right-side spacing after every item; the negative value used for the
     * story row pulls neighbouring items 15 px over each other.
     */
    class HorizontalSpaceItemDecoration(private val horizontalSpaceWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.right = horizontalSpaceWidth
        }
    }

    /**
     * Fills the header rows and the big sections from cach.home. Run once from onCreateView's
     * posted block.
     */
    fun start_load() {

        jsonList_slider = ArrayList()
        sliderRow.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        sliderRow.setHasFixedSize(true)

        genreRow.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        genreRow.setHasFixedSize(true)
        jsonList_ganer = ArrayList()

        // Must run before the adapter is built: loadGenres replaces jsonList_ganer with a new
        // list, and an adapter created earlier would keep the old empty one.
        loadGenres()
        ganerAdaptor = GanerAdaptor(jsonList_ganer) { itemDto, position ->
            open_ganner(itemDto)
        }
        genreRow.adapter= ganerAdaptor
        // Passes 0 and Int.MAX_VALUE to addBigRows, asking for every cached section.
        loadSections(0, Int.MAX_VALUE)

        // Set up only the first time this fragment instance creates the story adapter; the
        // decoration check below also keeps repeated calls from stacking spacing.
        if (!::storyAdabtor.isInitialized) {
            storyRow.layoutManager =
                    LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            storyRow.setHasFixedSize(true)
            jsonList_story = ArrayList()
            storyAdabtor = StoryAdaptor(jsonList_story) { itemDto, position ->
                if (itemDto.title == "نمایش بیشتر") open_static_story(itemDto, position)
                else open_story(itemDto, position)
            }
            storyRow.adapter = storyAdabtor
            if (storyRow.itemDecorationCount == 0) {
                storyRow.addItemDecoration(HorizontalSpaceItemDecoration(-15))
            }
        }

        loadSlides()
    }
    /**
     * Restores paging state from the cache and builds the section rows on a background coroutine
     * through addBigRows. Does nothing when there is no cached home.
     */
    private fun loadSections(startRow: Int, endRow: Int) {
        if (cach.home == null) return
        try {
            // When "pagination" is missing, currentPage and hasNextPage keep their current values;
            // a malformed object is logged and skipped.
            if (cach.home?.has("pagination") == true) {
                val pagination = cach.home!!.getJSONObject("pagination")
                currentPage = pagination.optInt("page", 1)
                hasNextPage = pagination.optBoolean("has_next", true)
            }
        } catch (e: Exception) { e.printStackTrace() }
        // A cache without "dynamic" gives an empty array, and so no sections.
        val jsonArr = cach.home!!.optJSONArray("dynamic") ?: org.json.JSONArray()
        val jsonObjs = Array(jsonArr.length()) { i -> jsonArr.getJSONObject(i) }
        // Set before the coroutine starts, so loadNextPage cannot request a page while the cached
        // rows are still being built.
        isRebuildingList = true
        CoroutineScope(Dispatchers.IO).launch {
            addBigRows(jsonObjs, startRow, endRow)
        }
    }
    private fun loadGenres() {
        if (cach.home == null) return
        // getJSONObject and getJSONArray throw JSONException if "static" or "ganers" is missing.
        val jsonArr=cach.home!!.getJSONObject("static").getJSONArray("ganers")
        jsonList_ganer= ArrayList()
        val jsonObjs = Array(jsonArr.length()) { i -> jsonArr.getJSONObject(i) }
        // Reversed, so the last genre in the JSON is shown first: [a, b, c] becomes c, b, a.
        for (obj in jsonObjs.reversed()) {
            jsonList_ganer.add(Ganer(obj))
        }
    }

    /**
     * Parses the slider entries off the main thread, in reverse JSON order as the genres are, and
     * hands the list to setSliderList on the main thread.
     */
    private fun loadSlides() {
        if (cach.home == null) return
        CoroutineScope(Dispatchers.IO).launch {
            val jsonArr=cach.home!!.getJSONObject("static").getJSONArray("slider")
            val slides=ArrayList<Slide>()
            val jsonObjs = Array(jsonArr.length()) { i -> jsonArr.getJSONObject(i) }
            for (obj in jsonObjs.reversed()) {
                slides.add(Slide(obj))
            }
            withContext(Dispatchers.Main) {
                setSliderList(this@HomeFragment, slides)
            }
        }
    }

    fun set_data_last_seen(){
        // The context is read before the background work starts; a detached fragment skips the
        // reload.
        val ctx = context ?: return
        CoroutineScope(Dispatchers.IO).launch {
            loadLastSeen(ctx, this@HomeFragment)
        }
    }

    /**
     * Fetches the story list. Success goes to set_data, and each failure path posts a server-error
     * action to the main thread.
     */
    fun get_data() {
        val url = URLs.all_Story
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException)   = runOnUiThread(ServerErrorOnFailure(this@HomeFragment))
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A non-2xx status is reported without reading the body.
                    if (!response.isSuccessful) {runOnUiThread(ServerErrorOnResponse(this@HomeFragment));return}
                    try {
                        val responseData = response.body?.string() ?: ""
                        val result = JSONObject(responseData)
                        if (result.getBoolean("status")) {
                            val js = result.getJSONArray("data")
                            set_data(js)
                        }else{
                            val message=result.getString("message")
                            // Two specific server messages mean the session was replaced, and they
                            // open the type 2 dialog, which leads to login; any other message
                            // gives the retry dialog.
                            if(message=="Authorization 💩" || message=="insert real token"){
                                error_other_device()
                            }else{
                                server_error()
                            }
                        }
                    } catch (e: JSONException) {runOnUiThread(ServerErrorAfterResponse(this@HomeFragment))}
                    catch (e: IOException) {runOnUiThread(ServerErrorOnFailure(this@HomeFragment))}
                }
            }
        })
    }
    fun set_data(js: JSONArray) {
        // The array is also turned into a string here, and both are handed to SetDataWork on an IO
        // coroutine.
        val raw = js.toString()
        CoroutineScope(Dispatchers.IO).launch { SetDataWork(js, raw, this@HomeFragment).invoke(this) }
    }

    fun get_data_one_story(id_story:Int) {
        // The progress dialog is not cancelable. Every path of the callback below posts an action:
        // failure (or a body cut off while read), non-2xx, done or parse error.
        dialog.show()
        val url = URLs.one_Story
        val formBody = FormBody.Builder()
            .add("id", id_story.toString())
            .build()
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .addHeader("Authorization", cach.token)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException)   = runOnUiThread(OneStoryFailure(this@HomeFragment))
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {runOnUiThread(OneStoryResponseFailure(this@HomeFragment));return}
                    try {
                        val responseData = response.body?.string() ?: ""
                        val result = JSONObject(responseData)
                        val status=result.getBoolean("status")
                        // The progress dialog is hidden once status parses, before success or
                        // failure is decided; if "status" is missing, the catch below posts the
                        // error action instead.
                        runOnUiThread(OneStoryResponseDismiss(this@HomeFragment))
                        if (status) {
                            val js = result.getJSONArray("data")
                            set_data_story(js)
                        }else{
                            val message=result.getString("message")
                            runOnUiThread(OneStoryToast(this@HomeFragment, message))
                        }
                    } catch (e: JSONException) {runOnUiThread(OneStoryResponseError(this@HomeFragment))}
                    catch (e: IOException) {runOnUiThread(OneStoryFailure(this@HomeFragment))}
                }
            }
        })
    }
    /**
     * Parses the single-story response on an IO coroutine through setDataStoryBody.
     */
    fun set_data_story(response_story: JSONArray) {
        CoroutineScope(Dispatchers.IO).launch { setDataStoryBody(response_story, this@HomeFragment) }
    }

    /**
     * Type 0 dialog: the positive button retries through refreshHome after a connectivity check,
     * and the negative button opens support. The empty first label leaves the neutral button
     * without text.
     */
    fun server_error() = showTvDialog("",
        "ارتباط با سرور برقرار نشد! از اتصال اینترنت خود مطمین شوید و در صورت رفع نشدن به پشتیبانی اطلاع بدهید!",
        "", "تلاش مجدد", "پشتیبانی", 0)
    /**
     * Type 2 dialog: the positive button opens login, and the negative button opens support.
     */
    fun error_other_device() = showTvDialog("",
        "دیوایس دیگری در حال استفاده از حساب کاربری شماست. لطفا مجدد لاگین کنید.",
        "", "ورود", "پشتیبانی", 2)

    fun open_login(){
        startActivity(Intent(requireContext(),Login::class.java))
        // Finishing the host activity keeps Back from returning to a home screen with a replaced
        // session.
        requireActivity().finish()
    }

    /**
     * The target screen reads the section through the static Ganer_model fields, so they must be
     * set before startActivity.
     */
    fun open_section (id_ganner:Int,name:String){
        Ganer_model.id=id_ganner
        Ganer_model.name=name
        startActivity(Intent(getContext(),Ganers1::class.java))
    }
    fun open_ganner (ganer: Ganer){
        Ganer_model.id=ganer.id
        Ganer_model.name=ganer.title
        startActivity(Intent(getContext(),Ganers1::class.java))
    }
    fun open_Slider (index: Int){
        // An index outside the slider list does nothing.
        val slide = jsonList_slider.getOrNull(index) ?: return
        // For "move" slides, data holds a numeric id for load_and_open_details, and a non-numeric
        // value does nothing; any other type treats data as a URL.
        if (slide.type=="move"){
            val id : Int = slide.data.toIntOrNull() ?: return
            val act = activity ?: return
            load_and_open_details(act, id) { server_error() }
        }
        else{
            openLink(slide.data)
        }
    }
    /**
     * Opens the URL in whatever app handles ACTION_VIEW. When no app can, a long toast is shown.
     */
    private fun openLink(url: String) {
        val ctx = context ?: return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(ctx, "برنامه‌ای برای باز کردن این لینک روی دستگاه شما پیدا نشد", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * DetailsView gets its item through the static ModelDetails fields rather than intent extras.
     */
    fun open_details (food: Food, index: Int){
        val intent = Intent(getContext(), DetailsView::class.java)
        ModelDetails.idd=food.id
        ModelDetails.foodd=food
        ModelDetails.normall=true
        startActivity(intent)
    }
    fun open_last_seen (food: Food, index: Int){
        val intent = Intent(getContext(), DetailsView::class.java)
        ModelDetails.idd=food.id
        ModelDetails.foodd=food
        ModelDetails.normall=true
        startActivity(intent)
    }
    /**
     * Stores the item and position in fields because the dialog's button callback runs later, and
     * shows the type 5 confirm dialog.
     */
    fun alert_remove (food: Food, position: Int){
        food_to_remove = food
        remove_position = position
        showTvDialog(food.title, " آیا میخواید از واچ لیست شما حذف شود؟",
            "", "حذف", "انصراف", 5)
    }
    /**
     * Removes the first stored last-seen entry whose id matches food.id, saves the list back and
     * reloads the row.
     */
    fun remove_last(food: Food, position: Int){
        val context = infer.context
        val json = PrefUtil(context).getJSON("last_seen")
        val list=json!!.getJSONArray("foods")
        for (i in 0 until list.length()){
            val js = list.getJSONObject(i)
            val id = js.getInt("id")
            // The loop returns right after removing, so the shifted indices of the remaining
            // entries are never read.
            if (id == food.id){list.remove(i);
                val object_js = JSONObject()
                object_js.put("foods",list)
                PrefUtil(infer.context).setJSON("last_seen",object_js);
                println("this is fucking js333   = ="+object_js)
                set_data_last_seen()
                return
            }
        }
    }
    fun open_static_story (story:Story, index: Int){
        startActivity(Intent(getContext(), All_Story_View::class.java))
    }
    /**
     * The title is stored first because the story screen opened after get_data_one_story reads it
     * from ModelDetails_story.
     */
    fun open_story (story: Story, index: Int){
        ModelDetails_story.title = story.title
        get_data_one_story(story.id)
    }
    private fun check_not(){
        startActivity(Intent(getContext(),NotListView::class.java))
    }

    /**
     * Runs the action on the host activity's main thread. When the fragment has no activity, the
     * action is dropped.
     */
    fun runOnUiThread(action: () -> Unit) {
        val mainActivity = activity
        mainActivity?.runOnUiThread {
            action()
        }
    }
    /**
     * Builds the shared three-button dialog and routes the clicks by dialogType. It can be called
     * from any thread, because all building happens inside host.runOnUiThread.
     */
    private fun showTvDialog(
        title: String,
        content: String,
        button1Text: String,
        button2Text: String,
        button3Text: String,
        dialogType: Int
    ) {
        val host = activity ?: return

        host.runOnUiThread {
            // Guard: the fragment can be removed (e.g. user navigates away while a request is
            // in flight) before this UI-thread callback runs. Don't touch the UI then.
            if (!isAdded || host.isFinishing || host.isDestroyed) return@runOnUiThread
            val dialog = AlertDialog.Builder(host, R.style.DarkDialog)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNeutralButton(button1Text) { _, _ ->
                    handleButton1Click(dialogType)
                }
                .setPositiveButton(button2Text) { _, _ ->
                    handleButton2Click(dialogType)     // Retry, login or remove
                }
                .setNegativeButton(button3Text) { _, _ ->
                    handleButton3Click(dialogType)     // Support
                }
                .create()

            configureDialogAppearance(dialog)
            setupDialogListeners(dialog)
            dialog.show()
        }
    }

    private fun handleButton1Click(dialogType: Int) {
    }

    /**
     * Type 0 checks connectivity again, so with no network the no_internet dialog replaces the
     * retry; type 2 goes to login, and type 5 removes the item stored by alert_remove.
     */
    private fun handleButton2Click(dialogType: Int) {
        when (dialogType) {
            0 -> {
                if (!isAdded) return
                if (isOnline(requireContext())) {
                    refreshHome()
                } else no_internet()
            }
            2 -> open_login()
            5 -> remove_last(food_to_remove, remove_position)
        }
    }

    private fun handleButton3Click(dialogType: Int) {
        when (dialogType) {
            // For type 5, the negative button only closes the dialog.
            0, 1, 2 -> openLink(URLs.sup_telegram)
        }
    }

    private fun configureDialogAppearance(dialog: AlertDialog) {
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.apply {
            // The dialog is 80% of the screen width, so 1080 px gives (1080 * 0.8).toInt() = 864
            // px, and it is laid out right to left.
            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
            applyPopupStyle(this)
        }
    }

    private fun setupDialogListeners(dialog: AlertDialog) {
        // Dialog buttons and the title view exist only after the dialog is shown, so they are
        // styled from the show listener.
        dialog.setOnShowListener {
            configureTitleView(dialog)
            configureButtons(dialog)
        }

        dialog.setOnKeyListener { _, keyCode, event ->
            handleKeyEvents(dialog, keyCode, event)
        }
    }

    private fun configureTitleView(dialog: AlertDialog) {
        // Uses the AppCompat title id, and the block is skipped when the dialog has no title view.
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.apply {
            gravity = Gravity.CENTER
            layoutDirection = View.LAYOUT_DIRECTION_RTL
            textDirection = View.TEXT_DIRECTION_RTL
            textAlignment = View.TEXT_ALIGNMENT_CENTER

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
        }
    }

    private fun configureButtons(dialog: AlertDialog) {
        val posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val neuButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)

        posButton?.setTextColor(ContextCompat.getColor(dialog.context, R.color.orange))
        negButton?.setTextColor(ContextCompat.getColor(dialog.context, R.color.color_light_select))
        neuButton?.setTextColor(ContextCompat.getColor(dialog.context, R.color.select))

        listOf(posButton, negButton, neuButton).forEach { button ->
            button?.let { applyPopupFocus(it) }
        }

        // Builds a vertical D-pad focus chain positive → negative → neutral, starting on the
        // positive button; a missing neighbour points back at the button itself.
        posButton?.apply {
            requestFocus()
            nextFocusDownId = negButton?.id ?: id
        }

        negButton?.apply {
            nextFocusDownId = neuButton?.id ?: id
            nextFocusUpId = posButton?.id ?: id
        }

        neuButton?.apply {
            nextFocusUpId = negButton?.id ?: id
        }
    }

    /**
     * The center key clicks whichever button has focus. Releasing Back is consumed, so the dialog
     * stays open until a button is chosen.
     */
    private fun handleKeyEvents(dialog: AlertDialog, keyCode: Int, event: KeyEvent): Boolean {
        return when {
            keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN -> {
                (dialog.currentFocus as? Button)?.performClick()
                true
            }

            keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> true

            else -> false
        }
    }

    /**
     * Type 0, so its retry runs the same connectivity check again.
     */
    fun no_internet()= showTvDialog(
        "","به دلیل آنلاین بودن اپلیکیشن لطفا از متصل بودن اینترنت خود اطمینان حاصل کنید و سپس تلاش مجدد را بزنید.",
        "", "تلاش مجدد", "پشتیبانی", 0
    )

    /**
     * Reloads the whole home JSON. Every callback path ends in finishRefresh, which clears the
     * latch and runs the chosen action on the main thread.
     */
    fun refreshHome() {
        if (isRefreshing) return
        isRefreshing = true
        // Also shows the spinner when the refresh comes from a dialog button rather than a swipe.
        swipeRefresh.isRefreshing = true
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(URLs.home)
            .get()
            .addHeader("Authorization", cach.token)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) =
                finishRefresh(OnFailureServerError(this@HomeFragment))
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) { finishRefresh(OnResponseServerError(this@HomeFragment)); return }
                    try {
                        val body = JSONObject(response.body?.string() ?: "")
                        if (body.getBoolean("status")) {
                            val data = body.getJSONObject("data")
                            val tokenMadaret = tryGetString(body, "token_madaret")
                            finishRefresh(SaveTokenAndRefresh(tokenMadaret, this@HomeFragment, data, body))
                        } else {
                            val message = body.optString("message")
                            finishRefresh(ErrorForMessage(message, this@HomeFragment))
                        }
                    } catch (_: Exception) { finishRefresh(OnResponseServerErrorAlt(this@HomeFragment)) }
                }
            }
            private fun finishRefresh(block: () -> Unit) {
                activity?.runOnUiThread {
                    // Cleared before the isAdded check, so a later refresh is not blocked when
                    // this one finishes after the fragment was removed.
                    isRefreshing = false
                    if (!isAdded) return@runOnUiThread
                    swipeRefresh.isRefreshing = false
                    block()
                    // Consumed here so the focus request happens only once, after the rows that
                    // follow the refresh.
                    if (focusProfileAfterRefresh) {
                        focusProfileAfterRefresh = false
                        homeList.post { if (isAdded) profile_bt.requestFocus() }
                    }
                }
            }
        })
    }

    /**
     * Item count includes the header and footer. With 10 sections the count is 12, and loading
     * starts once position 9 (section index 8) becomes visible.
     */
    fun checkLoadMore() {
        if (!isAdded || view == null) return
        val lm = homeList.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = lm.findLastVisibleItemPosition()
        if (lastVisible >= lm.itemCount - 3) {
            loadNextPage()
        }
    }

    private fun loadNextPage() {
        // No page while one is loading, a refresh is running, the cached rows are being rebuilt,
        // or the server said there are no more.
        if (isLoadingPage || isRefreshing || isRebuildingList || !hasNextPage) return
        if (SystemClock.elapsedRealtime() < nextPageRetryAt) return
        isLoadingPage = true
        val generationAtStart = homeGeneration
        val nextPage = currentPage + 1
        loadingNextPage.visibility = View.VISIBLE

        val url = URLs.home + "?page=" + nextPage
        android.util.Log.d("API_REQUEST", "--> Fetching next home page: $url")

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("Authorization", cach.token)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                android.util.Log.e("API_REQUEST", "--> Request failed for page $nextPage", e)
                finishLoading(true)
            }
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Network and status failures count as retries, so the five-second backoff
                    // applies.
                    if (!response.isSuccessful) { finishLoading(true); return }
                    // Do all network-result parsing on this background thread; only UI
                    // mutation below is marshalled to the main thread.
                    val parsedObjects = ArrayList<JSONObject>()
                    val newBigs = ArrayList<Big>()
                    var newPagination: JSONObject? = null

                    try {
                        val bodyStr = response.body?.string() ?: ""
                        val result = JSONObject(bodyStr)
                        if (!result.optBoolean("status", false)) {
                            val msg = result.optString("message", "")
                            // Only these two messages mark the end of paging; they clear
                            // hasNextPage without a backoff, and any other false status is retried
                            // later.
                            val isEnd = msg == "page not found" || msg == "no data"
                            if (isEnd) android.util.Log.d("API_REQUEST", "--> Reached end of home pages ($msg)")
                            finishLoading(isRetry = !isEnd) { if (isEnd) hasNextPage = false }
                            return
                        }

                        val tokenMadaret = result.optString("token_madaret", "")
                        // A new token is adopted only when it is non-blank, not the literal text
                        // "null" and different from the current one; it is then kept in memory and
                        // in preferences.
                        if (tokenMadaret.isNotBlank() && tokenMadaret != "null" && tokenMadaret != cach.token) {
                            cach.token = tokenMadaret
                            try { val ctx = context; if (ctx != null) PrefUtil(ctx).setString("token", tokenMadaret) } catch (e: Exception) { e.printStackTrace() }
                        }

                        // The first matching location wins: data.dynamic, then data.data,
                        // data.list, a top-level data array and finally a top-level dynamic array.
                        val jsDynamic = when {
                            result.optJSONObject("data")?.has("dynamic") == true ->
                                result.optJSONObject("data")?.optJSONArray("dynamic")
                            result.optJSONObject("data")?.has("data") == true ->
                                result.optJSONObject("data")?.optJSONArray("data")
                            result.optJSONObject("data")?.has("list") == true ->
                                result.optJSONObject("data")?.optJSONArray("list")
                            result.optJSONArray("data") != null -> result.optJSONArray("data")
                            result.optJSONArray("dynamic") != null -> result.optJSONArray("dynamic")
                            else -> null
                        }
                        // Pagination nested in data is preferred over a top-level object.
                        newPagination = result.optJSONObject("data")?.optJSONObject("pagination") ?: result.optJSONObject("pagination")

                        if (jsDynamic != null && jsDynamic.length() > 0) {
                            for (i in 0 until jsDynamic.length()) {
                                val obj = jsDynamic.optJSONObject(i) ?: continue
                                // Added before the empty check, so sections with no items are
                                // still appended to the cache even though they get no row.
                                parsedObjects.add(obj)
                                // Items are looked for under several keys, and the first array
                                // present is used.
                                val list_data = obj.optJSONArray("list_data") ?: obj.optJSONArray("data") ?: obj.optJSONArray("list") ?: obj.optJSONArray("foods") ?: obj.optJSONArray("movies") ?: org.json.JSONArray()
                                if (list_data.length() == 0) continue
                                val big = Big(obj)
                                val dataList = ArrayList<Food>()
                                for (j in 0 until list_data.length()) {
                                    val jObj = list_data.optJSONObject(j) ?: continue
                                    dataList.add(Food(jObj))
                                }
                                // Each section gets its own FoodAdaptor here, off the main thread;
                                // a click opens the details screen.
                                big.list_data = FoodAdaptor(dataList) { itemDto, clickedPosition ->
                                    open_details(itemDto, clickedPosition)
                                }
                                newBigs.add(big)
                            }
                        } else {
                            android.util.Log.d("API_REQUEST", "--> jsDynamic is null or empty in page $nextPage")
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("API_REQUEST", "--> Error parsing page $nextPage", e)
                        finishLoading(isRetry = true); return
                    }

                    finishLoading(isRetry = false) {
                        val paginationObj = newPagination
                        if (paginationObj != null) {
                            // Without pagination in the response, the page just fetched becomes
                            // current and more pages are assumed.
                            currentPage = paginationObj.optInt("page", nextPage)
                            hasNextPage = paginationObj.optBoolean("has_next", hasNextPage)
                        } else {
                            currentPage = nextPage
                            hasNextPage = true
                        }
                        // org.json hands back the cached array itself, so the put calls below
                        // extend the cache in place; with no cached home, nothing is stored.
                        val cacheArr = cach.home?.optJSONArray("dynamic") ?: org.json.JSONArray()
                        for (obj in parsedObjects) cacheArr.put(obj)
                        // The page state goes with them, so a rebuild resumes after the last page.
                        try { if (cach.home != null) cach.home!!.put("dynamic", cacheArr).put("pagination", JSONObject().put("page", currentPage).put("has_next", hasNextPage)) } catch (_: Exception) {}
                        // New sections are appended after the existing ones and show up through
                        // notifyDataSetChanged.
                        newBigs.forEach { jsonList_big.add(it) }
                        bigAdabtor.notifyDataSetChanged()
                    }
                }
            }

            // Runs the result on the main thread. When the activity is gone, the latch is cleared
            // directly on this callback thread and the result is dropped.
            private fun finishLoading(isRetry: Boolean, apply: (() -> Unit)? = null) {
                val a = activity
                if (a == null) { isLoadingPage = false; return }
                a.runOnUiThread {
                    // Always release the loading latch so scrolling never gets stuck.
                    isLoadingPage = false
                    // Back off for five seconds after a failed load.
                    if (isRetry) nextPageRetryAt = SystemClock.elapsedRealtime() + 5_000L
                    if (!isAdded) return@runOnUiThread
                    loadingNextPage.visibility = View.GONE
                    // Apply the result only if no full refresh happened while this page was in flight.
                    if (generationAtStart == homeGeneration) apply?.invoke()
                    // After a failure the next check waits out the same five seconds as the
                    // backoff. After success it runs at once, so a screen that is still short of
                    // rows keeps loading.
                    if (isRetry) homeList.postDelayed({ checkLoadMore() }, 5_000L)
                    else homeList.post { checkLoadMore() }
                }
            }
        })
    }

    /**
     * Asks for a password when none has been created yet; otherwise offers the terms once per
     * process when they are not accepted. Only one of the two is shown per call.
     */
    private fun check_password_or_terms() {
        val isPassCreated = cach.is_pp_ok()
        if (!isPassCreated) {
            // Deferred by 200 ms, and skipped if the fragment or its activity has gone away in the
            // meantime.
            infer.postDelayed({
                val a = activity ?: return@postDelayed
                if (!isAdded || a.isFinishing) return@postDelayed
                // forceNew is true, and after the sheet is done the callback sets the flag that
                // moves focus to the profile button after the next refresh.
                showSetPasswordSheet(a, forceNew = true) { focusProfileAfterRefresh = true }
            }, 200)
        } else if (!isTermsAccepted() && !termsAskedThisSession) {
            termsAskedThisSession = true
            showTermsDialog(requireActivity(), null)
        }
    }

}
