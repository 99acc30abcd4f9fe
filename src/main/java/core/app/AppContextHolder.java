package core.app;

import android.content.Context;
import android.os.Bundle;

/**
 * Holds the application Context, set once by SylaTecSDK.init.
 */
public final class AppContextHolder {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The app's manifest meta-data, where the library's settings live; empty when it has none.
     */
    public static Bundle metaData(Context context) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData == null ? new Bundle() : metaData;
    }
}
