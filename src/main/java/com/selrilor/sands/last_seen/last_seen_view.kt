/*
 * Shows a grid of previously viewed foods read from the JSON stored in preferences under
 * "last_seen". onCreate sets up the edge-to-edge layout, the back button and the grid's column
 * count, then calls set_data. set_data turns the "foods" array into Food objects and attaches a
 * FoodAdaptor whose clicks go to open_Slider. open_Slider puts the chosen item in ModelDetails and
 * starts DetailsView. set_data needs collection to be assigned first, so it must run after the
 * RecyclerView lookup.
 */
package com.selrilor.sands.last_seen

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.DetailsView
import com.selrilor.sands.Food
import com.selrilor.sands.FoodAdaptor
import com.selrilor.sands.ModelDetails
import com.selrilor.sands.PrefUtil
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class last_seen_view : AppCompatActivity() {
    private lateinit var collection: RecyclerView
    private lateinit var foodAdaptor: FoodAdaptor
    private lateinit var foodList: ArrayList<Food>
    private lateinit var back_bt: ImageButton;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            SystemBarStyle.dark(Color.TRANSPARENT),
            SystemBarStyle.dark(Color.TRANSPARENT)
        )
        setContentView(R.layout.activity_last_seen_view)
        // The layout draws behind transparent system bars, so the root gets padding equal to the
        // bar insets to keep content clear of them; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        var type = URLs.type;
        if (type == "device") {

        }
        back_bt = findViewById<ImageButton>(R.id.imageButton2);
        back_bt.setOnClickListener {
            finish();
        }


        collection = findViewById<RecyclerView>(R.id.collectiom1)
        collection.setHasFixedSize(true)
        val displayMetrics = resources.displayMetrics
        // Width in dp (a Float, since density is a Float) minus a 20dp margin. For example, 1080px
        // at density 2.625 is 411.4dp, minus 20 gives 391.4, and 391.4 / 108 truncates to 3
        // columns.
        val screenWidth = displayMetrics.widthPixels / displayMetrics.density - 20
        println("width width width width is =>$screenWidth")
        val pluse = (screenWidth / 108).toInt()
        println("pluse pluse pluse pluse is =>$pluse")
        collection.layoutManager = GridLayoutManager(this, pluse)


        foodList = ArrayList()
        set_data();

    }
fun set_data(){
        foodList = ArrayList()
    try {
        // Rebuilds the list from the stored JSON each time it is called.
        val d:JSONObject=PrefUtil(this).getJSON("last_seen")!!;

        val ja: JSONArray = d.getJSONArray("foods");
        println("list severssevers counted   = =" + ja.length());
        val jsonObjects = arrayOfNulls<JSONObject>(ja.length());
        for (i in jsonObjects.indices) {
            jsonObjects[i] = ja.getJSONObject(i);
        }
        for (i in jsonObjects.indices) {
            val item = Food(jsonObjects[i]!!);
            foodList.add(item);
        }
        // Reversed so that the last entry in the stored array is shown first.
        foodList.reverse()
        foodAdaptor = FoodAdaptor(foodList) { item: Food, position: Int ->
            open_Slider(item,position);
            Log.e("MyActivity", "Clicked on item  " + item + " at position " + position)

        }
        collection.adapter = foodAdaptor
    } catch (e: JSONException) {
        foodList = ArrayList()
        foodAdaptor = FoodAdaptor(foodList) { item: Food, position: Int ->
            Log.e("MyActivity", "Clicked on item  " + item + " at position " + position)
        }
        collection.adapter = foodAdaptor
    }
    }
    /**
     * Passes the item to the next screen through the shared ModelDetails fields rather than intent
     * extras; they are set before startActivity.
     */
    fun open_Slider(food: Food, index: Int) {
        val intent = Intent(this, DetailsView::class.java)

        ModelDetails.idd = food.id
        ModelDetails.foodd = food
        ModelDetails.normall = true
        this.startActivity(intent)
    }
}
