/*
 * Click listener that forwards each tap to the fragment's applyFilterClick. It passes along the
 * captured lists, spinners, range bar, callback and the clicked view. The counter and flag are Ref
 * holders captured once, so the same objects are handed over on every click. Any change the
 * fragment makes to them therefore stays visible on later clicks.
 */
package com.selrilor.sands

import android.view.View
import android.widget.Spinner

import it.mirko.rangeseekbar.RangeSeekBar

import kotlin.jvm.internal.Ref

internal class SearchFragmentClickListener(
    private val fragment: SearchFragment,
    private val list: List<*>,
    private val counter: Ref.IntRef,
    private val flag: Ref.BooleanRef,
    private val spinner: Spinner,
    private val list1: List<*>,
    private val spinner1: Spinner,
    private val list2: List<*>,
    private val spinner2: Spinner,
    private val spinner3: Spinner,
    private val spinner4: Spinner,
    private val spinner5: Spinner,
    private val bar: RangeSeekBar,
    private val spinner6: Spinner,
    private val function: () -> Unit
) : View.OnClickListener {
  override fun onClick(view: View) {
    fragment.applyFilterClick(list, counter, flag, spinner, list1, spinner1, list2, spinner2, spinner3,
        spinner4, spinner5, bar, spinner6, function, view)
  }
}
