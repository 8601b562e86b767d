/*
 * Binds a list of Pay records to card_history rows, showing the title, the price with the toman
 * suffix, a success or failure status and a Persian relative time. The price text comes from
 * format_price and the time from relative_time, both in this package. The on_last_item callback
 * runs whenever the final position is bound, so it can fire again each time that row is rebound.
 */
package com.selrilor.sands.Adaptors

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.models.Pay

class HistoryAdabtor(private val jsonList: ArrayList<Pay>, val on_last_item: () -> Unit) :
    RecyclerView.Adapter<HistoryAdabtor.PayViewwHolder>() {

    class PayViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textView43)
        val price: TextView = itemView.findViewById(R.id.textView44)
        val status: TextView = itemView.findViewById(R.id.textView46)
        val time: TextView = itemView.findViewById(R.id.textView47)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayViewwHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(R.layout.card_history, parent, false)
        return PayViewwHolder(v)
    }

    override fun onBindViewHolder(holder: PayViewwHolder, position: Int) {
        val rowItems = jsonList[position]
        holder.title.text = rowItems.title
        holder.price.text = format_price(rowItems.price) + " تومان"
        // Both branches set text and colour because recycled holders keep the previous row's
        // values.
        if (rowItems.is_pay_status) {
            holder.status.text = "موفق"
            holder.status.setTextColor(Color.GREEN)
        } else {
            holder.status.text = "ناموفق"
            holder.status.setTextColor(Color.RED)
        }
        holder.time.text = relative_time(rowItems.created_at)
        if (position == jsonList.size - 1) on_last_item()
    }

    override fun getItemCount(): Int {
        return jsonList.size
    }
}
