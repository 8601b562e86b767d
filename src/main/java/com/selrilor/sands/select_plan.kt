/*
 * Shared mutable state for the chosen plan; reading plan before it is assigned throws, since it is
 * lateinit, while selected starts at 0.
 */
package com.selrilor.sands

import com.selrilor.sands.models.plan

/** The plan chosen in PayView: its position in the list and the plan itself. */
object select_plan {
    var selected = 0
    lateinit var plan: plan
}
