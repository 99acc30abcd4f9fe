/*
 * Checks that sendUpload calls are merged over 5 s. Two calls 2 s apart give a single type 3
 * upload 5 s after the second call, carrying the last flag, no events and the device's client id.
 */
package app.channel;

import static org.junit.Assert.assertEquals;

import com.sylatec.library.StartedSdk;
import core.data.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;

public class UploadChannelTest extends StartedSdk {
    @Test
    public void callsWithinFiveSecondsGiveOneUploadWithTheLastStatus() throws Exception {
        UploadChannel channel = UploadChannel.create();
        channel.sendUpload(1);
        advance(2000);
        channel.sendUpload(2);
        advance(4000);
        assertEquals(0, collector.events.size());
        advance(1000);

        assertEquals(1, collector.events.size());
        JSONObject body = collector.events.get(0);
        assertEquals(3, body.getInt("type"));
        assertEquals(2, body.getInt("flag"));
        assertEquals(0, body.getJSONArray("events").length());
        assertEquals(DeviceInfo.clientId(), body.getJSONObject("device").getString("cid"));
    }
}
