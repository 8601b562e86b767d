/*
 * Feeds a RecyclerView with Slide items, each shown as a card_slider card whose picture Glide
 * loads. onCreateViewHolder inflates the card, and the holder looks up its views once.
 * onBindViewHolder then picks an image URL and wires a click that hands the slide and its position
 * to clickListener. In "tv" mode, holders become focusable and swap the card border on focus.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class SliderAdaptor(
    private val slideList: ArrayList<Slide>,
    private val clickListener: (Slide, Int) -> Unit
) : RecyclerView.Adapter<SliderAdaptor.SlideViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val slideItem = LayoutInflater.from(parent.context).inflate(R.layout.card_slider, parent, false)

        return SlideViewHolder(slideItem)
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val model = slideList[position]
        // Uses full_address_image unless it is empty or the literal text "null". Otherwise it
        // builds media_url + "/" + image, so an image of "a.jpg" becomes media_url followed by
        // "/a.jpg".
        val imageUrl = model.full_address_image.takeIf { !it.isNullOrEmpty() && it != "null" }
            ?: (URLs.media_url + "/" + model.image)

        // Only whitespace in full_address_image gets past the check above and lands here. Clearing
        // the drawable keeps a recycled holder from showing its previous slide's picture.
        if (imageUrl.isBlank()) {
            holder.img.setImageDrawable(null)
        } else {
            Glide.with(holder.itemView)
                .load(Uri.parse(imageUrl))
                .centerCrop()
                .placeholder(R.drawable.back)
                .error(android.R.color.transparent)
                .into(holder.img)
        }
        // The listener is replaced on every bind, so each click reports this bind's model and
        // position.
        holder.mainView2.setOnClickListener {
            clickListener(model, position)
        }

    }

    override fun getItemCount(): Int {
        return slideList.size
    }

    class SlideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.imageView3)
     val mainView: ConstraintLayout = itemView.findViewById(R.id.MainView)
        val mainView2: CardView = itemView.findViewById(R.id.MainView2)

        /**
         * URLs.type is read once, when the holder is created, so later changes to it do not affect
         * existing holders.
         */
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
