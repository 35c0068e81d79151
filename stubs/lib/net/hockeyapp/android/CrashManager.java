/* Stand-in for HockeySDK 4.x's CrashManager. HockeyApp is shut down and 5.x changed this API. It keeps crashes as the SDK
 * does on the device: register installs an uncaught-exception handler that writes each crash to a .stacktrace file in the
 * app's files folder and hands it on to the handler before it; a later register finds the files, tells the listener
 * (onNewCrashesFound, then getLastCrashDetails reads the newest) and removes them where the SDK would upload them:
 * nothing leaves the machine. */
package net.hockeyapp.android;

import android.content.Context;

import net.hockeyapp.android.objects.CrashDetails;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CrashManager {
    private static File folder;

    public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
        folder = context.getFilesDir();
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler))
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
        File[] traces = stackTraces();
        if (traces.length > 0) {
            if (listener != null) listener.onNewCrashesFound();
            for (File f : traces) f.delete();
        }
    }

    public static CrashDetails getLastCrashDetails() {
        File last = null;
        for (File f : stackTraces()) if (last == null || f.lastModified() > last.lastModified()) last = f;
        try {
            return last == null ? null : CrashDetails.fromFile(last);
        } catch (IOException e) {
            return null;
        }
    }

    private static File[] stackTraces() {
        File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".stacktrace"));
        return files == null ? new File[0] : files;
    }

    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler next;

        ExceptionHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            try {
                new CrashDetails(thread, exception).writeCrashReport(new File(folder, UUID.randomUUID() + ".stacktrace"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (next != null) {
                next.uncaughtException(thread, exception);
            } else {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                exception.printStackTrace();
            }
        }
    }
}
