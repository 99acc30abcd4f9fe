/*
 * Buffers analytics events and page and session state on a dedicated HandlerThread, then either
 * saves events to an EventStore table or uploads them in batches. Public send methods wrap their
 * arguments in a Bundle and post a numbered Message. handleMessage dispatches on that number on
 * the channel thread, so buffer and StateStore updates run one at a time in posting order. Uploads
 * leave that thread: sendBatch runs the request on TaskPool.executor, and its callback either
 * drops the batch or moves it into failedEvents for a later save. The flushing flag suppresses new
 * upload scheduling while a request is in flight.
 */
package app.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import core.app.AppContextHolder;
import core.config.EndpointConfig;
import core.config.TaskPool;
import core.data.DeviceInfo;
import core.data.EventStore;
import core.data.Prefs;
import core.data.RuntimeFlags;
import core.data.StateStore;
import core.net.NetworkUtil;
import core.request.EventPayload;
import core.request.EventRequest;
import core.request.EventResponseParser;
import core.tracking.BackgroundFlusher;
import core.tracking.Endpoint;
import core.tracking.SessionManager;
import core.tracking.StatReporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.alex.analytics.EventOptions;
import org.alex.analytics.biz.core.domain.AppEvent;
import org.transport.RequestRunner;
import org.transport.Response;

public abstract class AbstractEventChannel extends BaseChannel {
    /**
     * Bound to the channel's own looper, so every message and posted task below runs on that
     * single thread.
     */
    private Handler handler;
    private final String eventLogKey = "b_event_log";

    private final String flushTypeKey = "b_flush_type";
    /**
     * Live buffer filled by handleEvent; it is either moved into pendingEvents for upload or
     * written to the store table by flushEvents.
     */
    private List<AppEvent> events = Collections.synchronizedList(
            new ArrayList<AppEvent>());
    /**
     * Batch handed to uploadBatch; the upload callback empties it on both success and failure,
     * copying it to failedEvents first on failure.
     */
    private List<AppEvent> pendingEvents = Collections.synchronizedList(
            new ArrayList<AppEvent>());
    /**
     * Events from failed uploads, held until flushFailed saves them to the table and clears them.
     */
    private List<AppEvent> failedEvents = Collections.synchronizedList(
            new ArrayList<AppEvent>());
    /**
     * Set when sendBatch starts an upload and cleared by the upload callback; while it is set,
     * handleEvent and triggerFlush schedule nothing and sendBatch refuses a second upload.
     */
    private AtomicBoolean flushing = new AtomicBoolean(false);

    protected AbstractEventChannel() {
        // The thread name comes from the subclass's getChannelName, which is called before the
        // subclass constructor body runs, so an override must not depend on subclass fields.
        HandlerThread thread = new HandlerThread(getChannelName());
        thread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler exists
        // before the constructor returns.
        Looper backgroundLooper = thread.getLooper();
        initHandler(backgroundLooper);
        // SessionManager receives this channel's background looper; every channel constructed
        // calls this init again.
        SessionManager.init(AppContextHolder.getContext(), backgroundLooper);
    }

    /**
     * Debounced save: removing any queued code-2 message first means the save runs 1 s after the
     * last call, so ten calls 100 ms apart produce one flushEvents about 1.9 s after the first.
     */
    private void scheduleFlush() {
        Message flushMsg = handler.obtainMessage();
        flushMsg.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(flushMsg, 1000);
    }

    /**
     * Gathers the live buffer plus the events loaded from the store table into pendingEvents and
     * starts one upload. Message.getData creates an empty Bundle when none was set, so the code-3
     * message from scheduleUpload still passes the null check.
     */
    private void flushPending(final Bundle flush) {
        if (flush != null) {
            pendingEvents.addAll(events);
            pendingEvents.addAll(EventStore.loadEvents(getEventTableName()));
            // Once the buffer is copied and emptied, its events exist only in pendingEvents until
            // the upload callback handles them.
            events.clear();

            if (pendingEvents != null && pendingEvents.size() > 0) {
                uploadBatch(pendingEvents, EndpointConfig.current(), getChannelType());
            }
        }
    }

