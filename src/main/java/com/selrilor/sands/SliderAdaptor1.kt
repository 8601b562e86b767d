/*
 * Shows Slide items as card_slider22 cards and loads each image with Glide. In "tv" mode, views
 * are made focusable when created. Each bind then sets a focus listener that swaps the card
 * border. Clicks on the card go to clickListener with the slide and its position.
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

class SliderAdaptor1(
    private val slideList: ArrayList<Slide>,
    val clickListener: (Slide,Int) -> Unit
    ) : RecyclerView.Adapter<SliderAdaptor1.SlideViewHolder1>() {

    /**
     * Holds the view lookups for one card, made once per inflated view. MainView is looked up but
     * not used by this adapter.
     */
    class SlideViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.imageView3)
        var MainView: ConstraintLayout = itemView.findViewById(R.id.MainView)
        var MainView2: CardView = itemView.findViewById(R.id.MainView2)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder1 {
        var slideItem = LayoutInflater.from(parent.context).inflate(R.layout.card_slider22, parent, false)

        // The empty focus listener set here is replaced by the one onBindViewHolder installs on
        // the same itemView.
        if ( URLs.type=="tv") {
            slideItem.isFocusable = true;
            slideItem.isFocusableInTouchMode = true;
            slideItem?.setOnFocusChangeListener { v, hasFocus ->

            }

        }

        return SlideViewHolder1(slideItem)
    }

    override fun getItemCount(): Int {
        return slideList.size
    }

    override fun onBindViewHolder(holder: SlideViewHolder1, position: Int) {

        val model = slideList[position]
        // URLs.type is checked on every bind, so the border behaviour follows its current value.
        if ( URLs.type=="tv") {
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    holder.MainView2.setBackgroundResource(R.drawable.border_tv)
                } else {
                    holder.MainView2.setBackgroundResource(R.drawable.border_tv2)
                }}

        }
        // Only the exact text "null" falls back to media_url + "/" + image. An empty
        // full_address_image is passed to Glide unchanged.
        val url=if (model.full_address_image=="null"){
            URLs.media_url+"/"+model.image
        }else{
            model.full_address_image
        }

        // No error drawable is set, unlike the other image adapters here.
        Glide.with(holder.itemView)
            .load(Uri.parse(url))
            .centerCrop()
            .placeholder(R.drawable.back)
            .into(holder.img)
        // Rebinding replaces the listener, so the captured position is the one from the latest
        // bind.
        holder.MainView2.setOnClickListener {

            clickListener(model,position)


        }


    }
}
