/*
 * Binds a list of downloaded3 entries to card_downloaded rows, one row per list element.
 * onBindViewHolder fills each row from the entry's food data, picks a poster address, loads it
 * with Glide and wires four buttons. Every button click goes back through the single clickListener
 * with the entry, its position, an action string and the pressed button, so the caller decides
 * what each action does. On TV builds the buttons also swap backgrounds as focus moves.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selrilor.sands.models.downloaded3

/**
 * clickListener is the only path from a row back to the caller; the String argument is one of
 * "play", "subtitle", "info" or "remove".
 */
class DAdaptor(private val jsonList:ArrayList<downloaded3>, val clickListener:(downloaded3, Int, String, ImageButton)->Unit): RecyclerView.Adapter<DAdaptor.DAViewwHolder>(){

    /**
     * Caches the card's child views so findViewById runs once per inflated row, not on every bind.
     */
    class DAViewwHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val poster:ImageView = itemView.findViewById(R.id.imageView)
        val title:TextView = itemView.findViewById(R.id.textView)
        val imdb:TextView = itemView.findViewById(R.id.textView8)
        val year:TextView = itemView.findViewById(R.id.textView9)
        val double:TextView = itemView.findViewById(R.id.textView10)
        var type_icon:ImageView = itemView.findViewById(R.id.imageView5)
        var star_icon: ImageView = itemView.findViewById(R.id.imageView6)
        val title_download:TextView = itemView.findViewById(R.id.textView42)
        val play_bt:ImageButton = itemView.findViewById(R.id.imageButton17)
        val subtitle_bt:ImageButton = itemView.findViewById(R.id.imageButton18)
        val folder_bt:ImageButton = itemView.findViewById(R.id.imageButton19)
        val delete_bt:ImageButton = itemView.findViewById(R.id.imageButton20)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType:Int
    ): DAViewwHolder{
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_downloaded, parent, false)
        return DAViewwHolder(view)
    }

    override fun onBindViewHolder(holder:DAViewwHolder, position:Int){
        // Only when URLs.type is "tv", where buttons are driven by focus, does each button show
        // tv_clear1 while focused and tv_clear2 otherwise.
        if (URLs.type=="tv"){
            holder.play_bt.setOnFocusChangeListener { view, b ->
                if (b){
                    holder.play_bt.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    holder.play_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
            holder.subtitle_bt.setOnFocusChangeListener { view, b ->
                if (b){
                    holder.subtitle_bt.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    holder.subtitle_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
            holder.folder_bt.setOnFocusChangeListener { view, b ->
                if (b){
                    holder.folder_bt.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    holder.folder_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
            holder.delete_bt.setOnFocusChangeListener { view, b ->
                if (b){
                    holder.delete_bt.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    holder.delete_bt.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
        }

        val json_data = jsonList[position]
        val food:Food = json_data.food
        holder.title.text = food.title
        holder.imdb.text = food.imdb.toString()
        holder.year.text = food.year.toString()

        if (food.type == "serie"){
            holder.type_icon.visibility = View.VISIBLE
        } else if (food.type == "movie"){
            holder.type_icon.visibility = View.INVISIBLE
        }
        var adr = ""
        // Missing image fields are the text "null", not Kotlin null. The order of preference is
        // image_full_addres, then image under URLs.media_url, then image_f with its fixed host
        // swapped for URLs.url_replice. Example: image_full_addres "null" and image "p.jpg" give
        // URLs.media_url + "/p.jpg".
        if (food.image_full_addres=="null"){
            println(("fuck you"))
            if (food.image=="null"){
                adr = food.image_f.toString().replace("app.media-mirror.example", URLs.url_replice)
            } else {
                adr = URLs.media_url + "/" + food.image
            }
        } else {
            println("fuck me")
            adr = food.image_full_addres
        }
        if (food.persian) holder.double.visibility = View.VISIBLE else holder.double.visibility = View.INVISIBLE
        // The back drawable shows until the poster loads, and centerCrop fills the ImageView.
        Glide.with(holder.itemView).load(Uri.parse(adr)).centerCrop().placeholder(R.drawable.back).into(holder.poster)
        holder.title_download.text = json_data.title_download

        // position is captured at bind time, so it is the index this row had when it was last
        // bound.
        holder.play_bt.setOnClickListener { clickListener(json_data, position, "play", holder.play_bt) }
        holder.subtitle_bt.setOnClickListener { clickListener(json_data, position, "subtitle", holder.subtitle_bt) }
        holder.folder_bt.setOnClickListener { clickListener(json_data, position, "info", holder.folder_bt) }
        holder.delete_bt.setOnClickListener { clickListener(json_data, position, "remove", holder.delete_bt) }
    }

    override fun getItemCount():Int{
        return jsonList.size
    }
}
