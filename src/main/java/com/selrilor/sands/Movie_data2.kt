/*
 * A second singleton with Movie_data's fields except path_url and subtitle_paths, kept separately.
 */
package com.selrilor.sands

import com.selrilor.sands.sampledata.qul

object Movie_data2 {
    var id = 0
    var id_f = 0
    var type = ""
    var title_download = ""
    lateinit var item: qul
    lateinit var item_triller: Triller
    lateinit var food_for_download : Food

}
