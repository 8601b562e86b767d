/*
 * Builds the story row from a JSON array and applies it on the main thread. It skips all work when
 * the snapshot equals the one already shown. SnapshotUnchangedCheck and StoryListUpdate both run
 * on Dispatchers.Main, while parsing runs in the caller's context.
 */
package com.selrilor.sands

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

class SetDataWork(
    private val js: JSONArray,
    private val snapshot: String,
    private val homeFragment: HomeFragment
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {

        // اگر snapshot تغییری نکرده، داده دوباره اعمال نشه
        val unchanged = withContext(Dispatchers.Main, SnapshotUnchangedCheck(snapshot, homeFragment))

        if (unchanged) return

        val tempList = ArrayList<Story>()

        // ساخت لیست استوری‌ها
        for (i in 0 until js.length()) {
            val json = js.getJSONObject(i)
            tempList.add(Story(json))
        }

        // اگر لیست پر بود، کارت "نمایش بیشتر" اضافه می‌شود
        if (tempList.isNotEmpty()) {

            // The extra card copies the last story but gets a new title and blank image fields;
            // for example, three stories give four cards.
            val lastJson = js.getJSONObject(js.length() - 1)
            val moreItem = Story(lastJson)

            moreItem.title = "نمایش بیشتر"
            moreItem.full_address_imgage = ""
            moreItem.image = ""

            tempList.add(moreItem)
        }

        // اعمال به UI
        withContext(Dispatchers.Main, StoryListUpdate(homeFragment, snapshot, tempList))
    }
}
