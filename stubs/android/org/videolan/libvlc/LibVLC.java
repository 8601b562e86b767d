// Stand-in for libVLC's engine handle (org.videolan.libvlc.LibVLC): no native library is loaded; it only
// keeps the options it was given, so the MediaPlayer stand-in can run on a JVM.
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    /** Options given, for tests to read (not a libVLC member). */
    public List<String> getOptions() { return options; }

    /**
     * Empty here; libVLC's release frees the native engine once unreferenced.
     */
    public void release() {}
}
