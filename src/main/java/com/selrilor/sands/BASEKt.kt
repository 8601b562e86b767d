/*
 * Process-wide flag; BASE's next onStart clears it and opens downloads.
 */
@file:JvmName("BASEKt")

package com.selrilor.sands

var started_down = false
