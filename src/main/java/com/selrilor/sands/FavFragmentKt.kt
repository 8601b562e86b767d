/*
 * Global flag FavFragment.onStart reads to decide whether to re-show its skeleton.
 */
@file:JvmName("FavFragmentKt")

package com.selrilor.sands

var acrion_on_fav: Boolean = false
