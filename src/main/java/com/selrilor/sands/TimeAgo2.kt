/*
 * Turns a timestamp string into a Persian relative-time phrase counting seconds, minutes, hours,
 * days, weeks, months or years ago, and returns null when the input is null or fails to parse.
 */
package com.selrilor.sands

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class TimeAgo2() {
    fun covertTimeToText(dataDate: String?, utc: Boolean = false): String? {
        var convTime: String? = null
        val suffix = "قبل"
        try {
            // Without utc, the string is read in the device's default time zone.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            if (utc) {
                dateFormat.timeZone = TimeZone.getTimeZone("UTC");
            }
            val pasTime = dateFormat.parse(dataDate ?: return null)
            val nowTime = Date()
            val dateDiff = nowTime.time - pasTime.time
            val second = TimeUnit.MILLISECONDS.toSeconds(dateDiff)
            val minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff)
            val hour = TimeUnit.MILLISECONDS.toHours(dateDiff)
            val day = TimeUnit.MILLISECONDS.toDays(dateDiff)
            // A time in the future gives a negative difference and the fixed moments-ago phrase.
            if(second < 0) {
                convTime = "لحظاتی قبل"
            }
            else if (second < 60) {
                convTime = "$second ثانیه $suffix"
            } else if (minute < 60) {
                convTime = "$minute دقیقه $suffix"
            } else if (hour < 24) {
                convTime = "$hour ساعت $suffix"
            } else if (day >= 7) {
                // Months count as 30 days and years as 360, so 45 days gives 1 month, 400 days
                // gives 1 year and 20 days gives 2 weeks.
                if (day > 360) {
                    convTime = (day / 360).toString() + " سال " + suffix
                } else if (day > 30) {
                    convTime = (day / 30).toString() + " ماه " + suffix
                } else {
                    convTime = (day / 7).toString() + " هفته " + suffix
                }
            } else if (day < 7) {
                convTime = "$day روز $suffix"
            }
        } catch (e: ParseException) {
            // On a parse failure convTime stays null, and that null is returned.
            e.printStackTrace()
            Log.e("ConvTimeE", e.message!!)
        }
        return convTime
    }
}
