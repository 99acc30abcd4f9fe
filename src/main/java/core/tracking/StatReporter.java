package core.tracking;

import android.os.Bundle;

import app.channel.SimplifyChannel;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.alex.analytics.biz.core.domain.LogData;

/**
 * Sends the SDK's own stats through its SimplifyChannel.
 */
public final class StatReporter {
    private static StatReporter instance;
    final SimplifyChannel channel = SimplifyChannel.create();

    /**
     * Made by SylaTecSDK.init.
     */
    public static void init() {
        instance = new StatReporter();
    }

    public static StatReporter getInstance() {
        return instance;
    }

    /**
     * The main process's side; this library runs in one process, so it is this reporter.
     */
    public StatReporter remote() {
        return this;
    }

    public StatReporter reporter() {
        return this;
    }

    public static void report(int id) {
        reportWithData(id, null);
    }

    public static void reportWithData(int id, Bundle data) {
        instance.channel.sendLogData(new LogData(id, AppEvent.toMap(data), System.currentTimeMillis()));
    }
}
