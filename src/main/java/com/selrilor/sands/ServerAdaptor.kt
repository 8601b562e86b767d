/*
 * Shows each Server as a card_server row with a title, a test result, a switch and a progress bar,
 * and passes taps back through clickListener. Rows are reused while scrolling, so onBindViewHolder
 * resets every view from the Server at that index. In TV mode the whole card is clickable; both
 * click paths pass the Server, its position and true.
 */
package com.selrilor.sands

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class ServerAdaptor(private val serverlist:ArrayList<Server>,val clickListener: (Server,Int,Boolean)-> Unit)
    : RecyclerView.Adapter<ServerAdaptor.ServerAViewHolder>(){
    /**
     * Looks up the four row views once per inflated card, so binding does not repeat findViewById.
     */
    class ServerAViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val title: TextView
        var test_result: TextView
        var serverSwitch : Switch
        var progressBar2:ProgressBar
        init {
            title = itemView.findViewById(R.id.title_server)
            test_result = itemView.findViewById<TextView>(R.id.test_result)
            serverSwitch = itemView.findViewById<Switch>(R.id.switch_server)
            progressBar2 = itemView.findViewById<ProgressBar>(R.id.progressBar2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerAViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_server, parent, false)
        if (URLs.type == "tv"){
            // On TV the whole card takes focus instead of the switch
            v.isFocusable = true
            v.foreground = ContextCompat.getDrawable(parent.context, R.drawable.fg_tv_focus)
            v.findViewById<View>(R.id.switch_server).isFocusable = false
        }
        return ServerAViewHolder(v)
    }

    override fun getItemCount(): Int {
        return serverlist.size
    }

    override fun onBindViewHolder(holder: ServerAViewHolder, position: Int) {
        val item = serverlist[position]
        holder.title.text = item.title
        holder.title.text = item.title1
        holder.test_result.text = item.content1
        holder.serverSwitch.isChecked = item.status1
        // A reused row keeps its old text, so both branches set it: blank while loading, content1
        // otherwise.
        if (item.isloadin1){
            holder.progressBar2.visibility = ProgressBar.VISIBLE
            holder.test_result.text = ""
        }else
        {
            // INVISIBLE, not GONE, keeps the bar's space, so the row does not shift when loading
            // ends.
            holder.progressBar2.visibility = ProgressBar.INVISIBLE
            holder.test_result.text = item.content1
        }
        holder.serverSwitch.setOnClickListener{
            clickListener(item,position,true)
        }
        if (URLs.type == "tv") {
            holder.itemView.setOnClickListener {
                // The position is read when the card is clicked, so a row moved since binding
                // still reports its current index; NO_POSITION drops the tap.
                val pos = holder.bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    clickListener(serverlist[pos], pos, true)
                }
            }
        }
    }
}
