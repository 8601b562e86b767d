/*
 * The given view is item 0 and has nothing to bind. RecyclerView's request for a holder gets the
 * same instance every time, created on the first request.
 */
package com.selrilor.sands

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one fixed view as its only item. The holder is made once, so the view is never given two
 * holders.
 */
class SingleViewAdapter(private val view: View) : RecyclerView.Adapter<SingleViewHolder>() {
    private val holder by lazy { SingleViewHolder(view) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleViewHolder = holder

    override fun onBindViewHolder(holder: SingleViewHolder, position: Int) {}

    override fun getItemCount(): Int = 1
}
