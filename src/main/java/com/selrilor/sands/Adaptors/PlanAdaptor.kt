/*
 * Shows plans as card_plan rows, each with a title, a price and a selectable frame. Selection is
 * read from select_plan.selected on every bind, so the highlighted card changes only when the list
 * is rebound. Taps are passed to clickListener with the item and its position. On TV builds, where
 * URLs.type equals tv, the title swaps background drawables as it gains and loses focus.
 */
package com.selrilor.sands.Adaptors

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.models.plan
import com.selrilor.sands.select_plan

class PlanAdaptor(
    private val jsonList: ArrayList<plan>,
    val clickListener: (plan, position: Int) -> Unit
) :
    RecyclerView.Adapter<PlanAdaptor.PlanViewwHolder>() {

    class PlanViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title1: TextView = itemView.findViewById(R.id.textView28)
        val title2: TextView = itemView.findViewById(R.id.textView27)
        val title3: TextView = itemView.findViewById(R.id.textView29)
        val liner: ConstraintLayout = itemView.findViewById(R.id.linerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewwHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.card_plan, parent, false)
        return PlanViewwHolder(v)
    }

    override fun onBindViewHolder(holder: PlanViewwHolder, position: Int) {
        if (URLs.type == "tv") {
            holder.title1.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    holder.title1.setBackgroundResource(R.drawable.tv_clear1)
                } else {
                    holder.title1.setBackgroundResource(R.drawable.tv_clear2)
                }
            }
        }
        var rowItems = jsonList[position]

        if (rowItems.old_price.isEmpty()) {
            holder.title1.setText(rowItems.title)
        } else {
            // With an old price the title becomes title (old), and the span strikes through only
            // the formatted old price. For title A and old price 1000, the text A (1,000) has
            // length 9, so start is 9 - 5 - 1 = 3 and end is 8, which leaves the closing bracket
            // unstruck.
            val txt = format_price(rowItems.old_price)
            val discounted = SpannableString(rowItems.title + " (" + txt + ")")
            val start = discounted.length - txt.length - 1
            val end = start + txt.length
            discounted.setSpan(StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.title1.setText(discounted)
        }
        holder.title2.setText(format_price(rowItems.price))
        // A fresh rounded drawable is made on each bind. Unselected cards get a transparent
        // stroke, so a recycled holder loses any earlier orange frame.
        val drawable = GradientDrawable()
        drawable.cornerRadius = 8f
        if (select_plan.selected == position) {
            drawable.setStroke(8, Color.parseColor("#FF8700"))
            holder.liner.background = drawable
        } else {
            drawable.setStroke(8, Color.TRANSPARENT)
            holder.liner.background = drawable
        }

        holder.itemView.setOnClickListener { v ->
            clickListener(rowItems, position)
        }
    }

    override fun getItemCount(): Int {
        return jsonList.size
    }
}
