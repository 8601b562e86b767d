/*
 * Simple value holding a name string and an integer img.
 */
package com.selrilor.sands.models

data class Profile(val name: String, val img: Int)
