/*
 * Binds a list of Food items to card_triller rows in a RecyclerView and loads each image with
 * Glide. Clicks are reported through clickListener with the item, its bound position and an action
 * code: 0 for the card and 1 for the remove icon. When URLs.type is "tv", rows become focusable
 * and swap border drawables when focus changes.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class TrillerAdabtor(private val trillerList: ArrayList<Food>, val clickListener: (Food, Int, Int) -> Unit ): RecyclerView.Adapter<TrillerAdabtor.TrillerViewHolder>() {
    class TrillerViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val img = itemView.findViewById<ImageView>(R.id.imageView3)
        val title = itemView.findViewById<TextView>(R.id.textView11)
        var MainView2 = itemView.findViewById<CardView>(R.id.MainView2)
        val remove_bt_last = itemView.findViewById<ImageView>(R.id.remove_bt_last)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrillerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.card_triller, parent, false)
        if(URLs.type == "tv"){
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.setOnFocusChangeListener { v, hasFocus ->
            }
        }
        return TrillerViewHolder(view)
    }
    override fun getItemCount(): Int {
        return trillerList.size
    }
    override fun onBindViewHolder(holder: TrillerViewHolder, position: Int) {
        if(URLs.type == "tv") {
            // This listener replaces the one set in onCreateViewHolder, switching to border_tv
            // when focused and border_tv2 otherwise.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus){
                    holder.MainView2.setBackgroundResource(R.drawable.border_tv)
                }
                else{
                    holder.MainView2.setBackgroundResource(R.drawable.border_tv2)
                }
            }
        }
        val food = trillerList[position]
        holder.title.text = food.title
        var url_img = ""
        // Fields are compared against the text "null", the form a JSON null takes once turned into
        // a string. Example: image_full_addres "null" and image "a.jpg" give media_url + "/a.jpg".
        // If both are "null", the URL falls back to image_f with a fixed host replaced by
        // URLs.url_replice.
        if (food.image_full_addres.equals("null")) {
            println("fuck you")
            if (food.image.equals("null")) {
                url_img = food.image_f.toString().replace("app.media-host.example", URLs.url_replice)
            }else {
                url_img = URLs.media_url + "/" + food.image
            }
        }else {
            println("fuck me")
            url_img = food.image_full_addres!!
        }
        Glide.with(holder.itemView)
            .load(Uri.parse(url_img))
            .centerCrop()
            .placeholder(R.drawable.back)
            .into(holder.img)

        holder.MainView2.setOnClickListener(){
            // position is the value captured when this row was bound and is not read again at
            // click time.
            clickListener(food, position, 0)
        }


        holder.remove_bt_last.setOnClickListener(){
            clickListener(food, position, 1)
        }
    }
}
