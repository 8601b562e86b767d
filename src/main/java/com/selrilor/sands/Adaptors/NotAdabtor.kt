/*
 * Binds notification records of type Not to card_not rows, each showing its title and a time
 * string. The time comes from TimeAgo2.covertTimeToText, with a new TimeAgo2 created on each bind.
 * The history and support lists use relative_time instead.
 */
package com.selrilor.sands.Adaptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.TimeAgo2
import com.selrilor.sands.models.Not

class NotAdabtor(private val jsonList: ArrayList<Not>) :
    RecyclerView.Adapter<NotAdabtor.NotViewwHolder>() {

    class NotViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.textView64)
        val title: TextView = itemView.findViewById(R.id.textView3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotViewwHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.card_not, parent, false)
        return NotViewwHolder(v)
    }

    override fun onBindViewHolder(holder: NotViewwHolder, position: Int) {
        val rowItems = jsonList[position]
        holder.title.text = rowItems.title
        holder.time.text=TimeAgo2().covertTimeToText(rowItems.created_at)

     }

    override fun getItemCount(): Int {
        return jsonList.size
    }
}
