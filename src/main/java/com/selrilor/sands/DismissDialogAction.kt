/*
 * No-argument action that dismisses the captured Android dialog when invoked.
 */
package com.selrilor.sands

import android.app.Dialog

internal class DismissDialogAction(private val dialog: Dialog) : () -> Unit {
  override operator fun invoke() {
    dialog.dismiss()
  }
}
