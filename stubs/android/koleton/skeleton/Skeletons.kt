// Stand-in for koleton's skeleton requests (koleton.skeleton.ViewSkeleton / RecyclerViewSkeleton):
// what to cover (a view, or a RecyclerView with placeholder rows) and in which colour.
package koleton.skeleton

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

sealed class SkeletonRequest(val context: Context, val target: View?, @ColorRes val colorRes: Int)

class ViewSkeleton private constructor(context: Context, target: View?, colorRes: Int) :
    SkeletonRequest(context, target, colorRes) {

    /**
     * Only target and colour can be set, whereas koleton's builder also takes corner radius,
     * shimmer and line spacing.
     */
    class Builder(private val context: Context) {
        private var target: View? = null
        private var colorRes = android.R.color.darker_gray
        fun target(view: View) = apply { target = view }
        fun color(@ColorRes res: Int) = apply { colorRes = res }
        fun build() = ViewSkeleton(context, target, colorRes)
    }
}

class RecyclerViewSkeleton private constructor(
    context: Context, target: RecyclerView?, colorRes: Int,
    @LayoutRes val itemLayout: Int, val itemCount: Int
) : SkeletonRequest(context, target, colorRes) {

    class Builder(private val context: Context, @LayoutRes private val itemLayout: Int) {
        private var target: RecyclerView? = null
        private var colorRes = android.R.color.darker_gray
        private var count = 3
        fun target(view: RecyclerView) = apply { target = view }
        fun color(@ColorRes res: Int) = apply { colorRes = res }
        fun itemCount(n: Int) = apply { count = n }
        fun build() = RecyclerViewSkeleton(context, target, colorRes, itemLayout, count)
    }
}
