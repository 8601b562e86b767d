/*
 * Holds one download's mutable progress state; text fields start as "--", and food must be set
 * before it is read.
 */
package com.selrilor.sands

import org.json.JSONObject

class Download2(val list_js: JSONObject){
    var fileSize:Long = 0
    var fileSizeDownloaded:Long = 0
    lateinit var food:Movie_data2
    var status = "loading"
    var speed = "--"
    var time_remining = "--"
    var prog = "--"
    var path_file = ""
}
