/* Stand-in for the Cast framework's SessionManager (plain Cast stand-in, see CastContext): choosing the Cast route starts
 * a session and unchoosing it ends it; listeners are told as the SDK tells them, posted to the main Looper. */
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only starting, started, ending and ended callbacks are ever sent; the SDK can also report
 * resumes, suspends and failures.
 */
public class SessionManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private final CastContext castContext;
    private CastSession session;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // The class is ignored, unlike the SDK, which passes listeners only sessions of that
        // class.
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    void startSession() {
        if (session != null) {
            return;
        }
        final CastSession started = new CastSession();
        final String sessionId = "session-" + (++sessionCount);
        castContext.setCastState(CastState.CONNECTING);
        handler.post(() -> {
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionStarting(started);
            }
            session = started;
            castContext.setCastState(CastState.CONNECTED);
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionStarted(started, sessionId);
            }
        });
    }

    void endSession() {
        handler.post(() -> {
            final CastSession ending = session;
            if (ending == null) {
                return;
            }
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnding(ending);
            }
            ending.end();
            session = null;
            castContext.setCastState(CastState.NOT_CONNECTED);
            for (SessionManagerListener<CastSession> listener : listeners) {
                listener.onSessionEnded(ending, 0);
            }
        });
    }
}
