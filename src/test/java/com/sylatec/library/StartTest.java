/*
 * Checks that each start of SylaTecInitProvider copies the app's debuggable flag into
 * appDebuggable, whether it is set or cleared. A JS-API event logged afterwards must reach the
 * collector with its key/value params turned into an object.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StartedSdk {
    @Test
    public void providerSetsDebuggableAndStartsTheSdk() throws Exception {
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.setupContentProvider(SylaTecInitProvider.class);
        assertTrue(SylaTecInitProvider.appDebuggable);
        // Clearing the flag and starting again shows that the value is read anew on each start.
        context.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.setupContentProvider(SylaTecInitProvider.class);
        assertFalse(SylaTecInitProvider.appDebuggable);

        SylatecSDKJSAPI.logEvent(7, "[{\"key\":\"level\",\"value\":3}]");

        waitFor(() -> collector.events.size() == 1);
        JSONObject event = sentEvents().get(0);
        assertEquals(7, event.getInt("name"));
        assertEquals(3, event.getJSONObject("params").getInt("level"));
    }
}
