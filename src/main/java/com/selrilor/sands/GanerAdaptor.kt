/*
 * Binds a list of Ganer items to inflated card views, picks one image URL per item and loads it
 * with Glide, and passes each tapped item with its position to the given callback. When URLs.type
 * is "tv", each holder also becomes focusable and swaps its card border drawable as focus comes
 * and goes.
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

class GanerAdaptor(
        private val jsonList: ArrayList<Ganer>,
        private val clickListener: (Ganer, Int) -> Unit
) : RecyclerView.Adapter<GanerAdaptor.GanerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GanerViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_ganer, parent, false)

        return GanerViewHolder(view)
    }

    override fun onBindViewHolder(holder: GanerViewHolder, position: Int) {
        val ganer = jsonList[position]

        holder.title.text = ganer.title

        // Prefer the full address, then the media path, then the fallback image with its host rewritten
        val imageUrl = when {
            // Both null-or-empty and the literal text "null" count as missing, so a serialized
            // null falls through to the next source.
            !ganer.full_address_image.isNullOrEmpty() && ganer.full_address_image != "null" -> {
                ganer.full_address_image!!
            }

            !ganer.image.isNullOrEmpty() && ganer.image != "null" -> {
                URLs.media_url + "/" + ganer.image
            }

            else -> {
                // With no image_f the URL is empty, which leads to the image being cleared below.
                ganer.image_f?.replace("images.sample.example", URLs.url_replice) ?: ""
            }
        }

        if (imageUrl.isNotBlank()) {
            Glide.with(holder.itemView)
                    .load(Uri.parse(imageUrl))
                    .centerCrop()
                    .placeholder(R.drawable.back)
                    .error(android.R.color.transparent)
                    .into(holder.img)
        } else {
            // Clearing is needed because holders are recycled; otherwise the previous item's image
            // could stay visible.
            holder.img.setImageDrawable(null)
        }

        holder.itemView.setOnClickListener {
            // The listener captures the position passed at bind time.
            clickListener(ganer, position)
        }
    }

    override fun getItemCount(): Int = jsonList.size

    class GanerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.image_ganer)
        val title: TextView = itemView.findViewById(R.id.textView11)

        val mainView2: CardView = itemView.findViewById(R.id.MainView2)

        init {
            // The type is checked once per holder, when it is created.
            if (URLs.type == "tv") {
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true

                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        mainView2.setBackgroundResource(R.drawable.border_tv)
                    } else {
                        mainView2.setBackgroundResource(R.drawable.border_tv2)
                    }
                }
            }
        }
    }
}
