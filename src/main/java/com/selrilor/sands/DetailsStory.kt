/*
 * Shows a full-screen sequence of stories from ModelDetails_story.story, one at a time, with a row
 * of progress segments marking which stories have been reached. The index in starter is the shared
 * state: buttons, taps on a tap zone and D-pad keys move it forward or back, and set_data_story
 * redraws the title, text, background image, segments and the type-specific panel for that index.
 * Movie stories fill a horizontal food list, trailer stories a trailer list, and url stories show
 * a link button. set_up_progres must run before the first set_data_story, because set_data_story
 * relies on progAdabtor.
 */
package com.selrilor.sands

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selrilor.sands.player.PlayerVCC

import koleton.api.hideSkeleton

import org.json.JSONArray

class DetailsStory : AppCompatActivity() {
    private lateinit var  close_bt :ImageButton
    private lateinit var  title1 :TextView
    private lateinit var  title2 :TextView
    private lateinit var link_bt :Button
    private lateinit var loadi:ProgressBar
    private lateinit var    main_img:ImageView
    private lateinit var  content :TextView
    private lateinit var next_bt :ImageButton
    private lateinit var previs_bt :ImageButton
    private lateinit var progAdabtor : ProgAdabtor
    /**
     * Index of the story on screen, kept between 0 and list_stee.size - 1 by the navigation
     * methods.
     */
    var starter  =0
    private lateinit var trillerAdabtor :NewTrillerAdabtor



    private lateinit var foodAdaptor: FoodAdaptor
    private lateinit var trillerList:ArrayList<Triller>
    private lateinit var progressRow: RecyclerView
    /**
     * One Prog per story. Segments hold "1" for the current story and every story before it, and
     * "" for later ones.
     */
    var list_stee = ArrayList<Prog>()
    private lateinit var collection1: RecyclerView

    private lateinit var collection2: RecyclerView


    private lateinit var foodList:ArrayList<Food>


    /**
     * Treats a missing context as doomed, and an Activity as doomed once it is destroyed or
     * finishing. An Application or any other context is never treated as doomed.
     */
    fun isDoomed(context: Context?): Boolean {
        if (context == null) {
            return true
        } else if (context is Application) {
            return false
        } else if (context is Activity) {
            return context.isDestroyed || context.isFinishing
        } else {
            return false
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_details_story)
        // Pads the root view by the system bar insets so that, with edge-to-edge drawing, content
        // is not hidden under the transparent status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }


        // Starts at the first story and rebuilds the segment list, so its size always equals the
        // number of stories.
        starter =0
        list_stee = ArrayList()

        // One progress segment per story
        for (y in ModelDetails_story.story){
            val item =Prog("")

            list_stee.add(item)
        }
        collection1 = findViewById(R.id.collection1)
        collection2 = findViewById(R.id.collection2)
        link_bt =findViewById(R.id.link_bt)
        loadi = findViewById(R.id.loading1)
        main_img = findViewById(R.id.back_gr)


        progressRow = findViewById(R.id.progresss)

        next_bt = findViewById(R.id.right_bt)
        previs_bt =findViewById(R.id.left_bt)
        next_bt.setOnClickListener{
            show_next_story()
        }
        previs_bt.setOnClickListener{
            show_previous_story()
        }
        setup_tap_zone()
        collection2 = findViewById(R.id.collection2)
        collection2.setHasFixedSize(true)
        collection2.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        trillerList = ArrayList()


        collection1.setHasFixedSize(true)

//Compact using let
        val screenWidthDp = let {
            val displayMetrics = resources.displayMetrics
            (displayMetrics.widthPixels / displayMetrics.density) - 20
        }

        println("width width width width is =>$screenWidthDp")

        val pluse = (screenWidthDp / 108).toInt()
        println("pluse pluse pluse pluse is =>$pluse")


        collection1.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        close_bt =findViewById(R.id.close_bt)
        title1 =findViewById(R.id.textView20)
        title2 =findViewById(R.id.textView22)
        content =findViewById(R.id.textView21)
        title1.setText(ModelDetails_story.title)







        close_bt.setOnClickListener{
            finish()
        }

        // Must come before set_data_story(starter), which calls progAdabtor.notifyDataSetChanged()
        // on this lateinit adapter.
        set_up_progres()


        set_data_story(starter)
        // On TV the three buttons swap between the tv_clear1 and tv_clear2 backgrounds, so the
        // D-pad focus can be seen.
        if (URLs.type == "tv"){
            close_bt.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    close_bt
                        .setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    close_bt
                        .setBackgroundResource(R.drawable.tv_clear2)
                }
            }


