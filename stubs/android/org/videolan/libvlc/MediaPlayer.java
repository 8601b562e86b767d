// Stand-in for libVLC's player (org.videolan.libvlc.MediaPlayer): renders nothing, but keeps a player's state
// (media, playing/paused, a clock that advances while playing, rate, scale, subtitle delay, tracks from slaves)
// and sends the listener events on the main looper in the order a player sends them.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public enum ScaleType {
        SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_16_9, SURFACE_16_10, SURFACE_221_1, SURFACE_235_1,
        SURFACE_239_1, SURFACE_5_4, SURFACE_4_3, SURFACE_ORIGINAL
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) { this.id = id; this.name = name; }
    }

    /**
     * Events here carry only their type, whereas libVLC's events also hold values such as the new
     * time or position, read through getters this class lacks.
     */
    public static class Event {
        public static final int Opening = 0x102, Buffering = 0x103, Playing = 0x104, Paused = 0x105,
                Stopped = 0x106, EndReached = 0x109, EncounteredError = 0x10a, TimeChanged = 0x10b,
                PositionChanged = 0x10c, SeekableChanged = 0x10d, PausableChanged = 0x10e,
                LengthChanged = 0x111, Vout = 0x112, ESAdded = 0x114, ESDeleted = 0x115, ESSelected = 0x116;
        public final int type;

        public Event(int type) { this.type = type; }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TICK_MS = 250;
    private static final int SUBTITLE = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final List<TrackDescription> spuTracks = new ArrayList<>();
    private final List<TrackDescription> audioTracks = new ArrayList<>();
    private EventListener listener;
    private Media media;
    private VLCVideoLayout layout;
    private boolean opened, playing, released;
    private long time, clockAt;
    private float rate = 1f;
    private ScaleType scale = ScaleType.SURFACE_BEST_FIT;
    private long spuDelay;
    private int spuTrack = -1, audioTrack = -1, nextTrackId = 1;

    /**
     * The LibVLC argument is ignored; libVLC builds its player inside the given engine instance.
     */
    public MediaPlayer(LibVLC libVLC) {}

    public void setEventListener(EventListener listener) { this.listener = listener; }

    /**
     * Only the layout is kept, and only to decide whether Vout is sent; the other arguments are
     * ignored, where libVLC sets up its video and subtitle surfaces in the layout.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        this.layout = layout;
    }

    public void detachViews() { layout = null; }

    /** A new media starts stopped, with only its own audio track; slaves belong to the media they were added to. */
    public void setMedia(Media media) {
        if (opened) stop();
        this.media = media;
        spuTracks.clear();
        audioTracks.clear();
        nextTrackId = 1;
        spuTrack = -1;
        audioTrack = -1;
        if (media != null) audioTrack = addTrack(audioTracks, "Track 1");
    }

    public Media getMedia() { return media; }

    public void play() {
        if (released || media == null || playing) return;
        if (!opened) {
            send(Event.Opening);
            Uri uri = media.getUri();
            if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
                send(Event.EncounteredError);
                return;
            }
            opened = true;
            time = 0;
            send(Event.Buffering);
        }
        playing = true;
        clockAt = SystemClock.uptimeMillis();
        send(Event.Playing);
        if (time == 0) {
            send(Event.LengthChanged);
            send(Event.SeekableChanged);
            send(Event.PausableChanged);
            if (layout != null) send(Event.Vout);
            for (int i = audioTracks.size() + spuTracks.size(); i > 0; i--) send(Event.ESAdded);
            send(Event.ESSelected);
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) return;
        time = getTime();
        playing = false;
        handler.removeCallbacks(tick);
        send(Event.Paused);
    }

    public void stop() {
        boolean wasOpened = opened;
        playing = false;
        opened = false;
        time = 0;
        handler.removeCallbacks(tick);
        if (wasOpened) send(Event.Stopped);
    }

    public boolean isPlaying() { return playing; }

    public long getTime() {
        if (!playing) return time;
        // Time comes from the uptime clock scaled by rate, not from decoding: at rate 2, one
        // second of uptime adds 2000 ms, capped at the nominal length.
        long t = time + (long) ((SystemClock.uptimeMillis() - clockAt) * rate);
        return media == null ? t : Math.min(t, media.getDuration());
    }

    public void setTime(long t) {
        if (!opened) return;
        time = Math.max(0, media == null ? t : Math.min(t, media.getDuration()));
        clockAt = SystemClock.uptimeMillis();
        send(Event.TimeChanged);
    }

    public void setRate(float rate) {
        time = getTime();
        clockAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public float getRate() { return rate; }
    /**
     * Only stored; nothing is rendered, so unlike libVLC the scale resizes no surface.
     */
    public void setVideoScale(ScaleType type) { scale = type; }
    public ScaleType getVideoScale() { return scale; }
    /** Delay in microseconds. */
    public boolean setSpuDelay(long delay) { spuDelay = delay; return true; }
    public long getSpuDelay() { return spuDelay; }

    /** Null while there is none; otherwise "Disable" (id -1) first, as libVLC lists them. */
    public TrackDescription[] getSpuTracks() { return list(spuTracks); }
    public int getSpuTrack() { return spuTrack; }
    public boolean setSpuTrack(int id) { return select(spuTracks, id, true); }
    public TrackDescription[] getAudioTracks() { return list(audioTracks); }
    public int getAudioTrack() { return audioTrack; }
    public boolean setAudioTrack(int id) { return select(audioTracks, id, false); }

    /** type 0 is a subtitle, 1 an audio track; the track is named by the file name of its location. */
    public boolean addSlave(int type, Uri uri, boolean select) {
        if (released || media == null || uri == null) return false;
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.toString();
        List<TrackDescription> tracks = type == SUBTITLE ? spuTracks : audioTracks;
        int id = addTrack(tracks, name);
        if (opened) send(Event.ESAdded);
        if (select) select(tracks, id, type == SUBTITLE);
        return true;
    }

    public boolean addSlave(int type, String path, boolean select) {
        return addSlave(type, Uri.fromFile(new File(path)), select);
    }

    public void release() {
        handler.removeCallbacks(tick);
        playing = false;
        opened = false;
        released = true;
        listener = null;
    }

    private int addTrack(List<TrackDescription> tracks, String name) {
        int id = nextTrackId++;
        tracks.add(new TrackDescription(id, name));
        return id;
    }

    private static TrackDescription[] list(List<TrackDescription> tracks) {
        if (tracks.isEmpty()) return null;
        List<TrackDescription> all = new ArrayList<>();
        all.add(new TrackDescription(-1, "Disable"));
        all.addAll(tracks);
        return all.toArray(new TrackDescription[0]);
    }

    private boolean select(List<TrackDescription> tracks, int id, boolean spu) {
        boolean known = id == -1;
        for (TrackDescription t : tracks) known |= t.id == id;
        if (!known) return false;
        if (spu) spuTrack = id; else audioTrack = id;
        if (opened) send(Event.ESSelected);
        return true;
    }

    private void tick() {
        if (!playing) return;
        long t = getTime();
        if (media != null && t >= media.getDuration()) {
            time = t;
            playing = false;
            opened = false;
            send(Event.EndReached);
            return;
        }
        send(Event.TimeChanged);
        send(Event.PositionChanged);
        handler.postDelayed(tick, TICK_MS);
    }

    private void send(int type) {
        Event event = new Event(type);
        handler.post(() -> {
            EventListener l = listener;
            if (l != null && !released) l.onEvent(event);
        });
    }
}
