/*
 * Shows support chat messages as card_support rows. Each row holds both a user bubble and an admin
 * bubble, and only one is visible. A message whose type is user fills the user bubble, and any
 * other type fills the admin bubble. Times come from relative_time, and on TV builds a focus
 * highlight is drawn over whichever bubble is shown.
 */
package com.selrilor.sands.Adaptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.models.Chat

class SupportAdaptor(private val jsonList: ArrayList<Chat>) : RecyclerView.Adapter<SupportAdaptor.supportViewwHolder>() {
    class supportViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view_user = itemView.findViewById<ConstraintLayout>(R.id.sender)
        val view_admin = itemView.findViewById<ConstraintLayout>(R.id.adminnn)
        val text_user = itemView.findViewById<TextView>(R.id.textView45)
        val time_user = itemView.findViewById<TextView>(R.id.textView47)
        val text_admin = itemView.findViewById<TextView>(R.id.textView445)
        val time_admin = itemView.findViewById<TextView>(R.id.textView447)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): supportViewwHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.card_support, parent, false)
        return supportViewwHolder(v)
    }

    override fun onBindViewHolder(holder: supportViewwHolder, position: Int) {
        val rowItems =jsonList[position]

        if (URLs.type == "tv") {
            // On TV the whole row takes focus, and both foregrounds are cleared first so a
            // recycled holder does not keep an old highlight.
            holder.itemView.isFocusable = true
            holder.view_user.foreground = null
            holder.view_admin.foreground = null
            // The listener picks its bubble from the rowItems captured at bind time, matching the
            // branch below.
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                var bubble = if (rowItems.type=="user"){
                   holder.view_user
                }else{
                   holder.view_admin
                }


                if (hasFocus) {
                    bubble.foreground = bubble.context.getDrawable(R.drawable.tv_clear1)
                } else {
                    bubble.foreground = null
                }
            }
        }

       // Visibility of both bubbles is set on every bind because a recycled holder may still show
       // the other bubble from an earlier message.
       if(rowItems.type=="user"){
           holder.view_admin.visibility=View.GONE
           holder.view_user.visibility=View.VISIBLE
           holder.text_user.text=rowItems.mes
           holder.time_user.text= relative_time(rowItems.created_at)
       }else{
           holder.view_admin.visibility=View.VISIBLE
           holder.view_user.visibility=View.GONE
           holder.text_admin.text=rowItems.mes
           holder.time_admin.text= relative_time(rowItems.created_at)
       }
    }

    override fun getItemCount(): Int {
        return jsonList.size
    }
}
