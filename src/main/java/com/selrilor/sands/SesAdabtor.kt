/*
 * Tracks the selected season in selected, and each bind marks only that card. A tap updates
 * selected, redraws every card so the old mark clears, and only then calls clickListener.
 */
package com.selrilor.sands

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.databinding.CardSesBinding
import org.json.JSONObject

/**
 * Seasons of a series (card_ses); the selected season's card is marked and its click reports the
 * season with its position.
 */
class SesAdabtor(
    private val sesList: ArrayList<JSONObject>,
    private val clickListener: (JSONObject, Int) -> Unit
) : RecyclerView.Adapter<SesAdabtor.sesViewHolder>() {
    /**
     * Starts at 0, so the first season is marked before any tap. A caller that assigns it must
     * notify the adapter itself.
     */
    var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        sesViewHolder(CardSesBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: sesViewHolder, position: Int) {
        val title = sesList[position].tryGetString("title")
        // A season with an empty or "null" title gets a fixed word plus its 1-based number, so
        // position 2 shows 3.
        holder.binding.textView11.text = if (title != "" && title != "null") title else "فصل " + (position + 1)
        holder.binding.backview.setBackgroundResource(if (position == selected) R.drawable.corner_selected else R.drawable.corner_8)
        holder.binding.MainView2.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            // NO_POSITION appears while a row is being removed; such taps are ignored.
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            selected = pos
            notifyDataSetChanged()
            clickListener(sesList[pos], pos)
        }
    }

    override fun getItemCount() = sesList.size

    class sesViewHolder(val binding: CardSesBinding) : RecyclerView.ViewHolder(binding.root)
}
