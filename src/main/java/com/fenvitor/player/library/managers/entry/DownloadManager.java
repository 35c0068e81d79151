/*
 * Downloads a URL to a local file with an AsyncTask, writing to the file name plus ".temp" and
 * renaming that file when the transfer finishes. Requests for a URL already in progress only add a
 * listener to the running download. Cancelling marks the URL in a set that the read loop checks
 * after each chunk. Success and throttled progress reach listeners from AsyncTask callbacks on the
 * UI thread, while failure and cancel are posted to a main-looper handler. endDownload clears the
 * listeners, cancel mark and task for the URL, so a later request starts a fresh download.
 * initialize must run before getInstance returns non-null.
 */
package com.fenvitor.player.library.managers.entry;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.util.Log;

import com.fenvitor.player.library.ui.engine.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A file download manager with a list of tasks and listeners
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Download progress updates take at least this much time
     */
    private static final long MIN_UPDATE_INTERVAL = 100;

    private static DownloadManager instance;

    /**
     * Listeners
     */
    private Map<String, List<DownloadTaskListener>> listenersMap = new HashMap<>();

    /**
     * Canceled tasks
     */
    private Set<String> canceled = new HashSet<>();

    /**
     * Resource URL - AsyncTask mapping
     */
    private Map<String, AsyncTask> downloadTasks = new HashMap<>();

    /**
     * Caller handler
     */
    private Handler handler;

    /**
     * Prevent instantiation
     */
    private DownloadManager(Context context) {
        // Binding to the main looper makes posted failure and cancel notices run on the main
        // thread.
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Initialization
     */
    public static void initialize(Context context) {
        // A new instance starts with empty maps; downloads tracked by a previous instance are not
        // carried over.
        instance = new DownloadManager(context);
    }

    /**
     * Singleton accessor
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    public void downloadUrlToFileAsync(String url, String fileName, DownloadTaskListener listener) {
        Log.d(TAG, "downloadUrlToFileAsync url=" + url + " file=" + fileName);

        //ensure that the path to the file exists
        File file = new File(fileName);
        // fileName must have a parent directory, otherwise getParentFile returns null and mkdirs
        // throws.
        File parentFolder = file.getParentFile();
        parentFolder.mkdirs();

        //check if a download was running and if not start a new one
        boolean startNewDownload = listenersMap.get(url) == null;
        addDownloadListener(url, listener);
        if(startNewDownload) {
            AsyncTask<String, Integer, Boolean> asyncTask = createDownloadAsyncTask();
            downloadTasks.put(url, asyncTask);
            asyncTask.execute(url, fileName);
        }

    }

    /**
     * The URL is marked before the task is cancelled, so the read loop and the exception handler
     * both report a cancel rather than a failure.
     */
    public synchronized void cancelDownload(String url) {
        canceled.add(url);
        if(downloadTasks.get(url) != null) {
            downloadTasks.get(url).cancel(true);
        }
    }

    /**
     * After this, getInstance returns null until initialize runs again.
     */
    public static void clean() {
        instance = null;
    }

    @NonNull
    private AsyncTask<String, Integer, Boolean> createDownloadAsyncTask() {
        return new AsyncTask<String, Integer, Boolean>() {

            private String url;

            private String local;

            private long lastProgressUpdate = 0;

            @Override
            protected Boolean doInBackground(String... params) {

                // The parameters arrive in the order execute passed them: URL first, then the
                // target file.
                url = params[0];
                local = params[1];
                try{
                    downloadContent();
                    String tempf = local + ".temp";
                    // A normal return with the URL marked means the loop stopped early, so the
                    // partial temp file is removed instead of renamed.
                    if(canceled.contains(url)) {
                        try {
                            new File(tempf).delete();
                        } catch (Exception ex) {
                            Log.e(TAG, "Could not delete temporary file:" + tempf, ex);
                        }
                        sendDownloadCancel(url, local);
                    }
                    else {
                        new File(tempf).renameTo(new File(local));
                    }
                }
                catch (Exception e) {
                    Log.w(TAG, "Exception occured while trying to download url:" + url + "into: " + local, e);
                    if(canceled.contains(url)) {
                        sendDownloadCancel(url, local);
                    } else {
                        sendDownloadFailed(url, local, e);
                    }
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Log.d(TAG, "onPostExecute " + result);
                // onPostExecute is not called for a cancelled task, so a cancelled download never
                // reports success.
                if(result == true) {
                    sendDownloadSuccess(url, local);
                }
            }

            @Override
            protected void onCancelled(Boolean result) {
                // a null result means the background work never started
                if(result == null) {
                    // A task cancelled before it started never set url or local, so the URL is
                    // found by matching this task in downloadTasks.
                    for (Map.Entry<String, AsyncTask> entry : downloadTasks.entrySet()) {
                        if (entry.getValue() == this) {
                            sendDownloadCancel(entry.getKey(), local);
                            break;
                        }
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer ... progress) {
                super.onProgressUpdate(progress);
                // Worked example with a 100 ms interval: updates at 0, 60 and 130 ms after the
                // first send the first and third and drop the second.
                if(System.currentTimeMillis() - lastProgressUpdate > MIN_UPDATE_INTERVAL) {
                    sendDownloadProgress(url, local, progress[0]);
                    lastProgressUpdate = System.currentTimeMillis();
                }
            }

            /**
             * Performs an HTTP GET request to the url and saves its content to the local file.
             * The function supports encoding of the url.
             * @throws Exception if something went wrong.
             */
            private void downloadContent() throws Exception {
                HttpURLConnection connection = null;
                InputStream input = null;
                OutputStream output = null;

                // The final file name appears only after a complete transfer, because the rename
                // happens after this method returns.
                String tempf = local + ".temp";

                try {
                    // The URL is encoded with Util.getEncodedUrl before the connection opens.
                    String escapedUrlStr = Util.getEncodedUrl(url);
                    URL encodedUrl = new URL(escapedUrlStr);
                    connection = (HttpURLConnection) encodedUrl.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("html error code=" + connection.getResponseCode() + " message=" + connection.getResponseMessage());
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();

                    output = new FileOutputStream(tempf);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    // Each chunk is read before the cancel check, so at most one extra chunk is
                    // read and then discarded once a cancel is set.
                    while ((count = input.read(data)) != -1 && !canceled.contains(url)) {
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0)
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                } finally {
                    // Close errors are only logged, and the connection is disconnected whether or
                    // not closing succeeded.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) { Log.w(TAG, "Could not close input/output"); }

                    if (connection != null)
                        connection.disconnect();
                }
            }


        };
    }

    /**
     * Notify listeners that the download was successful
     */
    private synchronized void sendDownloadSuccess(final String url, final String file) {
        // This runs directly on the thread that called it (the UI thread from onPostExecute),
        // unlike failure and cancel, which are posted to the handler.
        List<DownloadTaskListener> listeners = listenersMap.get(url);
        if(listeners != null) {
            for (final DownloadTaskListener listener : listeners) {
                listener.onDownloadSuccess(url, file);
            }
        }
        // Clearing the URL's state here lets a later request for the same URL start a new
        // download.
        endDownload(url);
    }

    /**
     * Notify listeners that the download failed
     */
    private synchronized void sendDownloadFailed(final String url, final String file, final Exception ex) {
        // The lock covers only posting; the Runnable runs later on the main thread, outside the
        // lock.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTaskListener> listeners = listenersMap.get(url);
                if(listeners != null) {
                    for (final DownloadTaskListener listener : listeners) {
                        listener.onDownloadFailed(url, file, ex);
                    }
                    listenersMap.remove(url);
                }
                endDownload(url);
            }
        });
    }

    /**
     * Notify listeners about download cancellation
     */
    private synchronized void sendDownloadCancel(final String url, final String file) {
        // Runs through the handler, so listeners are called on the main thread even when
        // doInBackground reports the cancel.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTaskListener> listeners = listenersMap.get(url);
                if(listeners != null) {
                    for (final DownloadTaskListener listener : listeners) {
                        listener.onDownloadCancel(url, file);
                    }
                    listenersMap.remove(url);
                }
                endDownload(url);
            }
        });
    }

    /**
     * Removes all three entries for the URL; the later removal of listeners after failure or
     * cancel finds nothing left.
     */
    private void endDownload(String url) {
        listenersMap.remove(url);
        canceled.remove(url);
        downloadTasks.remove(url);
    }

    /**
     * Notify listeners that the progress was updated
     */
    private synchronized void sendDownloadProgress(String url, String file, int progress) {
        // Called from onProgressUpdate, so listeners receive progress on the UI thread.
        List<DownloadTaskListener> listeners = listenersMap.get(url);
        if(listeners != null) {
            for (final DownloadTaskListener listener : listeners) {
                listener.onDownloadProgress(url, file, progress);
            }
        }
    }

    private synchronized void addDownloadListener(String url, DownloadTaskListener listener) {
        List<DownloadTaskListener> listeners = listenersMap.get(url);
        if(listeners == null) {
            listeners = new LinkedList<DownloadTaskListener>();
            listenersMap.put(url, listeners);
        }
        // Adding the same listener twice for a URL makes it receive every notice twice.
        listeners.add(listener);
    }
}
