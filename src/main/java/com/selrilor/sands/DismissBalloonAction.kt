/*
 * No-argument action that dismisses the captured balloon popup when invoked.
 */
package com.selrilor.sands

import com.skydoves.balloon.Balloon

internal class DismissBalloonAction(private val balloon: Balloon) : () -> Unit {
  override operator fun invoke() {
    balloon.dismiss()
  }
}
