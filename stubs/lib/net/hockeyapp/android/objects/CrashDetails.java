/* Stand-in for HockeySDK 4.x's CrashDetails (see ..CrashManager): one crash report, written to and read from its file as
 * the SDK does: "Name: value" header lines, a blank line, then the stack trace. */
package net.hockeyapp.android.objects;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashDetails {
    private String threadName;
    private String throwableStackTrace;
    private String format;

    private CrashDetails() {
    }

    public CrashDetails(Thread thread, Throwable throwable) {
        threadName = thread.getName() + "-" + thread.getId();
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        throwableStackTrace = trace.toString();
    }

    /**
     * Only a Thread header is written and read back here, while the HockeySDK report also carries
     * headers such as package, version, device model and crash date.
     */
    public void writeCrashReport(File file) throws IOException {
        Files.write(file.toPath(), ("Thread: " + threadName + "\n\n" + throwableStackTrace).getBytes(StandardCharsets.UTF_8));
    }

    public static CrashDetails fromFile(File file) throws IOException {
        String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int body = report.indexOf("\n\n");
        CrashDetails details = new CrashDetails();
        for (String header : report.substring(0, body).split("\n")) {
            if (header.startsWith("Thread: ")) details.threadName = header.substring(8);
        }
        details.throwableStackTrace = report.substring(body + 2);
        return details;
    }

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
