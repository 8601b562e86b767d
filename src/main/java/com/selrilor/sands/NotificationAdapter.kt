/*
 * A RecyclerView adapter that lists user notifications, with an optional loading row after the
 * last one. getItemCount and getItemViewType add that row as one extra position past the list.
 * onCreateViewHolder inflates one of two layouts to match. onBindViewHolder fills only real
 * notification rows. Attach and detach events start and stop a fade loop on the loading row. Click
 * handlers look up the row's current position when tapped and pass that notification to the
 * caller's callbacks.
 */
package com.selrilor.sands

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selrilor.sands.Adaptors.relative_time
import com.google.android.material.imageview.ShapeableImageView
import org.json.JSONObject

/**
 * The list is used as passed, so caller changes to it only reach the screen through the caller's
 * own notify calls.
 */
class NotificationAdapter(
    private val items: ArrayList<UserNotification>,
    private val isTv: Boolean,
    private val onUserClick: (UserNotification) -> Unit,
    private val onMovieClick: (UserNotification) -> Unit,
    private val onDeleteClick: (UserNotification) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_SKELETON = 1
    }

    // When enabled, a loading placeholder row is appended after the last item
    var showSkeleton = false
        set(value) {
            // Returning on an unchanged value keeps a second insert or remove from being announced
            // for a row that already exists or is already gone.
            if (field == value) return
            field = value
            if (value) {
                // The loading row sits at index items.size, so with 10 notifications it is
                // position 10 and the count becomes 11.
                notifyItemInserted(items.size)
            } else {
                notifyItemRemoved(items.size)
            }
        }

    override fun getItemViewType(position: Int): Int {
        // At most one position can pass the list end, because getItemCount adds at most 1.
        return if (position >= items.size) TYPE_SKELETON else TYPE_ITEM
    }

    override fun getItemCount(): Int = items.size + if (showSkeleton) 1 else 0

    class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
        val avatar: ShapeableImageView = v.findViewById(R.id.not_avatar)
        val username: TextView = v.findViewById(R.id.not_username)
        val title: TextView = v.findViewById(R.id.not_title)
        val content: TextView = v.findViewById(R.id.not_content)
        val time: TextView = v.findViewById(R.id.not_time)
        val delete: ImageButton = v.findViewById(R.id.not_delete)
        val movieBox: View = v.findViewById(R.id.movie_box)
        val poster: ImageView = v.findViewById(R.id.movie_poster)
        val movieTitle: TextView = v.findViewById(R.id.movie_title)
    }

    class SkeletonHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_SKELETON) {
            val view = inflater.inflate(R.layout.card_notification_skeleton, parent, false)
            return SkeletonHolder(view)
        }

        val view = inflater.inflate(R.layout.card_notification, parent, false)
        val holder = ItemHolder(view)

        /**
         * mutate keeps this tint off other users of the same drawable resource.
         */
        val clock = ContextCompat.getDrawable(parent.context, R.drawable.clock)?.mutate()
        clock?.setTint(ContextCompat.getColor(parent.context, R.color.text1))
        /**
         * 14dp in pixels, for example 28 at density 2.0; the bounds must be set because
         * setCompoundDrawablesRelative draws using the drawable's own bounds.
         */
        val size = (14 * parent.resources.displayMetrics.density).toInt()
        clock?.setBounds(0, 0, size, size)
        holder.time.setCompoundDrawablesRelative(null, null, clock, null)

        holder.avatar.isFocusable = isTv
        holder.delete.visibility = if (isTv) View.VISIBLE else View.GONE
        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is SkeletonHolder) {
            pulse(holder.itemView)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is SkeletonHolder) {
            // Resetting alpha keeps a recycled loading row from reappearing half faded.
            holder.itemView.animate().cancel()
            holder.itemView.alpha = 1f
        }
    }

    // Fades the view back and forth for as long as it stays attached
    private fun pulse(v: View) {
        // This check ends the loop: each finished fade schedules the next only while the view is
        // still attached.
        if (!v.isAttachedToWindow) return
        // Alpha alternates between 1 and 0.4; 0.7 lies between them, so from 1 the target is 0.4
        // and from 0.4 it is 1.
        val target = if (v.alpha > 0.7f) 0.4f else 1f
        v.animate()
            .alpha(target)
            .setDuration(600)
            .withEndAction { pulse(v) }
            .start()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind.
        if (holder !is ItemHolder) return

        val n = items[position]

        // An empty value or the literal text "null" counts as no username.
        val username = n.user?.tryGetString("username")?.takeIf { it.isNotEmpty() && it != "null" }

        // Without a username, user_id 0 gets one fixed label and every other id gets another.
        holder.username.text = username ?: ( if (n.user_id == 0) { "پشتیبانی" } else { "بدون نام" })
        holder.title.text = n.title

        holder.title.visibility = if (n.title.isNotEmpty()) View.VISIBLE else View.GONE
        holder.content.text = n.content

        holder.time.text = relative_time(n.created_at)
        Glide.with(holder.itemView)
            .load(n.user.image_url())
            .centerCrop()
            .placeholder(R.drawable.person2)
            .error(R.drawable.person2)
            .into(holder.avatar)

        // Simple notifications hide the movie box, which also makes its click handler unreachable.
        if (n.is_simple) {
            holder.movieBox.visibility = View.GONE
        } else {
            holder.movieBox.visibility = View.VISIBLE
            holder.movieTitle.text = n.movie?.tryGetString("title").takeIf { it != null && it != "null"} ?: ""

            Glide.with(holder.itemView)
                .load(n.movie.image_url())
                .centerCrop()
                .placeholder(R.drawable.back)
                .error(R.drawable.back)
                .into(holder.poster)
        }

        val userClick = View.OnClickListener {
            // The position is read at tap time because rows can move after binding; the indices
            // check rejects NO_POSITION (-1) and the loading row.
            val p = holder.bindingAdapterPosition
            if (p in items.indices) onUserClick(items[p])
        }

        holder.avatar.setOnClickListener(userClick)
        holder.username.setOnClickListener(userClick)

        holder.movieBox.setOnClickListener {
            val p = holder.bindingAdapterPosition
            if (p in items.indices) onMovieClick(items[p])
        }

        holder.delete.setOnClickListener {
            val p = holder.bindingAdapterPosition
            if (p in items.indices) onDeleteClick(items[p])
        }


    }

    // Full address first, then a media-relative path; falls back to the default avatar when there is no object
    private fun JSONObject?.image_url(): Any {
        // The default avatar is returned for both a missing user and a missing movie.
        if ( this == null ) {
            return R.drawable.person2
        }
        val full = tryGetString("image_full_addres")
        if ( full.isNotEmpty() && full != "null") {
            return Uri.parse(full)
        }
        val image = tryGetString("image")
        if ( image.isNotEmpty() && image != "null") {
            // For example, an image value "a.jpg" becomes media_url followed by "/a.jpg".
            return Uri.parse(URLs.media_url + "/" + image)
        } else {
            // With neither key usable, the result is an empty string, not the default drawable
            // returned for a null object.
            return ""
        }
    }
}
