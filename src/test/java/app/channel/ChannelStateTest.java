/*
 * Exercises PbChannel's state handling against the local collector. It covers page and session
 * values written to preferences, session renewal after idle time, a heartbeat stat saved at most
 * twice per window, a stat reaching /logs with its source, and a background flush that fires 30 s
 * after scheduling unless cancelled. Each test moves the channel threads and the clock through
 * advance and waitFor.
 */
package app.channel;

import static app.channel.EventChannelTest.event;
import static org.junit.Assert.assertEquals;

import com.sylatec.library.StartedSdk;
import com.sylatec.library.SylaTecSDK;
import core.data.Prefs;
import core.data.StateStore;
import core.tracking.SessionManager;
import core.tracking.StatReporter;

import org.alex.analytics.EventOptions.FlushType;
import org.json.JSONObject;
import org.junit.Test;

public class ChannelStateTest extends StartedSdk {
    /**
     * Table where heartbeat stats are saved when they can't be sent; rows counts it.
     */
    private static final String STATS_TABLE = "sylatec_polaris_sd";

    @Test
    public void pageAndSessionValuesLandInTheStateStore() throws Exception {
        PbChannel channel = PbChannel.create();
        // Zeroing the last active time lets waitFor see, through a positive value, that the
        // channel thread has handled the queued calls.
        StateStore.setLastActiveTime(0);
        channel.sendPageUpdate("home", 5);
        channel.sendPageTiming("home", 10, 20);
        channel.sendSessionDuration(30);
        channel.sendEndEvent("home");

        waitFor(() -> StateStore.getLastActiveTime() > 0);
        assertEquals(5, Prefs.getLong("page_update_home", 0));
        assertEquals(10, Prefs.getLong("page_start_home", 0));
        assertEquals(20, Prefs.getLong("page_end_home", 0));
        assertEquals(30, Prefs.getLong("session_duration", 0));
    }

    /**
     * Backdates the last active time by idleMinutes and reports whether checkSessionTimeout
     * replaced the session id; a negative value puts that time in the future.
     */
    private static boolean newSessionAfterIdle(AbstractEventChannel channel, long idleMinutes) {
        String session = SessionManager.getSessionId();
        StateStore.setLastActiveTime(System.currentTimeMillis() - idleMinutes * 60 * 1000);
        channel.checkSessionTimeout();
        return !session.equals(SessionManager.getSessionId());
    }

    @Test
    public void sessionTimesOutAfterAnHourOrTenMinutesInShortMode() {
        PbChannel channel = PbChannel.create();
        assertEquals(false, newSessionAfterIdle(channel, 59));
        assertEquals(true, newSessionAfterIdle(channel, 61));
        // A last active time 5 minutes in the future also counts as a timeout.
        assertEquals(true, newSessionAfterIdle(channel, -5));
        // 11 minutes is within the hour; turning on short mode in the meta-data below lowers the
        // limit to 10 minutes for the same channel.
        assertEquals(false, newSessionAfterIdle(channel, 11));

        metaData.putBoolean("sylatec.short_session", true);
        assertEquals(false, newSessionAfterIdle(channel, 9));
        assertEquals(true, newSessionAfterIdle(channel, 11));
    }

    /**
     * Schedules a lazy flush, runs 3 s and then one more second, and checks how many stats rows
     * have been saved so far.
     */
    private void heartbeat(AbstractEventChannel channel, long savedStats) throws Exception {
        channel.scheduleLazyFlush();
        advance(3000);
        advance(1000);
        assertEquals(savedStats, rows(STATS_TABLE));
    }

    @Test
    public void heartbeatIsReportedAtMostTwiceInSixHours() throws Exception {
        network(null);
        PbChannel channel = PbChannel.create();
        // With the network down, each reported heartbeat is saved as a row; the third call in the
        // same window adds none, and the count key holds 2.
        heartbeat(channel, 1);
        heartbeat(channel, 2);
        heartbeat(channel, 2);
        assertEquals(2, Prefs.getInt("_count_hb_t", 0));

        // Moving the last-report timestamp back 7 hours opens a new six-hour window, so another
        // heartbeat is saved.
        Prefs.putLong("_c_ts_hb_t", System.currentTimeMillis() - 7 * 3600 * 1000);
        heartbeat(channel, 3);
        // Clearing the stored date also lets a report through, and the count starts over at 1.
        Prefs.putLong("_c_date_hb_t", 0);
        heartbeat(channel, 4);
        assertEquals(1, Prefs.getInt("_count_hb_t", 0));
    }

    @Test
    public void statReachesTheCollector() throws Exception {
        StatReporter.getInstance().report(12);

        // The stat goes to /logs with source polaris, the lowercased Source name, and its id in
        // the first log entry.
        waitFor(() -> collector.logs.size() == 1);
        JSONObject body = collector.logs.get(0);
        assertEquals("polaris", body.getString("source"));
        assertEquals(12, body.getJSONArray("logs").getJSONObject(0).getInt("id"));
    }

    @Test
    public void backgroundFlushSendsSavedEventsAndCancelDropsIt() throws Exception {
        PbChannel channel = SylaTecSDK.getEventChannel();
        channel.sendEvent(event(5), FlushType.SAVE.ordinal());
        waitFor(() -> rows(channel.getEventTableName()) == 1);

        // Cancelling right after scheduling leaves the saved row in place even 31 s later.
        channel.scheduleBackgroundFlush();
        channel.cancelBackgroundFlush();
        advance(31000);
        assertEquals(1, rows(channel.getEventTableName()));

        channel.scheduleBackgroundFlush();
        // Nothing is sent after 29 s; the next second reaches the 30 s delay and the saved event
        // is uploaded.
        advance(29000);
        assertEquals(1, rows(channel.getEventTableName()));
        advance(1000);
        waitFor(() -> collector.events.size() == 1);
        assertEquals(5, sentEvents().get(0).getInt("name"));
    }
}
