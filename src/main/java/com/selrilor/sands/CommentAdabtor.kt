/*
 * Turns a list of Comment objects into RecyclerView rows. When showLoading is true, one extra
 * loading row is added after the last comment. A full bind fills in the time, message, author,
 * avatar, like state and the more button, which only the comment's owner sees; a bind carrying
 * PAYLOAD_LIKE refreshes only the like button and count. Click listeners look up the holder's
 * position at click time and pass the comment now at that row to the constructor callbacks.
 * revealedSpoilers and likingIds are public sets keyed by comment id that the adapter shares with
 * its caller.
 */
package com.selrilor.sands

import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashSet
import java.util.TimeZone

/**
 * jsonList is kept by reference, so the caller's later edits to it show up here, and they must be
 * followed by the matching notify call.
 */
class CommentAdabtor(
    private val jsonList: ArrayList<Comment>,
    private val myUserId: Int,
    private val onLikeClick: (Comment) -> Unit,
    private val onMoreClick: (Comment) -> Unit,
    private val onUserClick: (Comment) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_COMMENT = 0
        private const val TYPE_LOADING = 1
        const val PAYLOAD_LIKE = "like"
        const val ADMIN_USER_ID = 51
    }

    /**
     * The loading row sits at index jsonList.size, so toggling inserts or removes that index. For
     * example, with 10 comments, setting true inserts at 10 and getItemCount becomes 11. The
     * equality guard stops a repeated assignment from notifying a second insert or remove.
     */
    var showLoading: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            if (value) notifyItemInserted(jsonList.size)
            else notifyItemRemoved(jsonList.size)
        }

    /**
     * Holds the ids of spoiler comments the user has tapped open. Because it is keyed by id, a
     * reveal lasts through view recycling and rebinds.
     */
    val revealedSpoilers = HashSet<Int>()

    /**
     * This adapter only reads these ids, to ignore like taps and dim the button. The caller adds
     * and removes ids and then rebinds the row, for example with PAYLOAD_LIKE.
     */
    val likingIds = HashSet<Int>()

    init {
        // Stable ids come from comment ids, so each comment id in jsonList must be unique.
        setHasStableIds(true)
    }

    /**
     * An Int widened to Long can never equal Long.MIN_VALUE, so the loading row's id cannot
     * collide with any comment id.
     */
    override fun getItemId(position: Int): Long =
        if (position < jsonList.size) jsonList[position].id.toLong()
        else Long.MIN_VALUE

    override fun getItemViewType(position: Int): Int =
        if (position < jsonList.size) TYPE_COMMENT else TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_LOADING) {
            loadingViewHolder(
                layoutInflater.inflate(
                    com.selrilor.sands.R.layout.card_comment_loading,
                    parent,
                    false
                )
            )
        } else {
            commentViewwHolder(
                layoutInflater.inflate(
                    com.selrilor.sands.R.layout.card_comment,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The light path runs only when a comment holder receives a payload list containing
        // PAYLOAD_LIKE. Any other case falls through to super, which calls the full two-argument
        // bind.
        if (holder is commentViewwHolder && payloads.contains(PAYLOAD_LIKE)) {
            bind_like(holder, jsonList[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have no data to bind.
        if (holder !is commentViewwHolder) return
        val comment = jsonList[position]
        val ctx = holder.itemView.context
        val myTimeAgo = TimeAgo2()
        val time = myTimeAgo.covertTimeToText(comment.created_at,true)
        holder.label_time.text = time;
        bind_message(holder, comment)
        // A spoiler reveals only once. After the reveal, bind_message makes the message
        // unfocusable, so focus is moved to the like button first; otherwise a TV user's focus
        // would be dropped.
        holder.label_mes.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val f = jsonList[pos]
            if (f.is_spoiler && f.id !in revealedSpoilers) {
                revealedSpoilers.add(f.id)
                if (holder.label_mes.hasFocus()) holder.bt_like.requestFocus()
                bind_message(holder, f)
            }
        }

        // A missing name, either the literal text "null" or an empty string, gets a fixed
        // placeholder label. For the admin id, this label is overwritten with "Admin" below.
        if (comment.username == "null" || comment.username.isEmpty()){
            holder.username.text = "بدون نام"
        }else{
            holder.username.text = comment.username
        }

        // The literal text "null" is treated as no address and becomes an empty string before
        // Uri.parse.
        val picAdres = if (comment.image_full_addres != "null") comment.image_full_addres else ""

        // Stroke color resource restored when the avatar loses focus on TV
        holder.imageView.tag = if (comment.id_user == ADMIN_USER_ID)
            com.selrilor.sands.R.color.select
        else
            com.selrilor.sands.R.color.color_light_select

        // Both branches reset the stroke, text color and background. Without this, a recycled view
        // that last showed an admin comment would keep the admin styling.
        if (comment.id_user == ADMIN_USER_ID) {
            holder.imageView.setStrokeColorResource(com.selrilor.sands.R.color.select)
            holder.username.text = "Admin"
            holder.username.setTextColor(ContextCompat.getColor(ctx, com.selrilor.sands.R.color.select))
            holder.root.setBackgroundResource(com.selrilor.sands.R.drawable.corner_8_admin)
        } else {
            holder.imageView.setStrokeColorResource(com.selrilor.sands.R.color.color_light_select)
            holder.username.setTextColor(ContextCompat.getColor(ctx, com.selrilor.sands.R.color.color1))
            holder.root.setBackgroundResource(com.selrilor.sands.R.drawable.corner_8)
        }

        // The person2 drawable is shown as a placeholder while the avatar loads.
        Glide.with(holder.itemView)
            .load(Uri.parse(picAdres))
            .centerCrop()
            .placeholder(com.selrilor.sands.R.drawable.person2)
            .into(holder.imageView)

        // The same listener opens the author's profile from either the avatar or the name.
        val openProfile = View.OnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@OnClickListener
            onUserClick(jsonList[pos])
        }
        holder.imageView.setOnClickListener(openProfile)
        holder.username.setOnClickListener(openProfile)

        bind_like(holder, comment)

        // Taps are ignored while the comment's id is in likingIds. Cancelling the animation and
        // resetting the scale makes rapid taps restart from 1 instead of stacking. The bounce
        // grows to 1.3 over 120 ms and shrinks back over another 120 ms, and onLikeClick fires
        // immediately rather than when the bounce ends.
        holder.bt_like.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            if (jsonList[pos].id in likingIds) return@setOnClickListener
            it.animate().cancel()
            it.scaleX = 1f
            it.scaleY = 1f
            it.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
                it.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
            }.start()
            onLikeClick(jsonList[pos])
        }

        // A myUserId of 0 hides the button on every row, even on comments whose id_user is also 0.
        holder.bt_more.visibility =
            if (myUserId != 0 && comment.id_user == myUserId) View.VISIBLE else View.GONE
        holder.bt_more.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            onMoreClick(jsonList[pos])
        }
    }

    /**
     * An unrevealed spoiler shows placeholder text in white at alpha 128 of 255 and is made
     * focusable, so it can be selected and clicked on TV. Revealed text is not focusable.
     */
    private fun bind_message(holder: commentViewwHolder, comment: Comment) {
        if (comment.is_spoiler && comment.id !in revealedSpoilers) {
            holder.label_mes.text = "⚠️ این کامنت حاوی اسپویل است، برای تماشا کلیک کنید"
            holder.label_mes.setTextColor(Color.argb(128, 255, 255, 255))
            holder.label_mes.isFocusable = true
        } else {
            holder.label_mes.text = comment.comment
            holder.label_mes.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    com.selrilor.sands.R.color.background_gradient_end
                )
            )
            holder.label_mes.isFocusable = false
        }
    }

    /**
     * The count is hidden when it is 0. The button drops to 0.6 alpha while its id is in
     * likingIds.
     */
    private fun bind_like(holder: commentViewwHolder, comment: Comment) {
        holder.bt_like.setImageResource(
            if (comment.is_liked) com.selrilor.sands.R.drawable.liked
            else com.selrilor.sands.R.drawable.heart_outline
        )
        holder.label_likes.text = comment.likes_count.toString()
        holder.label_likes.visibility =
            if (comment.likes_count > 0) View.VISIBLE else View.GONE
        holder.bt_like.alpha = if (comment.id in likingIds) 0.6f else 1f
    }

    /**
     * One extra row is counted only while showLoading is true.
     */
    override fun getItemCount(): Int = jsonList.size + if (showLoading) 1 else 0

    /**
     * Each view is looked up once per holder and reused across binds.
     */
    class commentViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById(com.selrilor.sands.R.id.comment_root)
        val imageView: ShapeableImageView = itemView.findViewById(com.selrilor.sands.R.id.imageView13)
        val username: TextView = itemView.findViewById(com.selrilor.sands.R.id.label_username)
        val label_time: TextView = itemView.findViewById(com.selrilor.sands.R.id.label_time)
        val label_mes: TextView = itemView.findViewById(com.selrilor.sands.R.id.label_mes)
        val bt_like: ImageButton = itemView.findViewById(com.selrilor.sands.R.id.bt_like)
        val label_likes: TextView = itemView.findViewById(com.selrilor.sands.R.id.label_likes)
        val bt_more: ImageButton = itemView.findViewById(com.selrilor.sands.R.id.bt_more)
        init {
            // On TV the avatar can take focus. Focus draws a white stroke; losing focus restores
            // the color resource that onBindViewHolder stored in the tag, or color_light_select if
            // the tag is not an Int.
            if (URLs.type == "tv"){
                imageView.isFocusable = true
                imageView.onFocusChangeListener =
                    View.OnFocusChangeListener { v, hasFocus ->
                        val img = v as ShapeableImageView
                        img.strokeColor = if (hasFocus) ColorStateList.valueOf(Color.WHITE)
                        else {
                            val resId = img.tag as? Int ?: com.selrilor.sands.R.color.color_light_select
                            ColorStateList.valueOf(ContextCompat.getColor(img.context, resId))
                        }
                    }
            }
        }
    }

    class loadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Parses a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss.SSS and turns it into relative text
     * at minute resolution. A null parse result is treated as the current time, and a
     * ParseException returns the fixed fallback string.
     */
    fun convert_date(str: String): String {
        println("fucking time is =>" + str)
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        df.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val testDate = df.parse(str)
            val cTime = System.currentTimeMillis()
            val relavetiveTime = DateUtils.getRelativeTimeSpanString(
                testDate?.time ?: cTime,
                cTime,
                DateUtils.MINUTE_IN_MILLIS
            )
            return relavetiveTime.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return "goh"
    }
}
