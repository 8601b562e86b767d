/*
 * Copies seek bar progress into a shared Ref.IntRef and shows the same number as text in the
 * player's margin label.
 */
package com.selrilor.sands.player

import android.widget.SeekBar
import kotlin.jvm.internal.Ref

internal class PlayerVLCMarginSeekListener(private val margin: Ref.IntRef,
                                           private val player: PlayerVLC) : SeekBar.OnSeekBarChangeListener{

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so this runs for code-driven progress changes as well as for user
        // drags.
        margin.element=progress
        player.label_margin.setText("${margin.element}")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
