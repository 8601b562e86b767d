/*
 * Stores slides on the fragment and attaches a SliderAdaptor whose clicks call open_Slider with
 * the position.
 */
package com.selrilor.sands

fun setSliderList(fragment: HomeFragment, tempList: ArrayList<Slide>) {
    fragment.jsonList_slider = tempList
    fragment.slideAdaptor =
        SliderAdaptor(fragment.jsonList_slider) { _, position ->
            fragment.open_Slider(position)
        }

    fragment.sliderRow.adapter = fragment.slideAdaptor
}
