package com.fenvitor.player.library.ui.engine.views.reporter;

import android.net.Uri;

/**
 * The file attached to a report: a photo, a video or an audio recording.
 */
public class ReportAttachment {

    public enum Type {
        Image, Video, Audio
    }

    private final Type type;
    private final Uri uri;

    public ReportAttachment(Type type, Uri uri) {
        this.type = type;
        this.uri = uri;
    }

    public Type getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
