/*
 * Two formatters. getCompleteText reuses getTotalLengthText for the speed, so both use the same
 * units and rounding.
 */
package com.selrilor.sands

/**
 * Texts of the download rows (FilesAdapter, DownloadingAdaptor): sizes in b, kb, mb or gb, and the
 * time left with the speed.
 */
object Util {
    /** For example 1536 gives "1.5 kb". A length below 0 (not known yet) gives "?". */
    fun getTotalLengthText(lengthInBytes: Long): String {
        if (lengthInBytes < 0) return "?"
        val units = listOf("b", "kb", "mb", "gb")
        var value = lengthInBytes.toDouble()
        var unit = 0
        // Divides by 1024 until below 1024 or at gb. Larger sizes stay in gb, so 5 TiB gives
        // "5120.0 gb".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Plain bytes are printed as a whole number. The US locale keeps the decimal point a dot
        // on every device.
        return if (unit == 0) "$lengthInBytes b" else String.format(java.util.Locale.US, "%.1f %s", value, units[unit])
    }

    /**
     * The time left at this speed, then the speed per second, e.g. "2m 5s left, 1.0 mb/s". With no
     * speed or no known length only the speed is given.
     */
    fun getCompleteText(speedInBPerMs: Float, progress: Int, length: Long): String {
        // Bytes per ms times 1000 gives bytes per second, so 0.5 gives "500 b/s".
        val speed = getTotalLengthText((speedInBPerMs * 1000).toLong()) + "/s"
        if (speedInBPerMs <= 0f || length <= 0) return speed
        // Example: length 104857600, progress 40 and speed 1048.576 give 62914560 bytes left,
        // 60000 ms, and so 60 s, shown as "1m 0s".
        val left = ((length * (100 - progress) / 100) / speedInBPerMs / 1000).toLong()
        val time = if (left >= 3600) "${left / 3600}h ${left % 3600 / 60}m"
        else if (left >= 60) "${left / 60}m ${left % 60}s" else "${left}s"
        return "$time left, $speed"
    }
}
