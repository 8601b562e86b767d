/*
 * Shows a list of download entries in a RecyclerView, one card_downloading row per DownloadModel
 * in jsonList. The holder looks up its views once, and each bind fills them from the model at that
 * position and routes taps on the title and the card through onRowClick, which passes the model
 * and its position to clickListener. DiffCallback gives DiffUtil identity by id and content change
 * by equality.
 */
package com.selrilor.sands

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.ketch.DownloadModel

/**
 * The list is read by index on every bind and for the item count, so changes to it appear only
 * after the adapter is notified.
 */
class DownloadingAdaptor(private val jsonList: ArrayList<DownloadModel>, val clickListener: (DownloadModel,Int) -> Unit) :
    RecyclerView.Adapter<DownloadingAdaptor.DownloadingViewwHolder>() {

     interface FileClickListener {
        fun onDownloadClick(downloadItem: com.ketch.DownloadModel)
        fun onCancelClick(downloadItem: com.ketch.DownloadModel)
        fun onDeleteClick(downloadItem: com.ketch.DownloadModel)
        fun onFileClick(downloadItem: com.ketch.DownloadModel)
        fun onResumeClick(downloadItem: com.ketch.DownloadModel)
        fun onPauseClick(downloadItem: com.ketch.DownloadModel)
        fun onRetryClick(downloadItem: com.ketch.DownloadModel)
    }



    class DiffCallback : DiffUtil.ItemCallback<DownloadModel>() {

        /**
         * Two entries are the same row when their ids match, even if their progress or status
         * differ.
         */
        override fun areItemsTheSame(oldItem: DownloadModel, newItem: DownloadModel): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Contents compare with DownloadModel's own equals; the annotation silences lint's check
         * on this comparison.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: DownloadModel, newItem: DownloadModel): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * View references are resolved once per row here, so binds avoid repeated findViewById
     * lookups.
     */
    class DownloadingViewwHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val prog: CircularProgressIndicator = itemView.findViewById(R.id.darsaad)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        val title: TextView = itemView.findViewById(R.id.textView37)
        val size_downlode: TextView = itemView.findViewById(R.id.textView38)
        val speed: TextView = itemView.findViewById(R.id.textView39)
        var time_remindw: TextView = itemView.findViewById(R.id.textView40)
        val staus: TextView = itemView.findViewById(R.id.textView41)
        val image_cover: ImageView = itemView.findViewById(R.id.imageView18)
        val card: CardView = itemView.findViewById(R.id.baaaaaaack)
        val options: TextView = itemView.findViewById(R.id.textView51)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadingViewwHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.card_downloading, parent, false)
        return DownloadingViewwHolder(view)
    }
    fun onRowClick(item: DownloadModel, position: Int)
    {clickListener.invoke(item,position)}
    override fun onBindViewHolder(holder: DownloadingViewwHolder, position: Int) {
        val model = jsonList[position]
        // Both click lambdas capture position as of this bind, so a tap reports that position
        // until the row is bound again.
        holder.title.setOnClickListener { view ->
onRowClick(model,position)

        }

holder.card.setOnClickListener {
    onRowClick(model,position)

}
        holder.title.text = model.fileName
        holder.prog.setProgress(model.progress)

        holder.staus.text = model.status.toString()

        // For example, progress 40 gives "40%/", then Util's text for the total, then ", ".
        holder.speed.text = "${model.progress}%/${Util.getTotalLengthText(model.total)}, "

        holder.size_downlode.text = Util.getCompleteText(model.speedInBytePerMs, model.progress, model.total)
        holder.size_downlode.gravity = Gravity.LEFT

    }
    override fun getItemCount(): Int {
        return jsonList.size
    }

}
