package core.data;

import android.app.Application;
import android.content.Context;

import core.app.AppContextHolder;

public final class RuntimeFlags {
    /**
     * The "sylatec.short_session" meta-data.
     */
    public static boolean useShortSession(Context context) {
        return AppContextHolder.metaData(context).getBoolean("sylatec.short_session");
    }

    /**
     * True when this process is not the app's main process.
     */
    public static boolean useRemoteReporter() {
        return !AppContextHolder.getContext().getPackageName().equals(Application.getProcessName());
    }
}
