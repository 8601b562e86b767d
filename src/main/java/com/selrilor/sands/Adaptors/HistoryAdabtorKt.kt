/*
 * Turns a timestamp string into a Persian relative phrase, such as some minutes or days ago.
 * parse_utc tries three ISO forms and returns null if none fits, and that gives an empty string.
 */
package com.selrilor.sands.Adaptors

import android.icu.text.RelativeDateTimeFormatter
import android.icu.util.ULocale
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Built once for the fa locale and shared by every call.
 */
private val relative_formatter = RelativeDateTimeFormatter.getInstance(ULocale("fa"))
fun relative_time (date:String): String {
    val instant = parse_utc(date) ?: return ""
    val seconds = Duration.between(instant, Instant.now()).seconds
    val minutes = seconds / 60
    val hours = minutes / 60
    val days = hours / 24
    // Under a minute gives the formatter's plain now phrase. Any future time also lands here,
    // because its difference is negative.
    return when {
        seconds < 60 -> relative_formatter.format(
            RelativeDateTimeFormatter.Direction.PLAIN,
            RelativeDateTimeFormatter.AbsoluteUnit.NOW
        )

        else -> {
            // Picks the largest unit that fits, using truncating integer division: 90 minutes
            // gives 1 hour, 20 days gives 2 weeks and 45 days gives 1 month, so weeks and months
            // are approximate.
            val (value, unit) = when {
                minutes < 60 -> minutes to RelativeDateTimeFormatter.RelativeUnit.MINUTES
                hours < 24 -> hours to RelativeDateTimeFormatter.RelativeUnit.HOURS
                days < 7 -> days to RelativeDateTimeFormatter.RelativeUnit.DAYS
                days < 30 -> (days / 7) to RelativeDateTimeFormatter.RelativeUnit.WEEKS
                days < 365 -> (days / 30) to RelativeDateTimeFormatter.RelativeUnit.MONTHS
                else -> (days / 365) to RelativeDateTimeFormatter.RelativeUnit.YEARS
            }

            relative_formatter.format(
                value.toDouble(),
                RelativeDateTimeFormatter.Direction.LAST,
                unit
            )
        }
    }
}

// Tries an ISO instant, then an offset date-time, then a local date-time taken as UTC.
private fun parse_utc(date: String): Instant? = date.trim().let { raw ->

    runCatching { Instant.parse(raw) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(raw).toInstant(ZoneOffset.UTC) }.getOrNull()
}
