package com.selrilor.sands

class TrillerItemClick(private val homeFragment: HomeFragment) :
    Function3<Food, Int, Int, Unit> {
    override fun invoke(itemDto: Food, position: Int, action: Int) {
        // Action 0 opens last seen, 1 asks to remove, and any other value opens the details.
        when (action) {
            0 -> {
                homeFragment.open_last_seen(itemDto, position)
            }
            1 -> {
                homeFragment.alert_remove(itemDto, position)
            }
            else -> {
                homeFragment.open_details(itemDto, position)
            }
        }
    }
}
