/*
 * Displays Tag titles as card_tag items in a RecyclerView. Each holder finds its TextView once,
 * and binding just copies the tag's title into it. Unlike the story and slide adapters, it
 * attaches no click callback and no TV focus handling.
 */
package com.selrilor.sands

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TagAdabtor(
    private val tagList: ArrayList<Tag>
) : RecyclerView.Adapter<TagAdabtor.TagViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val tagItem = LayoutInflater.from(parent.context).inflate(R.layout.card_tag, parent, false)

        return TagViewHolder(tagItem)
    }

    /**
     * Reads tagList by position, so the list must not shrink without notifying the adapter.
     */
    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val model = tagList[position]
        holder.textView.text = model.title


    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView11)

    }
}