    private void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message m) {
                // Message codes: 1 event, 2 save buffer, 3 upload, 10 save failures, 12 end event,
                // 13 page update, 16 page timing, 15 heartbeat, 17 session duration, 5 background
                // flush.
                switch (m.what) {
                    case 1:
                        handleEvent(m);
                        break;
                    case 2:
                        flushEvents();
                        break;
                    case 10:
                        flushFailed();
                        break;
                    case 12:
                        handleEndEvent(m.getData());
                        break;
                    case 13:
                        handlePageUpdate(m.getData());
                        break;
                    case 3:
                        flushPending(m.getData());
                        break;
                    case 16:
                        handlePageTiming(m.getData());
                        break;
                    case 15:
                        reportHeartbeat();
                        break;
                    case 17:
                        handleSessionDuration(m.getData());
                        break;
                    case 5:
                        sendPendingLogs();
                    default:
                        break;
                }
            }
        };
    }

    private void handleEvent(Message m) {
        // The event is read back from the Bundle under eventLogKey; a missing event still runs the
        // flag update and the scheduling below.
        AppEvent event = (AppEvent) m.getData().getSerializable(eventLogKey);
        int flushType = m.getData().getInt(flushTypeKey);
        if (event != null) {
            // Caps the buffer by dropping the oldest entry: at 1001 entries one is removed before
            // adding, so the size stays at 1001 at most.
            if (events.size() > 1000) {
                events.remove(0);
            }

            events.add(event);
            // For the event's module, the module flag is set to false and the alternate flag to
            // true.
            syncModuleFlag(event.getModuleName(), false);
            syncAltModuleFlag(event.getModuleName(), true);

        }

        // Scans the whole buffer, not just the new event.
        updateFlags(events);


        // AUTO events try an upload in 500 ms when the network is up and otherwise a save in 1 s;
        // any other flush type only saves. Nothing is scheduled while an upload is in flight.
        if (flushType == EventOptions.FlushType.AUTO.ordinal()) {
            if (!flushing.get()) {
                if (NetworkUtil.isAvailable(AppContextHolder.getContext())) {
                    scheduleUpload("dot");
                } else {
                    scheduleFlush();
                }
            }
        } else {
            if (!flushing.get()) {
                this.scheduleFlush();
            }
        }
    }

    /**
     * Reads before writing, so StateStore is written only when the stored value differs.
     */
    private void syncModuleFlag(String moduleName, boolean value) {
        if (value != StateStore.getModuleFlag(moduleName)) {
            StateStore.setModuleFlag(moduleName, value);
        }
    }

    private void syncAltModuleFlag(String moduleName, boolean value) {
        if (value != StateStore.getAltModuleFlag(moduleName)) {
            StateStore.setAltModuleFlag(moduleName, value);
        }
    }

    /**
     * Each StateStore callback fires at most once per call even when several matching events are
     * buffered, and fires again on every later call while such an event stays in the buffer.
     */
    private void updateFlags(List<AppEvent> events) {
        boolean launch = false;
        boolean network = false;
        boolean lbs = false;

        for (AppEvent e : events) {
            if (e.getEventName() == 67293045
                    || e.getEventName() == 67279221) {
                launch = true;
            }

            if (e.getEventName() == 67292789) {
                network = true;
            }

            if (e.getEventName() == 67289461) {
                lbs = true;
            }
        }

        if (launch) {
            StateStore.onLaunchEvent();
        }

        if (network) {
            StateStore.onNetworkEvent();
        }

        if (lbs) {
            StateStore.onLbsEvent();
        }
    }

    /**
     * Result 0 empties the list. Any other result copies it into failedEvents, empties it and
     * schedules a save of the failures 200 ms later. Both branches clear flushing, and the
     * callback runs on the executor thread.
     */
    public void uploadBatch(final List<AppEvent> events, final Endpoint target,
                            final int type) {
        sendBatch(events, target, type, new FlushCallback() {
            @Override
            public void onFlushResult(int result) {
                if (result == 0) {
                    events.clear();
                    flushing.set(false);
                } else {
                    failedEvents.addAll(events);
                    events.clear();
                    flushing.set(false);

                    scheduleFailedFlush();
                }
            }
        });
    }

    private void sendBatch(final List<AppEvent> events, final Endpoint target
            , final int type, final FlushCallback callback) {
        // While an upload is running, the call is only counted as stat 6; no callback runs, so the
        // list keeps its events.
        if (flushing.get()) {
            StatReporter.report(6);
        } else {
            flushing.set(true);
            TaskPool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The payload carries the batch plus freshly collected device info, and the
                    // parser is given the same payload.
                    EventPayload requestData = new EventPayload(events, null, DeviceInfo.collect(AppContextHolder.getContext()), 0);

                    Context context = AppContextHolder.getContext();

                    EventRequest task = new EventRequest(context, target, requestData, type);

                    Response response = new RequestRunner<>(
                            context, task
                            , new EventResponseParser(context, requestData)
                    ).execute();

                    // Non-zero codes are reported as stat 5, with the code under "result_code_l",
                    // before the callback handles the retry.
                    if (response.code != 0) {
                        Bundle failedBundle = new Bundle();
                        failedBundle.putInt("result_code_l", response.code);
                        StatReporter.reportWithData(5, failedBundle);
                    }

                    callback.onFlushResult(response.code);
                }
            });
        }
    }

    private void handleEndEvent(Bundle data) {
        String pageId = data.getString("b_k_e_n");
        SessionManager.endEvent(pageId);
    }

    private void handlePageUpdate(Bundle data) {
        String pageId = data.getString("b_k_p_n");
        long updateTime = data.getLong("b_k_p_u_t");

        StateStore.setPageUpdateTime(pageId, updateTime);
    }

    /**
     * Replaces any queued upload, so repeated triggers within 500 ms lead to a single flushPending
     * run.
     */
    private void scheduleUpload(String mod) {
        handler.removeMessages(3);
        Message upload = handler.obtainMessage();
        upload.what = 3;
        handler.sendMessageDelayed(upload, 500);
    }

    private void handlePageTiming(Bundle data) {
        String pageId = data.getString("b_k_p_n");
        long startTime = data.getLong("b_k_s_t_p");
        long endTime = data.getLong("b_k_e_t_p");
        StateStore.setPageTiming(pageId, startTime, endTime);
    }

    private void handleSessionDuration(Bundle data) {
        long sessionDuration = data.getLong("b_k_s_o_d_t");
        StateStore.setSessionDuration(sessionDuration);
    }

    /**
     * Saves the failed events 200 ms later; a queued code-10 message is replaced rather than
     * duplicated.
     */
    private void scheduleFailedFlush() {
        Message failedFlushMsg = handler.obtainMessage();

        failedFlushMsg.what = 10;
        handler.removeMessages(10);
        handler.sendMessageDelayed(failedFlushMsg, 200);
    }

    private void flushEvents() {
        // The buffer is cleared only when saveEvents reports success; otherwise the events stay in
        // memory for the next save or upload.
        if (EventStore.saveEvents(events, getEventTableName())) {
            events.clear();
        }
    }

    private void flushFailed() {
        // If the save fails, the failures stay in memory until the next code-10 message.
        if (EventStore.saveEvents(failedEvents, getEventTableName())) {
            failedEvents.clear();
        }
    }

    // Reports the heartbeat event at most twice per day (GMT+8), restarting the count after 6 hours
    private void reportHeartbeat() {
        Calendar todayCalendar;
        Calendar nowCalendar;
        try {
            todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        } catch (Exception e) {
            return;
        }

        // Truncating to midnight gives a stable key for the current GMT+8 day, which is compared
        // with the stored date.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        long todayMillis = todayCalendar.getTimeInMillis();
        long curDate = Prefs.getLong("_c_date_hb_t", 0L);

        long nowMillis = nowCalendar.getTimeInMillis();
        long timeStamp = Prefs.getLong("_c_ts_hb_t", 0L);


        int storedCount = Prefs.getInt("_count_hb_t", 0);
        int count = 0;

        // A new day stores the new date and opens a window at now, with count 0. On the same day,
        // a window older than 6 h restarts at now with count 0; otherwise the stored count carries
        // on.
        if (todayMillis != curDate) {

            Prefs.putLong("_c_date_hb_t", todayMillis);
            Prefs.putLong("_c_ts_hb_t", nowMillis);

        } else {
            if ((nowMillis - timeStamp) > 21600000L) {
                // 大于6小时
                Prefs.putLong("_c_ts_hb_t", nowMillis);
            } else {
                //继续累计count不需要重新计算
                count = storedCount;
            }
        }
        ++count;

        // Counts above 2 are neither stored nor reported, so the stored count stays at 2 until a
        // new window opens. Example: calls at 09:00, 10:00 and 11:00 report twice, and a call
        // after 15:00 reports again.
        if (count <= 2) {
            Prefs.putInt("_count_hb_t", count);

            // The same event id goes through either the remote reporter or the local one, as
            // chosen by RuntimeFlags.
            if (RuntimeFlags.useRemoteReporter()) {
                StatReporter.getInstance().remote().reporter().report(67301493);
            } else {
                StatReporter.getInstance().report(67301493);
            }
        }
    }

    private void sendPendingLogs() {
        BackgroundFlusher.flush();
    }

    /**
     * Posts the duration to the channel thread, where handleSessionDuration stores it.
     */
    public final void sendSessionDuration(long duration) {
        Message message = handler.obtainMessage();
        message.what = 17;

        Bundle bundle = new Bundle();
        bundle.putLong("b_k_s_o_d_t", duration);

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Same choice as handleEvent's AUTO branch: upload soon when the network is up, save
     * otherwise. It does nothing while an upload runs.
     */
    public void triggerFlush(String module) {
        if (!flushing.get()) {
            if (NetworkUtil.isAvailable(AppContextHolder.getContext())) {
                scheduleUpload(module);
            } else {
                scheduleFlush();
            }
        }
    }

    /**
     * Posted rather than applied directly, so page updates stay ordered with the events already
     * queued on the channel thread.
     */
    public final void sendPageUpdate(String pageId, long updateTime) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("b_k_p_n", pageId);
        bundle.putLong("b_k_p_u_t", updateTime);

        message.what = 13;

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Start and end times travel in one Bundle and are stored together by handlePageTiming.
     */
    public final void sendPageTiming(String pageId, long startTime, long endTime) {
        Message message = handler.obtainMessage();
        message.what = 16;
        Bundle bundle = new Bundle();
        bundle.putString("b_k_p_n", pageId);
        bundle.putLong("b_k_s_t_p", startTime);
        bundle.putLong("b_k_e_t_p", endTime);

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Only enqueues the event; buffering, flag updates and flush scheduling happen later in
     * handleEvent on the channel thread.
     */
    public final void sendEvent(AppEvent event, int flushType) {
        Message message = handler.obtainMessage();
        message.what = 1;

        Bundle bundle = new Bundle();
        bundle.putSerializable(eventLogKey, event);
        bundle.putInt(flushTypeKey, flushType);

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Runs the task on the channel thread after the messages already queued; the result is
     * Handler.post's, false when the looper is exiting.
     */
    public boolean postTask(Runnable task) {
        return handler.post(task);
    }

    public final void sendEndEvent(String pageId) {
        Message message = handler.obtainMessage();

        Bundle bundle = new Bundle();
        bundle.putString("b_k_e_n", pageId);

        message.what = 12;

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Each call restarts the 3 s delay before reportHeartbeat runs.
     */
    public void scheduleLazyFlush() {
        handler.removeMessages(15);
        Message msg = handler.obtainMessage(15);
        handler.sendMessageDelayed(msg, 3 * 1000);
    }

    /**
     * Runs on the caller's thread, unlike the send methods. Starts a new session when the last
     * activity is more than 10 min old with short sessions on, or 60 min old otherwise, or lies in
     * the future. Example: 11 min of inactivity starts a new session only with short sessions on.
     */
    public final void checkSessionTimeout() {
        long now = System.currentTimeMillis();

        long lastActive = StateStore.getLastActiveTime();
        if (RuntimeFlags.useShortSession(AppContextHolder.getContext())) {
            if (now - lastActive > 10 * 60 * 1000
                    || now - lastActive < 0) {
                SessionManager.startNewSession();
            }
        } else {
            if (now - lastActive > 60 * 60 * 1000
                    || now - lastActive < 0) {
                SessionManager.startNewSession();
            }
        }
    }

    /**
     * BackgroundFlusher.flush runs 30 s after the last call; each call pushes the deadline back,
     * and cancelBackgroundFlush drops it.
     */
    public void scheduleBackgroundFlush() {
        handler.removeMessages(5);
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessageDelayed(msg, 30 * 1000);
    }

    public void cancelBackgroundFlush() {
        handler.removeMessages(5);
    }

    /**
     * Receives the response code of one upload; this class treats 0 as success.
     */
    public interface FlushCallback {

        void onFlushResult(int result);
    }
}
