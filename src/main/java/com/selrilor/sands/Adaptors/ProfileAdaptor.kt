/*
 * Displays a list of Profile entries as cards, each with a name, an icon, and either a switch or a
 * second image. onCreateViewHolder inflates the card and makes it focusable when URLs.type is
 * "tv". onBindViewHolder then tints the icon according to the row position, chooses between the
 * switch and the image, sets the switch from the cached user's "fb_token" and URLs.not_status, and
 * attaches the click handlers. Every interaction is reported through one clickListener callback.
 */
package com.selrilor.sands.Adaptors

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.selrilor.sands.R
import com.selrilor.sands.URLs
import com.selrilor.sands.cach
import com.selrilor.sands.models.Profile
import com.selrilor.sands.tryGetString

import java.util.ArrayList

/**
 * clickListener receives the profile, its position, an action code (0 for a card click, 1 for a
 * switch click) and the switch's checked state, which is passed as false for card clicks.
 */
class ProfileAdaptor(private val jsonList: ArrayList<Profile>, val clickListener: (Profile, Int, Int, Boolean) -> Unit) : RecyclerView.Adapter<ProfileAdaptor.ProfileViewwHolder>() {

    class ProfileViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.imageView14)
        val title: TextView = itemView.findViewById(R.id.textView3)
        var MainView2: CardView = itemView.findViewById(R.id.MainView2)
        val switch1: Switch = itemView.findViewById(R.id.switch1)
        val imageView15: ImageView = itemView.findViewById(R.id.imageView15)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewwHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.card_profile, parent, false)
        if (URLs.type == "tv") {
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            // This is a no-op placeholder. On "tv" builds, onBindViewHolder replaces it with the
            // listener that swaps the border.
            view?.setOnFocusChangeListener { v, hasFocus -> }
        }
        return ProfileViewwHolder(view)
    }



    override fun getItemCount(): Int {
        return jsonList.size
    }

    /**
     * Resolves the colour resource through the view's own context and applies it as a single-state
     * tint list, so the icon looks the same in every state.
     */
    fun ImageView.setTint(colorRes: Int) {
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
    }

    override fun onBindViewHolder(holder: ProfileViewwHolder, position: Int) {

        if (URLs.type == "tv") {
            // Set on every bind so the listener refers to this holder's MainView2. Focus shows
            // border_tv, and losing focus shows border_tv2.
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    holder.MainView2.setBackgroundResource(R.drawable.border_tv)
                } else {

                    holder.MainView2.setBackgroundResource(R.drawable.border_tv2)

                }
            }
        }

        val profile: Profile = jsonList[position]
        holder.title.text = profile.name
        holder.icon.setImageResource(profile.img)

        // Styling depends only on the row position, not on the profile's data. Only position 1
        // shows the switch; every other row shows imageView15. For example, position 7 is tinted
        // red, while position 5 falls through to color_light_select.
        when (position) {

            0 -> {
                holder.icon.setTint(R.color.select)
                holder.switch1.visibility = View.GONE
                holder.imageView15.visibility = View.VISIBLE
            }
            1 -> {
                holder.icon.setTint(R.color.orange)
                holder.switch1.visibility = View.VISIBLE
                holder.imageView15.visibility = View.GONE
            }
            2 -> {
                holder.icon.setTint(R.color.green)
                holder.switch1.visibility = View.GONE
                holder.imageView15.visibility = View.VISIBLE

            }
            7 -> {
                holder.icon.setTint(R.color.red)
                holder.switch1.visibility = View.GONE
                holder.imageView15.visibility = View.VISIBLE

            }
            else -> {

                holder.icon.setTint(R.color.color_light_select)
                holder.switch1.visibility = View.GONE
                holder.imageView15.visibility = View.VISIBLE

            }
        }

        // The switch is only on when a real token exists and notifications are enabled
        var fc_token = cach.user!!.tryGetString("fb_token").toString()

        // "", "null" and "no_fc_token" are all treated as having no token. Any other string leaves
        // the switch state to URLs.not_status.
        when (fc_token) {

            "" -> {

                holder.switch1.isChecked = false

            }

            "null" -> {

                holder.switch1.isChecked = false

            }

            "no_fc_token" -> {

                holder.switch1.isChecked = false

            }


            else -> {

                if (URLs.not_status) {

                    holder.switch1.isChecked = true

                } else {

                    holder.switch1.isChecked = false

                }

            }

        }

        holder.itemView.setOnClickListener() {

            clickListener(profile, position, 0, false)

        }

        holder.switch1.setOnClickListener() {

            // A Switch toggles itself before its click listener runs, so isChecked here is the new
            // state chosen by the user.
            clickListener(profile, position, 1, holder.switch1.isChecked)

        }


    }

}
