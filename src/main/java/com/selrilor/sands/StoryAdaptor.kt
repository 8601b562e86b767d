/*
 * Shows Story items as card_story cards with a title and an image. onBindViewHolder sets the title
 * and picks an image source. A card with one fixed title gets a local drawable, and any other card
 * loads its URL through Glide. Card clicks report the story and position to clickListener. The
 * holder enables focus and border swapping when URLs.type is "tv", checked once at creation.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.imageview.ShapeableImageView

class StoryAdaptor(
    private val storyList: ArrayList<Story>,
    private val clickListener: (Story, Int) -> Unit
) : RecyclerView.Adapter<StoryAdaptor.StoryAViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryAViewHolder {
        val storyItem = LayoutInflater.from(parent.context).inflate(R.layout.card_story, parent, false)

        return StoryAViewHolder(storyItem)
    }

    override fun onBindViewHolder(holder: StoryAViewHolder, position: Int) {
        val model = storyList[position]
        holder.title.text = model.title
        // Prefers full_address_imgage unless it is empty or "null", and otherwise falls back to
        // media_url + "/" + image.
        val imageUrl = model.full_address_imgage.takeIf { !it.isNullOrEmpty() && it != "null" }
            ?: (URLs.media_url + "/" + model.image)

        // A story whose title equals this exact string shows the local loddddar drawable, and the
        // computed imageUrl goes unused.
        if (model.title=="نمایش بیشتر") {
            holder.img.setImageResource(R.drawable.loddddar)
        } else {
            // AUTOMATIC lets Glide choose what to cache on disk. A failed load shows the same
            // loddddar drawable as the fixed-title card.
            Glide.with(holder.itemView)
                .load(Uri.parse(imageUrl))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
                .placeholder(R.drawable.back)
                .error(R.drawable.loddddar)
                .into(holder.img)
        }

        // Reset on each bind so the callback carries this bind's story and position.
        holder.mainView2.setOnClickListener {
            clickListener(model, position)
        }
    }

    override fun getItemCount(): Int {
        return storyList.size
    }

    class StoryAViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ShapeableImageView = itemView.findViewById(R.id.imageView3)
        val title: TextView = itemView.findViewById(R.id.textView11)
        /**
         * mainView is looked up but not used by this adapter.
         */
        val mainView: ConstraintLayout=itemView.findViewById(R.id.cccc)
        val mainView2: CardView = itemView.findViewById(R.id.MainView2)


        init {
            if ( URLs.type=="tv") {
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    mainView2.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
                }
            }
        }
    }
}
