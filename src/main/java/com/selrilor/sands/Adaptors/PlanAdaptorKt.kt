/*
 * Adds comma thousands separators to integer prices and returns non-numeric input unchanged.
 */
package com.selrilor.sands.Adaptors

import java.util.Locale

fun format_price(price: String): String = price.trim().toLongOrNull()
    ?.let { "%,d".format(Locale.US, it) }
    ?: price