            next_bt.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    next_bt
                        .setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    next_bt
                        .setBackgroundResource(R.drawable.tv_clear2)
                }
            }
            previs_bt.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    previs_bt
                        .setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    previs_bt
                        .setBackgroundResource(R.drawable.tv_clear2)
                }
            }
        }


    }



    /**
     * Moving past the last story closes the activity. With 3 stories and starter at 2, the check 2
     * < 2 fails and finish() is called.
     */
    fun show_next_story(){
        if (starter < list_stee.size-1){
            starter+=1
            set_data_story(starter)
        }else{
            finish()
        }
    }
    /**
     * At the first story this does nothing, so the index never goes below 0.
     */
    fun show_previous_story(){
        if ( starter>0){
            starter-=1
            set_data_story(starter)
        }
    }
    /**
     * Read on each call, so tap and key handling follow the current layout direction of the root
     * view.
     */
    internal val isRtl: Boolean
        get() = findViewById<View>(R.id.main).layoutDirection ==
                View.LAYOUT_DIRECTION_RTL

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture and can report
     * onSingleTapUp.
     */
    private fun setup_tap_zone() {
        val tapZone = findViewById<View>(R.id.tap_zone)
        val gestureDetector =
            GestureDetector(
                this,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDown(e: MotionEvent) = true

                    // Example in LTR with a zone 1000 px wide: a tap at x = 700 gives (700 < 500)
                    // == false, which is true, so the next story is shown.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        // In LTR a tap on the right half shows the next story,
                        // the left half the previous one; RTL mirrors this
                        if ((e.x < tapZone.width / 2f) == isRtl) {
                            show_next_story()
                        } else {
                            show_previous_story()
                        }
                        return true
                    }
                },
            )
        tapZone.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
    }
    /**
     * Left and right arrows change the story only when focus is outside both lists. Otherwise they
     * go to super, so the focused list can scroll.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
            event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            if (!isFocusInside(collection1) && !isFocusInside(collection2)) {
                // Only the first key-down acts, so holding an arrow moves one story rather than
                // one per repeat. In LTR, RIGHT gives (false == false), so the next story is
                // shown.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    val wantsNext = (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) == isRtl
                    if (wantsNext) {
                        show_next_story()
                    } else {
                        show_previous_story()
                    }
                }
                // Both the down and up events are consumed, so the arrow does not also move focus
                // between views.
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Walks up the parent chain from the focused view. A container that is not VISIBLE never
     * counts, so arrows still switch stories while a list is hidden as INVISIBLE.
     */
    private fun isFocusInside(container: View): Boolean {
        if (container.visibility != View.VISIBLE) return false
        var view = currentFocus ?: return false
        while (true) {
            if (view === container) return true
            view = view.parent as? View ?: return false
        }
    }
    /**
     * The first onStart only clears firsyy. On later returns to the screen, the activity closes if
     * cach.start_new_download is set.
     */
    override fun onStart() {
        super.onStart()
        if (firsyy){
            firsyy =false
        }else{
            if (cach.start_new_download){
                finish()
            }
        }
    }
    /**
     * index must be a valid position in ModelDetails_story.story, or the lookup throws.
     */
    fun set_data_story(index:Int){
        var item = ModelDetails_story.story[index]
        title2.setText(ModelDetails_story.story[index].title)
        content.setText(ModelDetails_story.story[index].content)
        // Mark every segment up to the current story as seen
        var b=0
        // Example with 5 stories and index 2: the segments become "1", "1", "1", "", "".
        for (p in list_stee){
            if (b<=index){
                list_stee[b] =Prog("1")
            }else{
                list_stee[b] =Prog("")
            }
            b++
        }
        progAdabtor.notifyDataSetChanged()
        // Clears the previous story's image so it is not shown while Glide loads the new one.
        main_img.setImageBitmap(null)



        var inputImage = ModelDetails_story.story[index].full_address_imgage
        var cc = ModelDetails_story.story[index].image
        val imageAddress: String
        // A full_address_imgage equal to the string "null" means there is no full address. In that
        // case the address comes from image (a full address with its old host swapped for
        // url_replice, a path under media_url), and otherwise the full address is used as is.
        if (inputImage=="null"){
            System.out.println("fuck you")
            if (cc.startsWith("http")){
                imageAddress =cc.toString().replace("images.site.example",URLs.url_replice)
            }else{
                imageAddress =URLs.media_url +"/"+cc
            }

        }else{
            System.out.println("fuck me")
            imageAddress =inputImage!!
        }
        // The chosen address is parsed as a Uri, and Glide loads it centre-cropped into the
        // background view with no placeholder.
        val uri: Uri = Uri.parse(imageAddress)
        val myBuilder =  Glide.with(this).load(uri).centerCrop().placeholder(null)

        myBuilder.into(main_img)

        // Each known type sets the visibility of the link button and both lists. Any other type
        // string leaves them as the previous story set them. movie and trailer stories must carry
        // a non-null array, or the !! throws.
        if (ModelDetails_story.story[index].type == "movie"){
            link_bt.setVisibility(View.INVISIBLE)
            collection1.setVisibility(View.VISIBLE)
            collection2.setVisibility(View.INVISIBLE)
            set_data(item.movie!!)
        }else if (ModelDetails_story.story[index].type == "trailler"){
            link_bt.setVisibility(View.INVISIBLE)

            collection1.setVisibility(View.INVISIBLE)
            collection2.setVisibility(View.VISIBLE)
            set_data_railer(item.trailer!!)
        }else if (ModelDetails_story.story[index].type == "url"){
            link_bt.setVisibility(View.VISIBLE)
            collection1.setVisibility(View.INVISIBLE)
            collection2.setVisibility(View.INVISIBLE)
            // Replaced on each url story, so the button always opens the link of the story on
            // screen.
            link_bt.setOnClickListener{
                val webpage = Uri.parse(item.link)

                val svc_intent =  Intent(Intent.ACTION_VIEW,webpage )
                startLink(svc_intent)
            }
        }else if (ModelDetails_story.story[index].type == "other"){
            link_bt.setVisibility(View.INVISIBLE)
            collection1.setVisibility(View.INVISIBLE)
            collection2.setVisibility(View.INVISIBLE)
        }


    }
    /**
     * Rebuilds the trailer list from the array and attaches a new adapter, so nothing remains from
     * the previous story.
     */
    fun set_data_railer(js: JSONArray){
        trillerList =ArrayList()
        // Reads every element as a JSONObject. An element that is not an object makes org.json
        // throw a JSONException.
        val json = Array(js.length(), js::getJSONObject)
        for ( a in json) {
            println("hello sam omadi inja =>$a")
            val item_food = Triller(a)


            trillerList.add(item_food)
        }
        collection2.hideSkeleton()
        if (trillerList.count() == 0){
            // The list is reversed whether it is empty or not, so items appear in the opposite
            // order to the array.
            trillerList.reverse()
        }else{
            trillerList.reverse()
        }


        // A tap on a trailer opens the player for that item. The two Int arguments the adapter
        // passes are ignored.
        trillerAdabtor =NewTrillerAdabtor(trillerList){itemDto: Triller, _: Int, _: Int -> open_Triller(itemDto)  }



        collection2.adapter = trillerAdabtor
        collection1.refreshDrawableState()

    }
    /**
     * PlayerVCC receives the trailer through the shared Movie_data fields, which must be set
     * before the activity starts.
     */
    fun open_Triller(movie:Triller){
        Movie_data.type ="triller"
        Movie_data.item_triller =movie
        var svc_intent =  Intent(this, PlayerVCC::class.java)
        startActivity(svc_intent)

    }
    /**
     * DetailsView receives the selected id through ModelDetails. foodd is cleared and normall is
     * set to false before the start, so no earlier item's state is carried over.
     */
    fun open_movie(movie:Food){
        var svc_intent =  Intent(this, DetailsView::class.java)
        ModelDetails.idd = movie.id
        ModelDetails.foodd = null
        ModelDetails.normall = false
        startActivity(svc_intent)

    }
    /**
     * Works the same way as set_data_railer, but builds Food items for collection1. The click
     * handler opens the movie and logs the item and its position.
     */
    fun set_data(js: JSONArray){
        foodList =ArrayList()
        val json = Array(js.length(), js::getJSONObject)
        for ( a in json) {
            println("hello sam omadi inja =>$a")
            val item_food = Food(a)


            foodList.add(item_food)
        }
        collection1.hideSkeleton()
        if (foodList.count() == 0){
            foodList.reverse()
        }else{
            foodList.reverse()
        }


        foodAdaptor =FoodAdaptor(foodList){itemDto: Food, position: Int -> open_movie(itemDto)
            Log.e("MyActivity", "Clicked on item  $itemDto at position $position")
        }



        collection1.adapter = foodAdaptor
        collection1.refreshDrawableState()

    }

    /**
     * Binds the adapter to list_stee itself, so the in-place updates in set_data_story show up
     * after notifyDataSetChanged. Taps on a segment are only logged.
     */
    fun set_up_progres(){

        progressRow.setHasFixedSize(true)

//Compact using let
        val screenWidthDp = let {
            val displayMetrics = resources.displayMetrics
            (displayMetrics.widthPixels / displayMetrics.density) - 20
        }

        println("width width width width is =>$screenWidthDp")

        val pluse = (screenWidthDp / 108).toInt()
        println("pluse pluse pluse pluse is =>$pluse")

        progressRow.layoutManager =LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        progAdabtor = ProgAdabtor(list_stee){itemDto: Prog, position: Int ->
            Log.e("MyActivity", "Clicked on item  $itemDto at position $position")
        }
        progressRow.adapter =progAdabtor

    }
    /**
     * True until the first onStart, which tells onStart whether this is the first start or a
     * return to the screen.
     */
    var firsyy = true

}
