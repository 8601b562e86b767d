/*
 * Shows a list of downloads as rows and forwards each button press to a FileClickListener supplied
 * by the owner. ListAdapter holds the submitted list, and DiffCallback decides which rows changed.
 * onCreateViewHolder inflates an ItemFileBinding row, and onBindViewHolder passes the item at a
 * position to ViewHolder.bind. bind fills the text, progress and image, points every click at the
 * bound item, and then shows or hides the action buttons based on the item's status name. A row
 * keeps no state of its own beyond its views, and each bind rewrites the views it touches.
 */
package com.selrilor.sands

import android.content.res.ColorStateList
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ketch.DownloadModel
import com.selrilor.sands.databinding.ItemFileBinding

/**
 * The listener is held for the adapter's whole life and shared by every row. Rows never act on
 * downloads themselves; they only report which item was pressed.
 */
class FilesAdapter(private val listener: FileClickListener) :
    ListAdapter<DownloadModel, FilesAdapter.ViewHolder>(DiffCallback()) {

    /**
     * There is one callback for each row action. Each receives the DownloadModel the row showed
     * when it was last bound, so the owner decides what pause, resume, delete and the rest
     * actually do.
     */
    interface FileClickListener {
        fun onPauseClick(downloadItem: DownloadModel)
        fun onResumeClick(downloadItem: DownloadModel)
        fun onRetryClick(downloadItem: DownloadModel)
        fun onCancelClick(downloadItem: DownloadModel)
        fun onDeleteClick(downloadItem: DownloadModel)
        fun onDownloadClick(downloadItem: DownloadModel)
        fun onFileClick(downloadItem: DownloadModel)
        fun onPlayClick(downloadItem: DownloadModel)
        fun onSubtitleClick(downloadItem: DownloadModel)
        fun onShareClick(downloadItem: DownloadModel)

    }

    /**
     * Rows are matched by download id. An item whose progress or status changes keeps its row and
     * is rebound, rather than being removed and inserted.
     */
    class DiffCallback : DiffUtil.ItemCallback<DownloadModel>() {
        override fun areItemsTheSame(oldItem: DownloadModel, newItem: DownloadModel): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * When this returns true for a matching id, the row is not rebound. Every value that bind
         * shows must therefore take part in DownloadModel's equality for changes to appear.
         */
        override fun areContentsTheSame(oldItem: DownloadModel, newItem: DownloadModel): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The class is inner so each holder can reach the adapter's listener. One holder is reused for
     * many items as the list scrolls.
     */
    inner class ViewHolder(private val binding: ItemFileBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Must run for every item shown in this holder, because it overwrites the texts, listeners
         * and visibilities left by the previous item.
         */
        fun bind(downloadModel: DownloadModel) {
            binding.fileName.text = downloadModel.fileName
            binding.status.text = downloadModel.status.toString()
            binding.progressBar.progress = downloadModel.progress
            // For progress 40 this reads "40%/", then the text Util builds from total, then a
            // trailing comma and space.
            binding.progressText.text = "${downloadModel.progress}%/" + Util
                .getTotalLengthText(downloadModel.total) + ", "

            // The size text is built from speed, progress and total together. The status branches
            // below decide whether it is visible.
            binding.size.text = Util.getCompleteText(
                downloadModel.speedInBytePerMs, downloadModel.progress, downloadModel.total
            )
            // Listeners are set again on every bind and capture this call's downloadModel. A
            // recycled row therefore reports the item it now shows, not an earlier one.
            binding.downloadButton.setOnClickListener {
                listener.onDownloadClick(downloadModel)
            }

            binding.cancelButton.setOnClickListener {
                listener.onCancelClick(downloadModel)
            }
            binding.pauseButton.setOnClickListener {
                listener.onPauseClick(downloadModel)
            }
            binding.playButton.setOnClickListener {
                listener.onPlayClick(downloadModel)
            }
            binding.resumeButton.setOnClickListener {
                listener.onResumeClick(downloadModel)
            }
            binding.deleteButton.setOnClickListener {
                listener.onDeleteClick(downloadModel)
            }
            binding.retryButton.setOnClickListener {
                listener.onRetryClick(downloadModel)
            }
            binding.subtitleButton.setOnClickListener {
                listener.onSubtitleClick(downloadModel)
            }
            binding.shearButton.setOnClickListener {
                listener.onShareClick(downloadModel)
            }

            // A tap anywhere else on the row reports the item as a file click.
            binding.root.setOnClickListener {
                listener.onFileClick(downloadModel)
            }
            // Only the part of tag before the first "@@@@@" is shown. For "Title@@@@@rest" that is
            // "Title", and a tag without the separator is shown whole.
            binding.contentMovie.text = downloadModel.tag.split("@@@@@")[0]
            // The image address is parsed from metaData. Glide shows the back drawable until the
            // load finishes and crops the image to fill the view.
            Glide.with(binding.root)
                .load(Uri.parse(downloadModel.metaData))
                .centerCrop()
                .placeholder(R.drawable.back)
                .into(binding.imageView21)
            // Focus listeners switch each button's background between two drawables so the focused
            // button stands out. They are attached only when URLs.type is "tv", and the download,
            // cancel and delete buttons get no such handler.
            if (URLs.type == "tv") {
                binding.pauseButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.pauseButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.pauseButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
                binding.resumeButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.resumeButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.resumeButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
                binding.retryButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.retryButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.retryButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
                binding.playButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.playButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.playButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
                binding.subtitleButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.subtitleButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.subtitleButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
                binding.shearButton.setOnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        binding.shearButton.setBackgroundResource(R.drawable.tv_clear1)
                    } else {
                        binding.shearButton.setBackgroundResource(R.drawable.tv_clear2)
                    }
                }
            }
            // The tint is reset to orange, the size text shown and Play, Subtitles and Share hidden
            // before the status branches so that a recycled row whose last bind was SUCCESS keeps
            // none of them. SUCCESS overrides them below, so this must come first.
            val color = ContextCompat.getColor(binding.root.context, R.color.orange)
            binding.progressBar.progressTintList = ColorStateList.valueOf(color)
            binding.size.visibility = View.VISIBLE
            binding.playButton.visibility = View.GONE
            binding.subtitleButton.visibility = View.GONE
            binding.shearButton.visibility = View.GONE

            // Status is matched by its string name. Every branch sets pause, resume and retry, so
            // none of them keeps its visibility from the previous item. PAUSED shows Resume and
            // Retry, while QUEUED, STARTED and PROGRESS show only Pause.
            if (downloadModel.status.toString() == "PAUSED") {
                binding.pauseButton.visibility = View.GONE
                binding.resumeButton.visibility = View.VISIBLE
                binding.retryButton.visibility = View.VISIBLE
            } else if (downloadModel.status.toString() == "PROGRESS") {
                binding.pauseButton.visibility = View.VISIBLE
                binding.resumeButton.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
            } else if (downloadModel.status.toString() == "STARTED") {
                binding.pauseButton.visibility = View.VISIBLE
                binding.resumeButton.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                binding.size.visibility = View.VISIBLE
            } else if (downloadModel.status.toString() == "QUEUED") {
                binding.pauseButton.visibility = View.VISIBLE
                binding.resumeButton.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                binding.size.visibility = View.VISIBLE
            } else if (downloadModel.status.toString() == "SUCCESS") {
                binding.pauseButton.visibility = View.GONE
                binding.size.visibility = View.GONE
                binding.resumeButton.visibility = View.GONE
                binding.retryButton.visibility = View.GONE
                val color = ContextCompat.getColor(binding.root.context, R.color.transparent2)
                binding.progressBar.progressTintList = ColorStateList.valueOf(color)
                binding.playButton.visibility = View.VISIBLE
                binding.subtitleButton.visibility = View.VISIBLE
                binding.shearButton.visibility = View.VISIBLE
            } else {
                println("fuck you res " + downloadModel.status.toString())
                binding.pauseButton.visibility = View.GONE
                binding.resumeButton.visibility = View.GONE
                binding.retryButton.visibility = View.VISIBLE
                binding.size.visibility = View.VISIBLE

            }
        }
    }

    /**
     * attachToParent is false because RecyclerView adds the row itself. The parent is still passed
     * so the row's layout params resolve against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ItemFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * getItem reads from the list last submitted to the adapter, and the whole row is rebound on
     * each call.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val downloadItem = getItem(position)
        holder.bind(downloadItem)
    }
}
