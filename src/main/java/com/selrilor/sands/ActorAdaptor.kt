/*
 * Binds a list of Actor records to RecyclerView cards, showing each actor's name and loading a
 * picture through Glide.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class ActorAdaptor(private val jsonList: ArrayList<Actor>): RecyclerView.Adapter<ActorAdaptor.actorViewwHolder>() {
    class actorViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<ImageView>(R.id.imageView12)
        val label = itemView.findViewById<TextView>(R.id.textView16)
    }
    override fun onBindViewHolder(holder: actorViewwHolder, position: Int) {
        val current = jsonList[position]
        holder.label.text = current.name
        var res:String;
        // Without a local image, fall back to image_f with its host swapped
        if (current.image=="null"){
            println("fuck you");
            res = current.image_f.replace("cdn.example",URLs.url_replice)
        }else if (current.image=="") {
            res = current.image_f.replace("cdn.example",URLs.url_replice)
        }else{
            // Otherwise the relative path is joined to URLs.media_url with a slash, so "a.jpg"
            // becomes media_url + "/a.jpg".
            res = "${URLs.media_url}/${current.image}"
        }
        val imgURI = Uri.parse(res)
        // The back drawable shows until the load ends, and loading into a recycled holder's
        // ImageView replaces that view's earlier request.
        Glide.with(holder.itemView).load(imgURI).centerCrop().placeholder(R.drawable.back).into(holder.img)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): actorViewwHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.card_actor, parent, false)
        return actorViewwHolder(itemView)
    }

    /**
     * The list is held by reference, so callers must notify the adapter after changing it.
     */
    override fun getItemCount() = jsonList.size
}
