package core.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import core.app.AppContextHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The device and app facts that go with every upload.
 */
public final class DeviceInfo {
    public static JSONObject collect(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("os", Build.VERSION.SDK_INT);
        info.put("package", context.getPackageName());
        try {
            info.put("version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The version stays out of the info.
        }
        info.put("locale", Locale.getDefault().toString());
        info.put("cid", clientId());
        info.put("channel", channelId());
        return new JSONObject(info);
    }

    /**
     * The "sylatec.channel" meta-data.
     */
    public static String channelId() {
        return AppContextHolder.metaData(AppContextHolder.getContext()).getString("sylatec.channel");
    }

    /**
     * A UUID made on first use and kept in Prefs.
     */
    public static synchronized String clientId() {
        String cid = Prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString();
            Prefs.putString("cid", cid);
        }
        return cid;
    }
}
