// Stand-in for koleton's view extensions (koleton.api, file class Views): loadSkeleton / hideSkeleton.
@file:JvmName("Views")

package koleton.api

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import koleton.Koleton
import koleton.skeleton.RecyclerViewSkeleton

fun RecyclerView.loadSkeleton(@LayoutRes itemLayout: Int, builder: RecyclerViewSkeleton.Builder.() -> Unit = {}) =
    Koleton.show(RecyclerViewSkeleton.Builder(context, itemLayout).target(this).apply(builder).build())

fun View.hideSkeleton() = Koleton.hide(this)
