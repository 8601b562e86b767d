/*
 * Holds the popup's current choices. The player reads and writes these fields directly, and
 * nothing in this object saves them.
 */
package com.selrilor.sands

/**
 * The subtitle style the VLC player's style popup shows and saves (PlayerVLC). The first values
 * match the defaults PlayerVLC reads from "player_prefs": white text, size 23 (stored as
 * 43 - 23 = 20), no background and a margin of 10.
 */
object cach_subtitle {
    /** 0x00RRGGBB (alpha 0), the number VLC takes for --freetype-color. */
    var text_color = 0x00FFFFFF
    /** The same colour, opaque, for the popup's preview text. */
    var hex_color = 0xFFFFFFFF.toInt()
    var size_text = 23
    /** Background opacity, 0..255. */
    var alpha = 0
    var margins = 10
}
