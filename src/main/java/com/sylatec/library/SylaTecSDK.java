/*
 * Turns an app's analytics calls into AppEvents sent through one PbChannel, which init creates
 * after setting the context holder and the StatReporter. Each named log method builds a params map
 * with params, tags it with a kind in log, and sends it under the shared NAMED_EVENT id, while
 * logEvent sends under an id the caller chooses. Other methods forward directly to Facebook,
 * Flurry or Adjust, read and store the personalized-ad choice, fetch cloud files from the
 * configured endpoint, and open a share chooser. init must run before any send, because send uses
 * the channel field that init sets.
 */
package com.sylatec.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.channel.PbChannel;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import core.app.AppContextHolder;
import core.config.EndpointConfig;
import core.data.DeviceInfo;
import core.data.Prefs;
import core.tracking.StatReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.alex.analytics.EventOptions;
import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONException;
import org.json.JSONObject;
import org.transport.Request;
import org.transport.RequestRunner;

/**
 * The SDK behind SylatecSDKJSAPI. Every log call becomes an AppEvent on the SDK's PbChannel; the
 * named calls share one event id and carry their kind and arguments as params.
 */
public class SylaTecSDK {
    /**
     * Passed as the first argument of every AppEvent this class builds.
     */
    private static final String MODULE = "sylatec";
    /**
     * The event id of every call that goes through log, so those events differ only in their kind
     * param and their other params.
     */
    private static final int NAMED_EVENT = 67300001;
    /**
     * The EU and EEA countries, and the UK.
     */
    private static final List<String> EUROPE = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    /**
     * Set by init. Before that, getEventChannel returns null and send throws a
     * NullPointerException.
     */
    private static PbChannel channel;

    /**
     * Called from SylaTecInitProvider.onCreate. It stores the application context first, then
     * makes the StatReporter singleton, then creates the channel.
     */
    public static void init(Context context) {
        AppContextHolder.setContext(context);
        StatReporter.init();
        channel = PbChannel.create();
    }

    public static PbChannel getEventChannel() {
        return channel;
    }

