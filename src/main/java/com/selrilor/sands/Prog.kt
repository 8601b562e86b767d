package com.selrilor.sands

/**
 * One segment of the story viewer's progress bar: "1" when its story has been reached, else "".
 */
data class Prog(val value: String)
