/* Stand-in for the Cast framework's CastSession (plain Cast stand-in, see CastContext): a session with the one device,
 * connected from its start until it ends; its RemoteMediaClient plays nothing but keeps and reports what it was given. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;

    CastSession() {
    }

    public boolean isConnected() {
        return connected;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    void end() {
        connected = false;
        remoteMediaClient.detach();
    }
}
