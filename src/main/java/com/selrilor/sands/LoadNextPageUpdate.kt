/*
 * When invoked, it merges one fetched home page into HomeFragment and cach.home: paging fields
 * come from pagObj, newRows go onto the stored dynamic array, and tempList rows go onto
 * jsonList_big.
 */
package com.selrilor.sands

import android.util.Log
import org.json.JSONObject

internal class LoadNextPageUpdate(
    private val pagObj: JSONObject?,
    private val fragment: HomeFragment,
    private val nextPage: Int,
    private val newRows: ArrayList<JSONObject>,
    private val tempList: ArrayList<Big>,
) : () -> Unit {
    override fun invoke() {
        if (pagObj != null) {
            // The page defaults to nextPage, and a missing has_next ends paging.
            fragment.currentPage = pagObj.optInt("page", nextPage)
            fragment.hasNextPage = pagObj.optBoolean("has_next", false)
            try {
                cach.home?.put("pagination", pagObj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            fragment.currentPage = nextPage
        }

        // The dynamic array gets new rows only if it already exists; it is never created here.
        if (cach.home?.has("dynamic") == true) {
            try {
                val dynamicArr = cach.home!!.getJSONArray("dynamic")
                for (row in newRows) dynamicArr.put(row)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (tempList.isNotEmpty()) {
            // The old size is the insert point, so 10 rows plus 4 reports range 10 to 13.
            val startIndex = fragment.jsonList_big.size
            fragment.jsonList_big.addAll(tempList)
            fragment.bigAdabtor.notifyItemRangeInserted(startIndex, tempList.size)
        } else {
            Log.d("API_REQUEST", "--> No rows with items in page $nextPage")
        }
    }
}
