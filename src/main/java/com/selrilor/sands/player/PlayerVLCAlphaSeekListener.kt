/*
 * Copies seek bar progress into a shared Ref.IntRef and previews it as the opacity of the subtitle
 * label's background.
 */
package com.selrilor.sands.player

import android.graphics.Color
import android.widget.SeekBar
import kotlin.jvm.internal.Ref

internal class PlayerVLCAlphaSeekListener(private val alpha: Ref.IntRef,
                                          private val player: PlayerVLC) : SeekBar.OnSeekBarChangeListener{

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress is used directly as the alpha byte, so it must lie in 0–255; for example, 128
        // gives half-transparent black.
        val color:Int = Color.argb( progress, 0, 0, 0)
        alpha.element=progress
        player.label_subtitle_test.setBackgroundColor(color)

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }

}
