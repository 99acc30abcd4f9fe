/*
 * Keeps the session id in Prefs. init starts a session only when none is stored, so the id carries
 * over across restarts. startNewSession and endEvent stamp the last active time.
 */
package core.tracking;

import android.content.Context;
import android.os.Looper;

import core.data.Prefs;
import core.data.StateStore;

import java.util.UUID;

/**
 * Keeps the session id that every upload carries.
 */
public final class SessionManager {
    public static void init(Context context, Looper looper) {
        // The context and looper are not used; only the stored id decides.
        if (getSessionId() == null) {
            startNewSession();
        }
    }

    public static void startNewSession() {
        Prefs.putString("session_id", UUID.randomUUID().toString());
        StateStore.setLastActiveTime(System.currentTimeMillis());
    }

    public static void endEvent(String pageId) {
        StateStore.setLastActiveTime(System.currentTimeMillis());
    }

    public static String getSessionId() {
        return Prefs.getString("session_id", null);
    }
}
