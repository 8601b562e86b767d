// Stand-in for libVLC's media item (org.videolan.libvlc.Media): a location (a local path becomes a file://
// URI) with a nominal length, since nothing here decodes the stream to learn the real one.
package org.videolan.libvlc;

import android.net.Uri;
import java.io.File;

public class Media {
    /** Length every media reports: 90 minutes. */
    public static final long NOMINAL_DURATION_MS = 90L * 60 * 1000;

    private final Uri uri;

    public Media(LibVLC libVLC, String path) { this(libVLC, Uri.fromFile(new File(path))); }

    public Media(LibVLC libVLC, Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }

    public long getDuration() { return NOMINAL_DURATION_MS; }

    /** The player keeps its own reference, as with libVLC's reference counting. */
    public void release() {}
}
