/*
 * Holds process-wide mutable state in a singleton; its lateinit fields throw if they are read
 * before being assigned.
 */
package com.selrilor.sands

import com.selrilor.sands.sampledata.qul
import org.json.JSONArray

object Movie_data {
    var id = 0
    var id_f = 0
    var type = ""
    var title_download = ""
    lateinit var item: qul
    lateinit var item_triller: Triller
    lateinit var food_for_download : Food
    var path_url : String = ""
    var subtitle_paths: JSONArray = JSONArray()

}
