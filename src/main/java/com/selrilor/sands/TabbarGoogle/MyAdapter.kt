/*
 * Binds a list of link strings to fake_streamer rows. Every action goes back to the owner as
 * onClick(link, position, type), and the adapter itself changes nothing. updateList swaps the
 * whole list and redraws every row.
 */
package com.selrilor.sands.TabbarGoogle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R

/**
 * The streams list of the player-only mode (FirstFragment): one row a link. A tap on the row or its
 * play button reports type "play", the others "share" and "remove".
 */
class MyAdapter(private var items: List<String>, val onClick: (String, Int, String) -> Unit) :
    RecyclerView.Adapter<MyAdapter.StreamViewHolder>() {

    class StreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val link: TextView = itemView.findViewById(R.id.itemText)
        val play_bt: ImageButton = itemView.findViewById(R.id.play_bt)
        val share_bt: ImageButton = itemView.findViewById(R.id.share_bt)
        val remove_bt: ImageButton = itemView.findViewById(R.id.remove_st)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fake_streamer, parent, false)
        return StreamViewHolder(view)
    }

    override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
        val link = items[position]
        holder.link.text = link
        // position is captured at bind time. Because updateList rebinds all rows, positions are
        // current again after each list change made through it.
        holder.itemView.setOnClickListener { onClick(link, position, "play") }
        holder.play_bt.setOnClickListener { onClick(link, position, "play") }
        holder.share_bt.setOnClickListener { onClick(link, position, "share") }
        holder.remove_bt.setOnClickListener { onClick(link, position, "remove") }
    }

    override fun getItemCount() = items.size

    /**
     * Stores the reference without copying. Later changes to that same list appear only after
     * another notify.
     */
    fun updateList(newList: List<String>) {
        items = newList
        notifyDataSetChanged()
    }
}
