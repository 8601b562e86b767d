/*
 * Holds one process-wide mutable id and name, starting at 0 and empty.
 */
package com.selrilor.sands

object Ganer_model {
      var id : Int = 0
      var name : String = ""
}
