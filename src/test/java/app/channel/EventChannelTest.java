/*
 * Checks how events reach the collector. An AUTO event on AbChannel is uploaded at once with type
 * 1, the session id and device info. On PbChannel, events logged offline or refused by an
 * unreachable collector are saved in the event table and sent together by a later triggerFlush,
 * which leaves the table empty.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import android.net.NetworkInfo;

import collector.Collector;
import com.sylatec.library.StartedSdk;
import core.data.DeviceInfo;
import core.data.StateStore;
import core.tracking.SessionManager;

import java.util.HashMap;

import org.alex.analytics.EventOptions.FlushType;
import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONObject;
import org.junit.Test;

public class EventChannelTest extends StartedSdk {
    /**
     * Builds an event from module shop with the single param k=v; the other channel tests share it
     * through a static import.
     */
    static AppEvent event(int name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("k", "v");
        return new AppEvent("shop", name, params);
    }

    @Test
    public void onlineEventIsUploadedWithTypeAndDeviceInfo() throws Exception {
        AbChannel.create().sendEvent(event(42), FlushType.AUTO.ordinal());

        waitFor(() -> collector.events.size() == 1);
        JSONObject body = collector.events.get(0);
        // Type 1 marks an event batch, unlike the status-only type 3 upload in UploadChannelTest.
        assertEquals(1, body.getInt("type"));
        assertEquals(SessionManager.getSessionId(), body.getString("session"));
        assertEquals(DeviceInfo.clientId(), body.getJSONObject("device").getString("cid"));
        assertEquals("store-7", body.getJSONObject("device").getString("channel"));
        JSONObject event = sentEvents().get(0);
        assertEquals(42, event.getInt("name"));
        assertEquals("v", event.getJSONObject("params").getString("k"));
    }

    @Test
    public void offlineEventsAreSavedAndSentByALaterFlush() throws Exception {
        // Keeps the active network so it can be restored before the retry.
        NetworkInfo online = network(null);
        PbChannel channel = PbChannel.create();
        channel.sendEvent(event(1), FlushType.AUTO.ordinal());
        channel.sendEvent(event(2), FlushType.AUTO.ordinal());
        waitFor(() -> rows(channel.getEventTableName()) == 2);

        network(online);
        channel.triggerFlush("retry");
        waitFor(() -> collector.events.size() == 1);
        // Both saved events arrive in a single body.
        assertEquals(2, sentEvents().size());
        assertEquals(0, rows(channel.getEventTableName()));
    }

    @Test
    public void failedBatchIsSavedAndSentOnceTheCollectorAnswers() throws Exception {
        // With the server stopped the upload fails, so the event is saved instead.
        collector.stop();
        StateStore.setLastActiveTime(1234);
        PbChannel channel = PbChannel.create();
        channel.sendEvent(event(3), FlushType.AUTO.ordinal());
        waitFor(() -> rows(channel.getEventTableName()) == 1);
        // A failed upload leaves the last active time unchanged.
        assertEquals(1234, StateStore.getLastActiveTime());

        // A fresh collector binds a new port, so the endpoint meta-data must be updated before the
        // retry.
        collector = new Collector(cloudDir.getRoot().toPath());
        metaData.putString("sylatec.endpoint", collector.url());
        channel.triggerFlush("retry");
        waitFor(() -> collector.events.size() == 1);
        assertEquals(3, sentEvents().get(0).getInt("name"));
        assertEquals(0, rows(channel.getEventTableName()));
    }
}
