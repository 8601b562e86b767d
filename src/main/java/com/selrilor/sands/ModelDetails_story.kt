/*
 * DetailsView.open_story fills both fields just before starting DetailsStory.
 */
package com.selrilor.sands

/**
 * Hand-over to DetailsStory: the stories to show and the header title.
 */
object ModelDetails_story {
    var story: ArrayList<StoryDetails> = ArrayList()
    var title: String = ""
}
