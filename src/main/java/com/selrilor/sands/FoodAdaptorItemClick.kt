package com.selrilor.sands

/**
 * Adapter click callback that always opens the details of the tapped item.
 */
class FoodAdaptorItemClick(private val homeFragment: HomeFragment) :
    Function2<Food, Int, Unit> {
    override fun invoke(itemDto: Food, position: Int) {
        homeFragment.open_details(itemDto, position)
    }
}
