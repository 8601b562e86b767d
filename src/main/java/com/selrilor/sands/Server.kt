/*
 * Holds the data for one server entry. Each suffixed property starts with its constructor value
 * and can change independently afterwards.
 */
package com.selrilor.sands

data class Server(var title: String ="",
                  val content: String = "",
                  val status: Boolean =false,
                  val url: String, var isloadin: Boolean) {
  var title1: String = title
  var content1: String = content
  var status1: Boolean = status
  var isloadin1: Boolean = isloadin
  val url1: String = url
}
