/*
 * Shows message in a long Toast, taking its context from fragment.infer when invoked.
 */
package com.selrilor.sands

import android.widget.Toast

internal class OneStoryToast(
    private val fragment: HomeFragment,
    private val message: String,
) : () -> Unit {
    override fun invoke() = Unit.also {
        Toast.makeText(fragment.infer.context, message, Toast.LENGTH_LONG).show()
    }
}
