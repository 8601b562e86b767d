package com.selrilor.sands

/**
 * Adapter click callback that always opens the slider for the tapped item and its position.
 */
class FoodAdaptorItemClick(private val homeFragment: HomeFragment) :
    Function2<Food, Int, Unit> {
    override fun invoke(itemDto: Food, position: Int) {
        homeFragment.open_Slider2(itemDto, position)
    }
}
