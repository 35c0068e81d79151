/* Stand-in for HockeySDK 4.x's CrashDetails, plain (see ..CrashManager): a type the code reads; none are made. */
package net.hockeyapp.android.objects;

public class CrashDetails {
    private String threadName;
    private String throwableStackTrace;
    private String format;

    public String getThreadName() {
        return threadName;
    }

    public String getThrowableStackTrace() {
        return throwableStackTrace;
    }

    public String getFormat() {
        return format;
    }
}
