/*
 * Binds each Big to a car_big row: the section title, the section's own poster adapter in a
 * sideways list, and a button that reports the section and its position to the caller's listener.
 */
package com.selrilor.sands

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The home sections: a title, a horizontal row of posters and a "see all" button.
 */
class BigAdabtor(
    private val bigList: ArrayList<Big>,
    private val clickListener: (Big, Int) -> Unit
) : RecyclerView.Adapter<BigAdabtor.BigViewHolder>() {

    class BigViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textView12)
        val collection: RecyclerView = itemView.findViewById(R.id.collection)
        val more: Button = itemView.findViewById(R.id.load_more)

        /**
         * Each row's inner list scrolls horizontally, and on TV the button's border swaps between
         * two drawables as D-pad focus enters and leaves it.
         */
        init {
            collection.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            if (URLs.type == "tv") {
                more.setOnFocusChangeListener { _, hasFocus ->
                    more.setBackgroundResource(if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BigViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.car_big, parent, false)
        return BigViewHolder(view)
    }

    override fun onBindViewHolder(holder: BigViewHolder, position: Int) {
        val big = bigList[position]
        holder.title.text = big.title
        // list_data is lateinit, so a Big whose adapter was never assigned throws here instead of
        // showing an empty row.
        holder.collection.adapter = big.list_data
        // The click listener is set again on every bind, so a recycled holder reports the section
        // bound now, not one it held earlier.
        holder.more.setOnClickListener { clickListener(big, position) }
    }

    override fun getItemCount(): Int = bigList.size
}
