// Stand-in for the koleton library's entry point (koleton.Koleton / SkeletonLoader): covers a view with a
// plain colour block, or swaps a RecyclerView's adapter for rows of placeholders; hiding gives the content back.
package koleton

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import koleton.skeleton.RecyclerViewSkeleton
import koleton.skeleton.SkeletonRequest
import java.util.WeakHashMap

object Koleton {
    @JvmStatic
    fun skeletonLoader(context: android.content.Context) = SkeletonLoader()

    // What each covered view had before: its foreground, or (RecyclerView) the skeleton and the real adapter.
    private val shown = WeakHashMap<View, Any?>()
    private class Swap(val skeleton: RecyclerView.Adapter<*>, val original: RecyclerView.Adapter<*>?)

    internal fun show(request: SkeletonRequest) {
        val view = request.target ?: return
        hide(view)
        val color = request.context.getColor(request.colorRes)
        if (request is RecyclerViewSkeleton && view is RecyclerView) {
            val skeleton = PlaceholderAdapter(request.itemLayout, request.itemCount, color)
            shown[view] = Swap(skeleton, view.adapter)
            view.adapter = skeleton
        } else {
            shown[view] = view.foreground
            // A flat colour over the whole view, without the shimmer and rounded blocks koleton
            // draws.
            view.foreground = ColorDrawable(color)
        }
    }

    internal fun hide(view: View) {
        if (!shown.containsKey(view)) return
        when (val saved = shown.remove(view)) {
            // An adapter the app set while the skeleton showed is kept.
            is Swap -> if ((view as RecyclerView).adapter === saved.skeleton) view.adapter = saved.original
            else -> view.foreground = saved as Drawable?
        }
    }

    private class PlaceholderAdapter(val layout: Int, val count: Int, val color: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = count
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            cover(row)
            return object : RecyclerView.ViewHolder(row) {}
        }

        // Every leaf view of the row becomes a solid block of the skeleton colour.
        private fun cover(v: View) {
            if (v is ViewGroup && v.childCount > 0) for (i in 0 until v.childCount) cover(v.getChildAt(i))
            else v.foreground = ColorDrawable(color)
        }
    }
}

class SkeletonLoader internal constructor() {
    fun load(request: SkeletonRequest) = Koleton.show(request)
}
