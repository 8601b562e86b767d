/*
 * Turns each object of js into a StoryDetails. DetailsStory receives the list through the static
 * ModelDetails_story.story field rather than through the intent, so that field is set before
 * startActivity. The toast and the activity start run on the UI thread.
 */
package com.selrilor.sands

import android.content.Intent
import android.widget.Toast
import org.json.JSONArray

/**
 * Builds the opened story's items and shows them in DetailsStory; an empty list only toasts.
 */
suspend fun setDataStoryBody(js: JSONArray, f: HomeFragment) {
    val list = ArrayList<StoryDetails>()
    for (i in 0 until js.length()) list.add(StoryDetails(js.getJSONObject(i)))
    f.runOnUiThread {
        if (list.isEmpty()) {
            Toast.makeText(f.infer.context, "چیزی جهت نمایش وجود ندارد!", Toast.LENGTH_LONG).show()
        } else {
            ModelDetails_story.story = list
            f.startActivity(Intent(f.infer.context, DetailsStory::class.java))
        }
    }
}
