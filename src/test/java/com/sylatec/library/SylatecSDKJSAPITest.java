/*
 * Exercises the JS-facing static API end to end. It covers log calls with key/value JSON params
 * reaching the collector, vendor calls showing up in logcat, consent defaults by locale, cloud
 * files and attributes served from the collector's folder, the channel and client ids, and text
 * sharing through a chooser.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import core.data.DeviceInfo;

import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SylatecSDKJSAPITest extends StartedSdk {
    @Test
    public void logCallsReachTheCollectorWithTheirParams() throws Exception {
        // Params arrive as a JSON array of key/value objects and are sent as one flat params
        // object.
        SylatecSDKJSAPI.logEvent(7, "[{\"key\":\"level\",\"value\":3},{\"key\":\"vip\",\"value\":true}]");
        SylatecSDKJSAPI.logClick("buy", "[{\"key\":\"price\",\"value\":1.5},{\"key\":\"shop\",\"value\":\"a\"}]");
        // A nested object as a value is refused at call time with IllegalArgumentException and
        // that event is never sent, so three events arrive.
        assertThrows(IllegalArgumentException.class,
                () -> SylatecSDKJSAPI.logEvent(8, "[{\"key\":\"nested\",\"value\":{}}]"));
        // An entry with no value is dropped and the others stay, so the params hold only level.
        SylatecSDKJSAPI.logEvent(9, "[{\"key\":\"level\",\"value\":4},{\"key\":\"x\"}]");

        waitFor(() -> collector.events.size() > 0);
        List<JSONObject> sent = sentEvents();
        assertEquals(3, sent.size());
        assertEquals(7, sent.get(0).getInt("name"));
        assertEquals(3, sent.get(0).getJSONObject("params").getInt("level"));
        assertTrue(sent.get(0).getJSONObject("params").getBoolean("vip"));
        JSONObject click = sent.get(1).getJSONObject("params");
        // A click is sent as an event whose params also hold kind click and the clicked name.
        assertEquals("click", click.getString("kind"));
        assertEquals("buy", click.getString("name"));
        assertEquals(1.5, click.getDouble("price"), 0);
        assertEquals("a", click.getString("shop"));
        assertEquals(9, sent.get(2).getInt("name"));
        assertEquals("{\"level\":4}", sent.get(2).getJSONObject("params").toString());
    }

    @Test
    public void vendorCallsReachTheStandIns() {
        // The vendor classes only write to logcat, so ShadowLog shows each call with its converted
        // params.
        SylatecSDKJSAPI.logByFlurry("level_up", "[{\"key\":\"level\",\"value\":3}]");
        SylatecSDKJSAPI.logByFacebook("purchase", "[{\"key\":\"sum\",\"value\":2}]");
        SylatecSDKJSAPI.logByAdjust("tok3n");

        assertEquals("logEvent level_up {level=3}", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.contains("sum=2"));
        assertEquals("trackEvent tok3n", ShadowLog.getLogsForTag("Adjust").get(0).msg);
    }

    @Test
    public void consentDefaultsByRegionUntilChosen() {
        // Before any choice is made, a European default locale gives isEurope true and
        // personalised ads off; the US gives the opposite.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(SylatecSDKJSAPI.isEurope());
        assertFalse(SylatecSDKJSAPI.isPersonalizedAdEnable());
        Locale.setDefault(Locale.US);
        assertFalse(SylatecSDKJSAPI.isEurope());
        assertTrue(SylatecSDKJSAPI.isPersonalizedAdEnable());

        // Once set, the choice overrides the region default, whatever locale is active.
        SylatecSDKJSAPI.setPersonalizedAdAgree(false);
        assertFalse(SylatecSDKJSAPI.isPersonalizedAdEnable());
        Locale.setDefault(Locale.GERMANY);
        SylatecSDKJSAPI.setPersonalizedAdAgree(true);
        assertTrue(SylatecSDKJSAPI.isPersonalizedAdEnable());
    }

    @Test
    public void cloudFilesAndAttributes() throws Exception {
        // With no attributes file the given default is returned.
        assertEquals("M", SylatecSDKJSAPI.getCloudAttributeValue("size", "M"));
        // Files written to cloudDir are served by the collector under /cloud/, and the attributes
        // file holds a JSON object of values.
        Files.writeString(cloudDir.getRoot().toPath().resolve("attributes"), "{\"color\":\"red\"}");
        Files.writeString(cloudDir.getRoot().toPath().resolve("levels.json"), "[1,2]");

        assertEquals("[1,2]", SylatecSDKJSAPI.getCloudFileContent("levels.json"));
        // A missing file gives null, and a missing attribute gives the default.
        assertNull(SylatecSDKJSAPI.getCloudFileContent("missing.json"));
        assertEquals("red", SylatecSDKJSAPI.getCloudAttributeValue("color", "blue"));
        assertEquals("M", SylatecSDKJSAPI.getCloudAttributeValue("size", "M"));
    }

    @Test
    public void idsAreTheChannelAndTheKeptClientId() throws Exception {
        assertEquals("store-7", SylatecSDKJSAPI.getChannelID());
        String cid = SylatecSDKJSAPI.getCID();
        // The client id matches DeviceInfo and stays the same on a second call.
        assertEquals(cid, DeviceInfo.collect(context).getString("cid"));
        assertEquals(cid, SylatecSDKJSAPI.getCID());
    }

    @Test
    public void shareTextStartsAChooser() {
        SylatecSDKJSAPI.shareText("Share via", "Hi", "Body");

        // The chooser is started with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from the application context.
        Intent chooser = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The wrapped SEND intent carries the plain-text subject and body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
