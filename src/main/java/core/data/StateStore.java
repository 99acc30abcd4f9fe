/*
 * Keeps module flags, event times, page timings, session duration and last active time as Prefs
 * keys, each built from a fixed prefix plus the module or page name. For example,
 * setModuleFlag("pb", true) stores module_flag_pb.
 */
package core.data;

/**
 * The channels' state, kept in Prefs.
 */
public final class StateStore {
    public static boolean getModuleFlag(String moduleName) {
        // A flag that was never set reads as false.
        return Prefs.getBoolean("module_flag_" + moduleName, false);
    }

    public static void setModuleFlag(String moduleName, boolean value) {
        Prefs.putBoolean("module_flag_" + moduleName, value);
    }

    public static boolean getAltModuleFlag(String moduleName) {
        return Prefs.getBoolean("alt_module_flag_" + moduleName, false);
    }

    public static void setAltModuleFlag(String moduleName, boolean value) {
        Prefs.putBoolean("alt_module_flag_" + moduleName, value);
    }

    public static void onLaunchEvent() {
        // Stores wall-clock milliseconds, so the stored times shift if the device clock is
        // changed.
        Prefs.putLong("launch_event_time", System.currentTimeMillis());
    }

    public static void onNetworkEvent() {
        Prefs.putLong("network_event_time", System.currentTimeMillis());
    }

    public static void onLbsEvent() {
        Prefs.putLong("lbs_event_time", System.currentTimeMillis());
    }

    public static void setPageUpdateTime(String pageId, long updateTime) {
        Prefs.putLong("page_update_" + pageId, updateTime);
    }

    /**
     * Uses two separate apply calls, so the start and end keys are not written as one edit.
     */
    public static void setPageTiming(String pageId, long startTime, long endTime) {
        Prefs.putLong("page_start_" + pageId, startTime);
        Prefs.putLong("page_end_" + pageId, endTime);
    }

    public static void setSessionDuration(long duration) {
        Prefs.putLong("session_duration", duration);
    }

    public static long getLastActiveTime() {
        // 0 means no activity has been recorded yet.
        return Prefs.getLong("last_active_time", 0L);
    }

    public static void setLastActiveTime(long time) {
        Prefs.putLong("last_active_time", time);
    }
}
