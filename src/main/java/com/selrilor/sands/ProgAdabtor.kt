/*
 * Draws one bar per Prog. Each bar's width is fixed when its holder is created, as the parent's
 * width divided by the item count, so together the bars span the row. Taps report the Prog and its
 * position to clickListener.
 */
package com.selrilor.sands

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The story viewer's progress segments, sharing the row's width; reached ones are filled.
 */
class ProgAdabtor(
    private val progList: ArrayList<Prog>,
    private val clickListener: (Prog, Int) -> Unit
) : RecyclerView.Adapter<ProgAdabtor.ProgViewHolder>() {

    class ProgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bar: View = itemView.findViewById(R.id.view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.car_progres, parent, false)
        // Example: a parent 1000 px wide with 3 stories gives 333 px each, and integer division
        // leaves 1 px unused. maxOf prevents division by zero when the list is empty.
        view.layoutParams.width = parent.width / maxOf(1, progList.size)
        return ProgViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProgViewHolder, position: Int) {
        val prog = progList[position]
        // Only the exact value "1" is drawn as reached. Any other value gets the background
        // colour.
        holder.bar.setBackgroundResource(if (prog.value == "1") R.color.orange else R.color.backg2)
        holder.itemView.setOnClickListener { clickListener(prog, position) }
    }

    override fun getItemCount(): Int = progList.size
}