    /**
     * Starts from AppEvent.toMap of the bundle, then reads pairs as alternating keys and values,
     * so ("trigger", "x", "advType", "y") adds two entries. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a non-String key throws
     * ClassCastException.
     */
    private static HashMap<String, Object> params(Bundle bundle, Object... pairs) {
        HashMap<String, Object> params = AppEvent.toMap(bundle);
        for (int i = 0; i < pairs.length; i += 2) {
            // A pair overwrites a bundle entry or an earlier pair that has the same key.
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static void send(int eventName, HashMap<String, Object> params) {
        // Every event is queued with the AUTO flush type, passed as its ordinal.
        channel.sendEvent(new AppEvent(MODULE, eventName, params),
                EventOptions.FlushType.AUTO.ordinal());
    }

    private static void log(String kind, HashMap<String, Object> params) {
        // kind is set last, so it replaces any "kind" key that came in through a caller's bundle,
        // as in logClick(name, params).
        params.put("kind", kind);
        send(NAMED_EVENT, params);
    }

    /**
     * The six quest fields shared by the full-length logQuestBegin, logQuestCompleted and
     * logQuestFailed overloads.
     */
    private static HashMap<String, Object> quest(int questIndex, String questType, String questId,
                                                 String questName, int progress, int times) {
        return params(null, "questIndex", questIndex, "questType", questType, "questId", questId,
                "questName", questName, "progress", progress, "times", times);
    }

    /**
     * Uses the caller's event id and adds no kind param, unlike the named calls.
     */
    public static void logEvent(int eventName, Bundle params) {
        send(eventName, params(params));
    }

    public static void logAdvClose(String trigger, String advType) {
        log("adv_close", params(null, "trigger", trigger, "advType", advType));
    }

    public static void logAdvContentClick(String trigger, String advType) {
        log("adv_content_click", params(null, "trigger", trigger, "advType", advType));
    }

    public static void logAdvContentShow(String trigger, String advType) {
        log("adv_content_show", params(null, "trigger", trigger, "advType", advType));
    }

    public static void logAdvOpen(String trigger, String advType) {
        log("adv_open", params(null, "trigger", trigger, "advType", advType));
    }

    /**
     * isReady goes into the params as an int, not a boolean.
     */
    public static void logAdvReady(String trigger, String advType, int isReady) {
        log("adv_ready", params(null, "trigger", trigger, "advType", advType, "isReady", isReady));
    }

    public static void logAdvRewarded(String trigger) {
        log("adv_rewarded", params(null, "trigger", trigger));
    }

    public static void logBuy(String itemName, int itemNum, float itemTotalPrice) {
        log("buy", params(null, "itemName", itemName, "itemNum", itemNum,
                "itemTotalPrice", itemTotalPrice));
    }

    /**
     * Sends a buy with only itemName, so itemNum and itemTotalPrice are left out of the params
     * rather than set to zero.
     */
    public static void logBuy(String itemName) {
        log("buy", params(null, "itemName", itemName));
    }

    public static void logSell(String itemName, int itemNum, float itemTotalPrice) {
        log("sell", params(null, "itemName", itemName, "itemNum", itemNum,
                "itemTotalPrice", itemTotalPrice));
    }

    /**
     * Bundle entries come first. A bundle key "name" is then replaced by the name argument, and a
     * "kind" key by "click".
     */
    public static void logClick(String name, Bundle params) {
        log("click", params(params, "name", name));
    }

    public static void logClick(String name) {
        log("click", params(null, "name", name));
    }

    public static void logCoreClick(String name) {
        log("core_click", params(null, "name", name));
    }

    public static void logCoreOperation(String name, String status) {
        log("core_operation", params(null, "name", name, "status", status));
    }

    public static void logCoreShow(String name) {
        log("core_show", params(null, "name", name));
    }

    /**
     * The JSON arrives as one string value and is not parsed here.
     */
    public static void logCustomEvent(String name, String customParamsJson) {
        log("custom", params(null, "name", name, "customParams", customParamsJson));
    }

    public static void logDebug(String name, String action, String text, String resultCode,
                                String flag) {
        log("debug", params(null, "name", name, "action", action, "text", text,
                "resultCode", resultCode, "flag", flag));
    }

    public static void logGdprAgree() {
        log("gdpr_agree", params(null));
    }

    public static void logGdprDisagree() {
        log("gdpr_disagree", params(null));
    }

    public static void logGdprPageShow() {
        log("gdpr_page_show", params(null));
    }

    public static void logLogin(String accountId, String accountLevel) {
        log("login", params(null, "accountId", accountId, "accountLevel", accountLevel));
    }

    public static void logLogin() {
        log("login", params(null));
    }

    public static void logRegister(String accountId, String accountType, int age, int gender) {
        log("register", params(null, "accountId", accountId, "accountType", accountType,
                "age", age, "gender", gender));
    }

    public static void logMainPageShow() {
        log("main_page_show", params(null));
    }

    /**
     * Logged with kind "pay".
     */
    public static void logPaySuccess(String transactionId, String paymentType, String currencyType,
                                     float realCoinNum, int virtualCoinNum, String iapName,
                                     int iapNum) {
        log("pay", params(null, "transactionId", transactionId, "paymentType", paymentType,
                "currencyType", currencyType, "realCoinNum", realCoinNum,
                "virtualCoinNum", virtualCoinNum, "iapName", iapName, "iapNum", iapNum));
    }

    public static void logSubscribe(String transactionId, String paymentType, String currencyType,
                                    float realCoinNum) {
        log("subscribe", params(null, "transactionId", transactionId, "paymentType", paymentType,
                "currencyType", currencyType, "realCoinNum", realCoinNum));
    }

    public static void logQuestBegin(int questIndex, String questType, String questId,
                                     String questName, int progress, int times) {
        log("quest_begin", quest(questIndex, questType, questId, questName, progress, times));
    }

    public static void logQuestBegin(int questIndex) {
        log("quest_begin", params(null, "questIndex", questIndex));
    }

    /**
     * This overload calls its extra field completeTime, while the seven-argument overload uses
     * completeDuration, so the two go out under different keys.
     */
    public static void logQuestCompleted(int questIndex, int completeTime) {
        log("quest_completed", params(null, "questIndex", questIndex, "completeTime", completeTime));
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId,
                                         String questName, int progress, int times) {
        log("quest_completed", quest(questIndex, questType, questId, questName, progress, times));
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId,
                                         String questName, int progress, int times,
                                         int completeDuration) {
        HashMap<String, Object> params = quest(questIndex, questType, questId, questName, progress,
                times);
        // Added after the shared quest fields, on the map that quest returned.
        params.put("completeDuration", completeDuration);
        log("quest_completed", params);
    }

    public static void logQuestCompleted(int questIndex) {
        log("quest_completed", params(null, "questIndex", questIndex));
    }

    public static void logQuestFailed(int questIndex, String questType, String questId,
                                      String questName, int progress, int times) {
        log("quest_failed", quest(questIndex, questType, questId, questName, progress, times));
    }

    public static void logQuestFailed(int questIndex) {
        log("quest_failed", params(null, "questIndex", questIndex));
    }

    /**
     * Skips the channel: the event goes directly to a Facebook logger built on the stored
     * application context.
     */
    public static void logByFacebook(String eventName, Bundle params) {
        AppEventsLogger.newLogger(AppContextHolder.getContext()).logEvent(eventName, params);
    }

    /**
     * Flurry, and Adjust below, get the event directly. None of these calls use the PbChannel.
     */
    public static void logByFlurry(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public static void logByFlurry(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    public static void logByAdjust(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * The stored choice; before any choice, enabled outside Europe.
     */
    public static boolean isPersonalizedAdEnable() {
        // For example, with no stored value, a default locale country of FR reads false and US
        // reads true.
        return Prefs.getBoolean("personalized_ad_agree", !isEurope());
    }

    public static void setPersonalizedAdAgree(boolean agree) {
        // Once stored, this choice replaces the region default in isPersonalizedAdEnable.
        Prefs.putBoolean("personalized_ad_agree", agree);
    }

    public static boolean isEurope() {
        // Uses the country of the default locale, so the result follows the locale setting, not
        // where the device is.
        return EUROPE.contains(Locale.getDefault().getCountry());
    }

    /**
     * The cloud file, or null when it is absent or the server can't be reached.
     */
    public static String getCloudFileContent(String fileName) {
        // Requests {endpoint}/cloud/{fileName}, with null as the request's second argument. The
        // parser returns the body whatever the HTTP code is.
        return new RequestRunner<>(AppContextHolder.getContext(),
                new Request(EndpointConfig.current().url + "/cloud/" + fileName, null),
                (httpCode, body) -> body).execute();
    }

    /**
     * A key of the cloud file "attributes", a JSON object.
     */
    public static String getCloudAttributeValue(String attribute, String defaultValue) {
        // Fetches the file again on every call; nothing is cached.
        String attributes = getCloudFileContent("attributes");
        if (attributes == null) {
            // A missing file, text that is not a JSON object, and an absent key all give
            // defaultValue.
            return defaultValue;
        }
        try {
            // A non-string value comes back in string form, so 5 is returned as "5".
            return new JSONObject(attributes).optString(attribute, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getChannelID() {
        return DeviceInfo.channelId();
    }

    public static String getCID() {
        return DeviceInfo.clientId();
    }

    public static void shareText(String shareDialogTitle, String title, String content) {
        // The chooser needs FLAG_ACTIVITY_NEW_TASK because it is started from the application
        // context, not from an Activity.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content);
        AppContextHolder.getContext().startActivity(Intent.createChooser(send, shareDialogTitle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
