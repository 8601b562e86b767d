/*
 * Plain RecyclerView holder that only wraps a view and adds no binding.
 */
package com.selrilor.sands

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SingleViewHolder(view: View) : RecyclerView.ViewHolder(view)
