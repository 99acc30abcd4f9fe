package com.sylatec.library;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The example: StartedSdk does the host's part (the collector stand-in on 127.0.0.1, the
 * "sylatec.endpoint" meta-data, the provider's start); this logs as a page would and prints what
 * the collector received. Run with: mvn -B -q test -Dtest=ExampleApp
 */
public class ExampleApp extends StartedSdk {
    @Test
    public void run() throws Exception {
        SylatecSDKJSAPI.logMainPageShow();
        SylatecSDKJSAPI.logEvent(1001, "[{\"key\":\"level\",\"value\":3}]");
        SylatecSDKJSAPI.logClick("play", "[{\"key\":\"mode\",\"value\":\"hard\"}]");
        SylatecSDKJSAPI.logBuy("sword", 1, 4.99f);

        waitFor(() -> collector.events.size() > 0);
        for (JSONObject body : collector.events) {
            System.out.println("collector received: " + body.toString(2));
        }
    }
}
