/*
 * Shows a list of Triller items as cards, loading each card's image with Glide and passing card
 * taps to the caller's lambda. When a card is bound, an image source is chosen for its item. Each
 * holder adds focus-driven borders when URLs.type is "tv". The list is held by reference, so the
 * adapter must be notified after the list changes.
 */
package com.selrilor.sands

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class NewTrillerAdabtor(
    private val trillerList: ArrayList<Triller>,
    private val clickListener: (triller: Triller, position: Int, type: Int) -> Unit
) : RecyclerView.Adapter<NewTrillerAdabtor.TrillerViewHolder2>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrillerViewHolder2 {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_new_triller, parent, false)
        return TrillerViewHolder2(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TrillerViewHolder2, position: Int) {
        val triller = trillerList[position]
        holder.title.text = triller.title

        // محاسبه URL برای لود کردن
        val imageUrl = when {
            // Chooses the image in priority order: content is used as a full URL, then image is
            // joined to media_url, otherwise the raw image is used. For example, content "null"
            // with image "a.jpg" loads media_url + "/a.jpg".
            !triller.content.isNullOrEmpty() && triller.content != "null" ->
                triller.content

            // If image is null the result is "", so the card image is cleared instead of loaded.
            !triller.image.isNullOrEmpty() && triller.image != "null" ->
                URLs.media_url + "/" + triller.image

            else ->
                triller.image?.replace("app.media-server.example",  URLs.url_replice) ?: ""
        }

        // Holders are recycled, so the image is cleared explicitly; otherwise a previous row's
        // picture could remain.
        if (imageUrl.isNotBlank()) {
            Glide.with(holder.itemView)
                .load(imageUrl.toUri())
                .centerCrop()
                .placeholder(R.drawable.back)
                .error(android.R.color.transparent)
                .into(holder.img)
        } else {
            // اگر تصویری نیست، تصویر را خالی کن
            holder.img.setImageDrawable(null)
        }

        // This card always reports type 0, together with the position it had when it was bound.
        holder.mainView2.setOnClickListener {
            clickListener(triller, position, 0)
        }
    }



    override fun getItemCount(): Int = trillerList.size

    class TrillerViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.imageView3)
        val title: TextView = itemView.findViewById(R.id.title_tr)
        val mainView2: CardView = itemView.findViewById(R.id.MainView2)
            /**
             * URLs.type is read once, when the holder is created. On TV, focus swaps between two
             * border drawables so the selected card is visible without touch.
             */
            init {
                if (URLs.type == "tv"){
                    itemView.isFocusable = true
                    itemView.isFocusableInTouchMode = true
                    itemView.setOnFocusChangeListener { _, hasFocus ->
                        if (hasFocus) {
                            mainView2.setBackgroundResource(R.drawable.border_tv)
                        } else {
                            mainView2.setBackgroundResource(R.drawable.border_tv2 )
                        }
                    }
                }

            }    }
}
