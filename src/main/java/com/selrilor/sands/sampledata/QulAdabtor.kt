/*
 * Binds a list of qul entries into RecyclerView cards that show each entry's quality text and pass
 * clicks to a callback. When URLs.type is "tv", onCreateViewHolder makes each card focusable for
 * D-pad navigation, and onBindViewHolder swaps the card border whenever focus changes.
 */
package com.selrilor.sands.sampledata

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.URLs

/**
 * Adapter over qul entries; onItemClick receives the bound item and the position captured at
 * bind time.
 */
class QulAdabtor(
    private val episodeList: ArrayList<qul>, val onItemClick: (qul, Int) -> Unit
) : RecyclerView.Adapter<QulAdabtor.qualViewHolder>() {
    /**
     * Looks up the title and card views once per inflated row, so binding does not search the view
     * tree again.
     */
    class qualViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title1: TextView =itemView.findViewById(R.id.textView11)
        var MainView2: CardView =itemView.findViewById(R.id.MainView2)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): qualViewHolder {
        val itemview = LayoutInflater.from(parent.context).inflate(
            R.layout.card_qulity,parent,false)
        // Focusable rows let a remote or D-pad move between cards, and touch-mode focus keeps that
        // working even while the device is in touch mode.
        if (URLs.type=="tv"){
            itemview.isFocusable = true
            itemview.isFocusableInTouchMode = true

            itemview?.setOnFocusChangeListener { _, _ ->
            }}
        return qualViewHolder(itemview)
    }

    override fun getItemCount(): Int {
        return episodeList.size
    }

    override fun onBindViewHolder(holder: qualViewHolder, position: Int) {

        if (URLs.type=="tv"){
                // Both focus states set a border, so a recycled card never keeps the highlight
                // from its previous row.
                holder.itemView?.setOnFocusChangeListener { _, hasFocus ->
                    if(hasFocus){
                        holder.MainView2.setBackgroundResource(R.drawable.border_tv)
                    }else{
                        holder.MainView2.setBackgroundResource(R.drawable.border_tv2)
                    }
                }}

        val currentItem = episodeList[position]
        holder.title1.text=currentItem.quality
        holder.itemView.setOnClickListener {
            onItemClick.invoke(currentItem, position)
        }
    }
}
