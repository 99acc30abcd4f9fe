package com.sylatec.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import collector.Collector;
import core.data.EventStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the host's part: the collector stand-in, the app's meta-data pointing at it, and the start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedSdk {
    @Rule
    public TemporaryFolder cloudDir = new TemporaryFolder();
    protected Collector collector;
    protected Context context;
    protected Bundle metaData = new Bundle();

    @Before
    public void startHost() throws IOException {
        collector = new Collector(cloudDir.getRoot().toPath());
        context = RuntimeEnvironment.getApplication();
        metaData.putString("sylatec.endpoint", collector.url());
        metaData.putString("sylatec.channel", "store-7");
        context.getApplicationInfo().metaData = metaData;
        Robolectric.setupContentProvider(SylaTecInitProvider.class);
    }

    @After
    public void stopCollector() {
        collector.stop();
    }

    /**
     * Lets the channel threads handle what they were sent, moves the clock, and lets them run
     * what fell due.
     */
    protected static void advance(long millis) {
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper(i == 0 ? millis : 0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Moves the clock on until done holds, for at most 10 s of real time.
     */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            advance(100);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    protected long rows(String table) {
        synchronized (EventStore.class) {
            try (SQLiteDatabase db = context.openOrCreateDatabase("sylatec_events.db", 0, null)) {
                return DatabaseUtils.queryNumEntries(db, table);
            } catch (SQLiteException e) {
                return 0; // EventStore has not made the table yet
            }
        }
    }

    /**
     * Sets the network up or down and returns the one that was active.
     */
    protected NetworkInfo network(NetworkInfo active) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(active);
        return before;
    }

    /**
     * Every event the collector received, in order.
     */
    protected List<JSONObject> sentEvents() throws JSONException {
        List<JSONObject> sent = new ArrayList<>();
        for (JSONObject body : new ArrayList<>(collector.events)) {
            for (int i = 0; i < body.getJSONArray("events").length(); i++) {
                sent.add(body.getJSONArray("events").getJSONObject(i));
            }
        }
        return sent;
    }
}
