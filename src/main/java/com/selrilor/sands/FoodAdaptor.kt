/*
 * Binds a list of Food items to RecyclerView cards that show a poster, title, rating, year and
 * badges. onCreateViewHolder inflates each_item, and FoodViewHolder looks up its views once.
 * onBindViewHolder reads foodList[position], picks a poster URL from three fallbacks and loads it
 * with Glide, then either draws skeleton placeholders for items of type "skeleton" or clears
 * skeletons left from an earlier bind. selectionMode, selectedIds and imdbTwoDecimals are mutable
 * fields that are read only at bind time, so visible rows change only after the adapter rebinds
 * them. Taps go to the constructor's clickListener, and long presses on non-skeleton items go to
 * onLongClick.
 */
package com.selrilor.sands

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat

import java.util.Locale

import koleton.Koleton
import koleton.api.hideSkeleton
import koleton.skeleton.ViewSkeleton

class FoodAdaptor(private val foodList: ArrayList<Food>, private val clickListener: (Food, Int) -> Unit) : RecyclerView.Adapter<FoodAdaptor.FoodViewHolder>() {

    // ── Static colors parsed once, not in onBindViewHolder ───────────────────
    companion object {
        private val CARD_COLOR      = Color.parseColor("#252836")
        private val SKELETON_CARD_COLOR  = Color.parseColor("#1F1D2B")
    }

    // ── Selection ────────────────────────────────────────────────────────────
    var selectionMode  = false
    /**
     * Holds Food ids that are checked against data.id during binding; the adapter reads this set
     * but never adds or removes entries.
     */
    val selectedIds    = hashSetOf<Int>()
    /**
     * When this is null, long presses are not consumed and the listener returns false.
     */
    var onLongClick: ((Food) -> Unit)? = null

    // ── Imdb decimal precision ───────────────────────────────────────────────
    // When true, imdb is shown with exactly two decimals (US locale);
    // otherwise the Double's default string form is shown.
    var imdbTwoDecimals = false

    // ── ViewHolder ──
    class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups run once per inflated holder and are reused on every rebind of a recycled
         * holder.
         */
        val poster: ImageView     = itemView.findViewById(R.id.imageView)
        val title: TextView       = itemView.findViewById(R.id.textView)
        val imdb: TextView        = itemView.findViewById(R.id.textView8)
        val year: TextView        = itemView.findViewById(R.id.textView9)
        val double: TextView      = itemView.findViewById(R.id.textView10)
        val typeIcon: ImageView   = itemView.findViewById(R.id.imageView5)
        val starIcon: ImageView   = itemView.findViewById(R.id.imageView6)
        val mainView: CardView    = itemView.findViewById(R.id.MainView)
        val selectMark: ImageView = itemView.findViewById(R.id.select_mark)
        // Tracks whether skeletons were loaded on this holder's views, so they can be
        // hidden again when the recycled holder is bound to a real item.
        var isSkeleton = false

