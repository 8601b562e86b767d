/*
 * Binds a list of episodes into RecyclerView cards that show a title, description, cover image and
 * watched marker. onCreateViewHolder inflates card_episode, and the holder caches its views for
 * onBindViewHolder to fill per position. The cover comes from the shared ModelDetails.foodd rather
 * than from the episode, so every card shows the same image. Both buttons on a card call the one
 * clickListener with the episode, its position and the pressed button.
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

class EpisodeAdaptor(
        private val episodeList: ArrayList<Episode>,
        val clickListener: (Episode, Int, ImageButton) -> Unit
) : RecyclerView.Adapter<EpisodeAdaptor.episodeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): episodeViewHolder =
            episodeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_episode, parent, false))

    override fun onBindViewHolder(holder: episodeViewHolder, position: Int) {
        val episode = episodeList[position]
        // An empty title or the literal text "null" counts as missing, and the label falls back to
        // the 1-based position, so position 0 shows "قسمت 1".
        if (episode.title != "" && episode.title != "null")
            holder.title1.text = episode.title
        else
            holder.title1.text = "قسمت " + (position + 1).toString()

        if ( episode.description != "" && episode.description != "null"){
            holder.des.text= episode.description
        }else{
            holder.des.text=""}

        // Cover source: full address, else media url + cover, else cover_f with its host swapped
        val full_add = if (ModelDetails.foodd?.cover_full_addres == "null" && ModelDetails.foodd?.cover == "null")
            // These tests compare against the text "null", not Kotlin null. If foodd itself is
            // null, both tests fail, full_add ends up null and Uri.parse gets an empty string.
            ModelDetails.foodd?.cover_f?.replace("cdn.example", URLs.url_replice)
        else {
            if (ModelDetails.foodd?.cover_full_addres == "null") URLs.media_url + '/' + ModelDetails.foodd?.cover
            else ModelDetails.foodd?.cover_full_addres
        }

        Glide.with(holder.itemView)
                .load(Uri.parse(full_add ?: ""))
                .centerCrop()
                .placeholder(R.drawable.back)
                .into(holder.img)

        // The two buttons carry different tags, and the listener receives the button itself, so it
        // can tell download from play.
        holder.download_bt.tag = "download"
        holder.play_bt.tag = "play"
        holder.download_bt.setOnClickListener { clickListener(episode, position, holder.download_bt) }
        holder.play_bt.setOnClickListener { clickListener(episode, position, holder.play_bt) }

        // Only when URLs.type is "tv" do the buttons swap backgrounds on focus: tv_dark1 while
        // focused and tv_dark2 otherwise.
        if (URLs.type == "tv") {
            holder.download_bt.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    holder.download_bt.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    holder.download_bt.setBackgroundResource(R.drawable.tv_dark2)
                }
            }
            holder.play_bt.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    holder.play_bt.setBackgroundResource(R.drawable.tv_dark1)
                } else {
                    holder.play_bt.setBackgroundResource(R.drawable.tv_dark2)
                }
            }
        }

        // An episode counts as watched when PrefUtil holds a nonzero long under "serie_" plus its
        // id, for example "serie_7" for id 7. The default 0 hides the eye icon.
        val id_history="serie_"+episode.id
        if((PrefUtil(holder.itemView.context).getLong(id_history, 0))==0L)
        {
            holder.img_eye.visibility=View.INVISIBLE
        }else
            holder.img_eye.visibility=View.VISIBLE
    }

    override fun getItemCount() = episodeList.size

    class episodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val img = itemView.findViewById<ImageView>(R.id.imageView12)
        val title1 = itemView.findViewById<TextView>(R.id.textView24)
        val des= itemView.findViewById<TextView>(R.id.textView25)
        val download_bt = itemView.findViewById<ImageButton>(R.id.imageButton6)
        val play_bt = itemView.findViewById<ImageButton>(R.id.imageButton5)
        val img_eye =itemView.findViewById<ImageView>(R.id.imageView20)
    }
}
