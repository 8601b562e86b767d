// Stand-in for libVLC's video surface container (org.videolan.libvlc.util.VLCVideoLayout): a plain
// FrameLayout that shows nothing, since no video is decoded here.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    /**
     * Adds no surfaces, unlike libVLC's layout, which inflates its own.
     */
    public VLCVideoLayout(Context context) { super(context); }
    public VLCVideoLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public VLCVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
