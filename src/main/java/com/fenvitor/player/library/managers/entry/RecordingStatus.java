/*
 * Pairs a download state with a progress value. The one-argument constructor leaves progress at
 * zero, so toString prints, for example, RecordingStatus(DOWNLOADED,0).
 */
package com.fenvitor.player.library.managers.entry;

public class RecordingStatus {

    public enum Status {
        DOWNLOADING,
        DOWNLOADED,
        NOT_DOWNLOADED

    }

    public Status status;

    public int progress;

    public RecordingStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public RecordingStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "RecordingStatus(" + status + "," + progress + ")";
    }
}