        /**
         * URLs.type is checked when the holder is created, so a later change to it affects only
         * holders created afterwards; in TV mode the card takes focus and swaps border drawables
         * as focus moves.
         */
        init {
            if (URLs.type == "tv") {
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    mainView.setBackgroundResource(
                        if (hasFocus) R.drawable.border_tv else R.drawable.border_tv2
                    )
                }
            }
        }
    }

    // ── onCreateViewHolder ──
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.each_item, parent, false)
        return FoodViewHolder(view)
    }

    // ── onBindViewHolder ──────────────────────────────────────────────────────
    override fun onBindViewHolder(holder: FoodViewHolder, position: Int) {
        val data = foodList[position]

        holder.title.text = data.title
        // For example, an imdb of 7.5 shows "7.50" when two decimals are on and "7.5" otherwise;
        // Locale.US keeps the dot as the separator whatever the device locale.
        holder.imdb.text  = if (imdbTwoDecimals) {
            String.format(Locale.US, "%.2f", data.imdb)
        } else {
            data.imdb.toString()
        }
        holder.year.text  = data.year.toString()

        holder.typeIcon.visibility = if (data.type == "serie") View.VISIBLE else View.INVISIBLE

        val fullAddr = data.image_full_addres
        // The order is a non-empty image_full_addres, then media_url + "/" + image, then image_f
        // with a fixed host swapped for URLs.url_replice. The literal string "null" counts as
        // missing. A null image_f yields "", which takes the clearing branch below.
        val imageUrl = when {
            !fullAddr.isNullOrEmpty() && fullAddr != "null" -> fullAddr
            !data.image.isNullOrEmpty() && data.image != "null" -> URLs.media_url + "/" + data.image
            else -> data.image_f?.replace("app.media-host.example", URLs.url_replice) ?: ""
        }

        if (imageUrl.isNotBlank()) {
            Glide.with(holder.itemView)
                .load(Uri.parse(imageUrl))
                .format(DecodeFormat.PREFER_RGB_565)
                .centerCrop()
                .placeholder(R.drawable.back)
                .error(android.R.color.transparent)
                .into(holder.poster)
        } else {
            // Cancelling its request and clearing the drawable stops a recycled holder from
            // showing the previous item's poster.
            Glide.with(holder.itemView).clear(holder.poster)
            holder.poster.setImageDrawable(null)
        }

        // Each of the six views gets its own skeleton in backg2. The double badge is hidden rather
        // than covered. isSkeleton records that the skeletons need hiding on a later real bind.
        if (data.type == "skeleton") {
            holder.isSkeleton = true
            holder.mainView.setCardBackgroundColor(SKELETON_CARD_COLOR)
            Koleton.skeletonLoader(holder.poster.context)
                .load(ViewSkeleton.Builder(holder.poster.context).target(holder.poster).color(R.color.backg2).build())
            Koleton.skeletonLoader(holder.title.context)
                .load(ViewSkeleton.Builder(holder.title.context).target(holder.title).color(R.color.backg2).build())
            Koleton.skeletonLoader(holder.year.context)
                .load(ViewSkeleton.Builder(holder.year.context).target(holder.year).color(R.color.backg2).build())
            Koleton.skeletonLoader(holder.imdb.context)
                .load(ViewSkeleton.Builder(holder.imdb.context).target(holder.imdb).color(R.color.backg2).build())
            Koleton.skeletonLoader(holder.typeIcon.context)
                .load(ViewSkeleton.Builder(holder.typeIcon.context).target(holder.typeIcon).color(R.color.backg2).build())
            Koleton.skeletonLoader(holder.starIcon.context)
                .load(ViewSkeleton.Builder(holder.starIcon.context).target(holder.starIcon).color(R.color.backg2).build())
            holder.double.visibility = View.INVISIBLE
        } else {
            // Reset skeleton state left over from a previous bind of this recycled holder.
            holder.mainView.setCardBackgroundColor(CARD_COLOR)
            // hideSkeleton runs only after a skeleton bind. The badge and selection mark are then
            // raised to the top of their parent's drawing order.
            if (holder.isSkeleton) {
                holder.isSkeleton = false
                holder.poster.hideSkeleton()
                holder.title.hideSkeleton()
                holder.year.hideSkeleton()
                holder.imdb.hideSkeleton()
                holder.typeIcon.hideSkeleton()
                holder.starIcon.hideSkeleton()
                holder.double.bringToFront()
                holder.selectMark.bringToFront()
            }
            holder.double.visibility = if (data.persian) View.VISIBLE else View.INVISIBLE
        }

        // A checked item gets a tinted check and full opacity; an unchecked one gets a white
        // outline and a poster dimmed to 0.45. Outside selection mode the alpha is reset because
        // this holder may have been dimmed before.
        val isSelected = selectionMode && data.type != "skeleton"
        holder.selectMark.visibility = if (isSelected) View.VISIBLE else View.GONE
        if (isSelected) {
            val checked = data.id in selectedIds
            holder.selectMark.setImageResource(
                if (checked) R.drawable.ic_check_circle else R.drawable.ic_circle_outline
            )
            holder.selectMark.setColorFilter(if (checked) Color.parseColor("#60CBDD") else Color.WHITE)
            holder.poster.alpha = if (checked) 1f else 0.45f
        } else {
            holder.poster.alpha = 1f
        }

        // This fires for skeleton items too, and it passes the position from bind time.
        holder.mainView.setOnClickListener { clickListener(data, position) }
        holder.mainView.setOnLongClickListener {
            // Copying the field to a local lets the null check and the call use the same value.
            val listener = onLongClick
            if (listener != null && data.type != "skeleton") {
                listener(data)
                true
            } else false
        }
    }

    // ── getItemCount ────────────────────------------------------------------
    override fun getItemCount(): Int = foodList.size
}
