package com.selrilor.sands

class TrillerLastSeenClick(private val homeFragment: HomeFragment) :
    Function3<Food, Int, Int, Unit> {
    override fun invoke(itemDto: Food, position: Int, action: Int) {
        // Here action 1 opens last seen, unlike TrillerItemClick where 1 removes; others open the details.
        if (action == 1) {
            homeFragment.open_last_seen(itemDto, position)
        } else {
            homeFragment.open_details(itemDto, position)
        }
    }
}
