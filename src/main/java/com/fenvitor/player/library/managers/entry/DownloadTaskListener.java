/*
 * Callbacks for a download's failure, success, percentage progress and cancellation, each given
 * the URL and target file, plus a setView method.
 */
package com.fenvitor.player.library.managers.entry;

import android.view.View;

public interface DownloadTaskListener {

    public void onDownloadFailed(String url, String file, Exception ex);

    public void onDownloadSuccess(String url, String file);

    public void onDownloadProgress(String url, String file, int progress);

    public void onDownloadCancel(String url, String file);

    public void setView(View view);
}
