// Stand-in for the Range-SeekBar library's listener (it.mirko.rangeseekbar.OnRangeSeekBarListener).
package it.mirko.rangeseekbar;

public interface OnRangeSeekBarListener {
    void onRangeValues(RangeSeekBar rangeSeekBar, int start, int end);
}
