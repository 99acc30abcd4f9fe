/*
 * Bridges H5 callers to the static SylaTecSDK API: most public methods write their arguments to
 * the debug log when appDebuggable is set, then forward them unchanged to the matching SylaTecSDK
 * call. Parameters that arrive as JSON text are decoded before forwarding: convertJsonToBundle
 * builds a typed Bundle for logClick, logEvent and logByFacebook, while logByFlurry builds its own
 * string-to-string map. Methods are independent of one another and need no call order here; the
 * class keeps no state beyond TAG and the imported appDebuggable flag.
 */
package com.sylatec.library;

import static com.sylatec.library.SylaTecInitProvider.appDebuggable;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 API 封装
 */
public class SylatecSDKJSAPI {
    /**
     * Tag for both the debug traces and the JSON error lines written by this class.
     */
    private static final String TAG = "SylatecSDKJSAPI";

    /**
     * Expects a JSON array of pair objects, each with a "key" and a "value", e.g.
     * [{"key":"level","value":3},{"key":"name","value":"a"}] yields a Bundle with int level=3 and
     * String name="a". A repeated key keeps the last value, since a later put replaces the earlier
     * one.
     */
    private static Bundle convertJsonToBundle(String jsonString) {
        Bundle bundle = new Bundle();
        // Parsing and putting happen in one pass, so a JSONException stops the loop midway: pairs
        // already put stay, and the partial or empty Bundle is still returned and sent.
        try {
            final JSONArray jsonArray = new JSONArray(jsonString);
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Each element must be an object; a bare string or number at this position throws
                // JSONException and ends the loop.
                final JSONObject jsonPair = jsonArray.getJSONObject(i);
                final String key = jsonPair.getString("key");
                // A missing "value" throws JSONException, while a JSON null arrives as
                // JSONObject.NULL and falls through to the unsupported-type branch below, as do
                // nested objects and arrays.
                final Object value = jsonPair.get("value");
                final Class<?> valueClass = value.getClass();
                // JSON values arrive boxed, so compare against the wrapper classes
                if (valueClass == String.class) {
                    bundle.putString(key, (String) value);
                } else if (valueClass == Integer.class) {
                    // Android's JSON parser gives Integer only when the number fits an int; a
                    // value such as 3000000000 parses as Long and reaches the unsupported-type
                    // branch instead of this one.
                    bundle.putInt(key, (int) value);
                } else if (valueClass == Float.class || valueClass == Double.class) {
                    // Doubles are narrowed to float, so precision beyond float is lost, e.g. 0.1
                    // becomes 0.1f and a large value like 1e40 becomes Infinity.
                    bundle.putFloat(key, ((Number) value).floatValue());
                } else if (valueClass == Boolean.class) {
                    bundle.putBoolean(key, (boolean) value);
                } else {
                    // This exception is not caught here, unlike JSON errors. It propagates out of
                    // the calling log method, so that event is never handed to SylaTecSDK.
                    throw new IllegalArgumentException("Not support value type, " + key + ", " + value);
                }
            }
        } catch (JSONException jsonException) {
            // Only JSON errors are logged here, and they are logged whether or not the app is
            // debuggable.
            Log.e(TAG, "convertJsonToBundle: ", jsonException);
        }
        return bundle;
    }

    public static boolean isPersonalizedAdEnable() {
        // Arguments are logged only when the app is debuggable. Every call is forwarded unchanged
        // to SylaTecSDK either way.
        if (appDebuggable)
            Log.d(TAG, "isPersonalizedAdEnable() called");
        return SylaTecSDK.isPersonalizedAdEnable();
    }

    public static boolean isEurope() {
        if (appDebuggable)
            Log.d(TAG, "isEurope() called");
        return SylaTecSDK.isEurope();
    }

    public static String getCloudFileContent(String fileName){
        if (appDebuggable)
            Log.d(TAG, "getCloudFileContent() called with: fileName = [" + fileName + "]");
        return SylaTecSDK.getCloudFileContent(fileName);
    }

    /**
     * Forwarded with no debug trace, unlike the calls around it.
     */
    public static String getChannelID() {
        return SylaTecSDK.getChannelID();
    }

    public static String getCID() {
        return SylaTecSDK.getCID();
    }

    public static String getCloudAttributeValue(String attribute, String defaultValue){
        if (appDebuggable)
            Log.d(TAG, "getCloudAttributeValue() called with: attribute = [" + attribute + "], defaultValue = [" + defaultValue + "]");
        return SylaTecSDK.getCloudAttributeValue(attribute, defaultValue);
    }

    public static void logAdvClose(String trigger, String advType) {
        if (appDebuggable)
            Log.d(TAG, "logAdvClose() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvClose(trigger, advType);
    }

    public static void logAdvContentClick(String trigger, String advType) {
        if (appDebuggable)
            Log.d(TAG, "logAdvContentClick() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentClick(trigger, advType);
    }

    public static void logAdvContentShow(String trigger, String advType) {
        if (appDebuggable)
            Log.d(TAG, "logAdvContentShow() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvContentShow(trigger, advType);
    }

    public static void logAdvOpen(String trigger, String advType) {
        if (appDebuggable)
            Log.d(TAG, "logAdvOpen() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        SylaTecSDK.logAdvOpen(trigger, advType);
    }

    public static void logAdvReady(String trigger, String advType, int isReady) {
        if (appDebuggable)
            Log.d(TAG, "logAdvReady() called with: trigger = [" + trigger + "], advType = [" + advType + "], isReady = [" + isReady + "]");
        SylaTecSDK.logAdvReady(trigger, advType, isReady);
    }

    public static void logAdvRewarded(String trigger) {
        if (appDebuggable)
            Log.d(TAG, "logAdvRewarded() called with: trigger = [" + trigger + "]");
        SylaTecSDK.logAdvRewarded(trigger);
    }

    public static void logBuy(String itemName, int itemNum, float itemTotalPrice) {
        if (appDebuggable)
            Log.d(TAG, "logBuy() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        SylaTecSDK.logBuy(itemName, itemNum, itemTotalPrice);
    }

    /**
     * Uses a separate name for the one-argument logBuy overload of SylaTecSDK.
     */
    public static void logBuyWithItemName(String itemName) {
        if (appDebuggable)
            Log.d(TAG, "logBuyWithItemName() called with: itemName = [" + itemName + "]");
        SylaTecSDK.logBuy(itemName);
    }

    public static void logClick(String name, String paramsAsJson) {
        if (appDebuggable)
            Log.d(TAG, "logClick() called with: name = [" + name + "], paramsAsJson = [" + paramsAsJson + "]");
        // Malformed JSON still logs the click, carrying only the pairs decoded before the error.
        SylaTecSDK.logClick(name, convertJsonToBundle(paramsAsJson));
    }

    public static void logClickNoParams(String name) {
        if (appDebuggable)
            Log.d(TAG, "logClick() called with: name = [" + name + "]");
        // Calls the SylaTecSDK overload that takes no parameter bundle.
        SylaTecSDK.logClick(name);
    }

    /**
     * This method and the next two, plus logDebug, forward straight to SylaTecSDK and write no
     * debug trace.
     */
    public static void logCoreClick(String name) {
        SylaTecSDK.logCoreClick(name);
    }

    public static void logCoreOperation(String name, String status) {
        SylaTecSDK.logCoreOperation(name,status);
    }

    public static void logCoreShow(String name) {
        SylaTecSDK.logCoreShow(name);
    }

    public static void logCustomEvent(String name, String customParamsJson) {
        if (appDebuggable)
            Log.d(TAG, "logCustomEvent() called with: name = [" + name + "], customParamsJson = [" + customParamsJson + "]");
        // The custom parameters stay a raw JSON string here; no decoding happens in this class.
        SylaTecSDK.logCustomEvent(name, customParamsJson);
    }

    public static void logDebug(String name, String action, String text, String resultCode, String flag) {
        SylaTecSDK.logDebug(name, action, text, resultCode, flag);
    }

    /**
     * The event is identified by an int, not a string, and its parameters go through the same
     * pair-array decoding as logClick.
     */
    public static void logEvent(int eventName, String paramsAsJson) {
        if (appDebuggable)
            Log.d(TAG, "logEvent() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        SylaTecSDK.logEvent(eventName, convertJsonToBundle(paramsAsJson));
    }

    public static void logGdprAgree() {
        if (appDebuggable)
            Log.d(TAG, "logGdprAgree() called");
        SylaTecSDK.logGdprAgree();
    }

    public static void logGdprDisagree() {
        if (appDebuggable)
            Log.d(TAG, "logGdprDisagree() called");
        SylaTecSDK.logGdprDisagree();
    }

    public static void logGdprPageShow() {
        if (appDebuggable)
            Log.d(TAG, "logGdprPageShow() called");
        SylaTecSDK.logGdprPageShow();
    }

    public static void logLogin(String accountId, String accountLevel) {
        if (appDebuggable)
            Log.d(TAG, "logLogin() called with: accountId = [" + accountId + "], accountLevel = [" + accountLevel + "]");
        SylaTecSDK.logLogin(accountId, accountLevel);
    }

    /**
     * Calls the SylaTecSDK overload of logLogin that takes no account data.
     */
    public static void logLoginNoParam() {
        if (appDebuggable)
            Log.d(TAG, "logLoginNoParam() called");
        SylaTecSDK.logLogin();
    }

    public static void logMainPageShow() {
        if (appDebuggable)
            Log.d(TAG, "logMainPageShow() called");
        SylaTecSDK.logMainPageShow();
    }

    /**
     * realCoinNum is a float amount while virtualCoinNum and iapNum are ints; all seven values
     * pass through unchanged.
     */
    public static void logPaySuccess(String transactionId, String paymentType, String currencyType, float realCoinNum, int virtualCoinNum, String iapName, int iapNum) {
        if (appDebuggable)
            Log.d(TAG, "logPaySuccess() called with: transactionId = [" + transactionId + "], paymentType = [" + paymentType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "], virtualCoinNum = [" + virtualCoinNum + "], iapName = [" + iapName + "], iapNum = [" + iapNum + "]");
        SylaTecSDK.logPaySuccess(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    public static void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (appDebuggable)
            Log.d(TAG, "logQuestBegin() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        SylaTecSDK.logQuestBegin(questIndex, questType, questId, questName, progress, times);
    }

    /**
     * Calls the single-argument overload of SylaTecSDK.logQuestBegin, unlike the six-argument form
     * above.
     */
    public static void logQuestBeginWithIndex(int questIndex) {
        if (appDebuggable)
            Log.d(TAG, "logQuestBeginWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestBegin(questIndex);
    }

    /**
     * This and the next two overloads share one name but differ in arity; each forwards to the
     * SylaTecSDK overload with the same parameter list.
     */
    public static void logQuestCompleted(int questIndex, int completeTime) {
        if (appDebuggable)
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], completeTime = [" + completeTime + "]");
        SylaTecSDK.logQuestCompleted(questIndex, completeTime);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (appDebuggable)
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, int completeDuration) {
        if (appDebuggable)
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "], completeDuration = [" + completeDuration + "]");
        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times, completeDuration);
    }

    /**
     * Calls the single-argument overload of SylaTecSDK.logQuestCompleted.
     */
    public static void logQuestCompletedWithIndex(int questIndex) {
        if (appDebuggable)
            Log.d(TAG, "logQuestCompletedWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestCompleted(questIndex);
    }

    public static void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (appDebuggable)
            Log.d(TAG, "logQuestFailed() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        SylaTecSDK.logQuestFailed(questIndex, questType, questId, questName, progress, times);
    }

    /**
     * Calls the single-argument overload of SylaTecSDK.logQuestFailed.
     */
    public static void logQuestFailedWithIndex(int questIndex) {
        if (appDebuggable)
            Log.d(TAG, "logQuestFailedWithIndex() called with: questIndex = [" + questIndex + "]");
        SylaTecSDK.logQuestFailed(questIndex);
    }

    /**
     * age and gender are plain ints and pass through without range checks.
     */
    public static void logRegister(String accountId, String accountType, int age, int gender) {
        if (appDebuggable)
            Log.d(TAG, "logRegister() called with: accountId = [" + accountId + "], accountType = [" + accountType + "], age = [" + age + "], gender = [" + gender + "]");
        SylaTecSDK.logRegister(accountId, accountType, age, gender);
    }

    public static void logSell(String itemName, int itemNum, float itemTotalPrice) {
        if (appDebuggable)
            Log.d(TAG, "logSell() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        SylaTecSDK.logSell(itemName, itemNum, itemTotalPrice);
    }

    /**
     * Same leading fields as logPaySuccess, but without the virtual coin and item fields.
     */
    public static void logSubscribe(String transactionId, String paymentType, String currencyType, float realCoinNum) {
        if (appDebuggable)
            Log.d(TAG, "logSubscribe() called with: transactionId = [" + transactionId + "], paymentType = [" + paymentType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "]");
        SylaTecSDK.logSubscribe(transactionId, paymentType, currencyType, realCoinNum);
    }

    /**
     * The flag is passed on as given; this class keeps no copy of it.
     */
    public static void setPersonalizedAdAgree(boolean agree) {
        if (appDebuggable)
            Log.d(TAG, "setPersonalizedAdAgree() called with: agree = [" + agree + "]");
        SylaTecSDK.setPersonalizedAdAgree(agree);
    }

    public static void shareText(String shareDialogTitle, String title, String content) {
        if (appDebuggable)
            Log.d(TAG, "shareText() called with: shareDialogTitle = [" + shareDialogTitle + "], title = [" + title + "], content = [" + content + "]");
        // All three strings go to SylaTecSDK as given; nothing here checks them for null or empty.
        SylaTecSDK.shareText(shareDialogTitle, title, content);
    }

    public static void logByFacebook(String eventName, String paramsAsJson) {
        if (appDebuggable)
            Log.d(TAG, "logByFacebook() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        // Uses the typed Bundle decoding, so an unsupported value type throws before the event
        // reaches SylaTecSDK.
        SylaTecSDK.logByFacebook(eventName, convertJsonToBundle(paramsAsJson));
    }

    public static void logByFlurryNoParams(String eventName) {
        if (appDebuggable)
            Log.d(TAG, "logByFlurryNoParams() called with: eventName = [" + eventName + "]");
        // Calls the SylaTecSDK overload of logByFlurry that takes only the event name.
        SylaTecSDK.logByFlurry(eventName);
    }

    /**
     * Decodes the same pair-array format as convertJsonToBundle but into strings, and with no
     * unsupported-type case, so any decodable pair is kept.
     */
    public static void logByFlurry(String eventName, String paramsAsJson) {
        if (appDebuggable)
            Log.d(TAG, "logByFlurry() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        // A HashMap keeps no insertion order, and a repeated key keeps its last value, e.g. two
        // pairs with key "lv" leave only the second.
        HashMap<String, String> paramsAsStringMap = new HashMap<>();
        try {
            final JSONArray jsonArray = new JSONArray(paramsAsJson);
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject jsonPair = jsonArray.getJSONObject(i);
                final String key = jsonPair.getString("key");
                // getString coerces non-string values to text, so {"key":"lv","value":3} stores
                // "3" and true stores "true".
                final String value = jsonPair.getString("value");
                paramsAsStringMap.put(key, value);
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "logByFlurry: ", jsonException);
        }
        // Reached on both the success and the error path, so this method always forwards the event
        // once.
        SylaTecSDK.logByFlurry(eventName, paramsAsStringMap);
    }

    public static void logByAdjust(String eventToken) {
        if (appDebuggable)
            Log.d(TAG, "logByAdjust() called with: eventToken = [" + eventToken + "]");
        // The event token is forwarded as given; no decoding happens here.
        SylaTecSDK.logByAdjust(eventToken);
    }
}
