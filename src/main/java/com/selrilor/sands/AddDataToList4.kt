package com.selrilor.sands

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun HomeFragment.addBigRows(rows: Array<JSONObject>, startRow: Int, endRow: Int) {
    val tempList = ArrayList<Big>()
    var bigIndex = 0

    for (row in rows) {
        // Row items may sit under any of these keys; the first present wins, else empty.
        val foodsA = row.optJSONArray("list_data")
            ?: row.optJSONArray("data")
            ?: row.optJSONArray("list")
            ?: row.optJSONArray("foods")
            ?: row.optJSONArray("movies")
            ?: JSONArray()

        // Only non-empty rows at or past startRow are taken; bigIndex counts every non-empty row.
        if (foodsA.length() != 0 && bigIndex++ >= startRow) {
            // Stops at the non-empty row endRow, e.g. startRow 0 and endRow 3 keep at most three.
            if (bigIndex > endRow) break

            val big = Big(row)

            val foodsList = ArrayList<Food>()
            for (item in Array(foodsA.length()) { foodsA.getJSONObject(it) }) {
                foodsList.add(Food(item))
            }

            big.list_data = FoodAdaptor(foodsList) { item, position ->
                open_details(item, position)
            }

            tempList.add(big)
        }
    }

    // The list swap and adapter notify run on the main thread, as views need.
    withContext(Dispatchers.Main) {
        isRebuildingList = false
        jsonList_big.clear()
        jsonList_big.addAll(tempList)
        bigAdabtor.notifyDataSetChanged()
        // Posted so the load-more check runs after the list lays out.
        homeList.post { checkLoadMore() }
    }
}
