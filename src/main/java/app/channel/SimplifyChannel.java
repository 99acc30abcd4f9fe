/*
 * Buffers LogData entries on a dedicated "sd_ch" thread and uploads them in batches, falling back
 * to a table named from the store prefix and the Source.POLARIS key. sendLogData posts a code-1
 * message, and handleEvent buffers the entry and schedules either an upload after 500 ms or a save
 * after 1 s, depending on the network. flushPending merges the buffer with the stored entries and
 * hands them to uploadBatch, whose callback either drops the batch or writes it back to the table.
 * The flushing flag blocks new scheduling and second uploads while a request runs.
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
import core.data.EventStore;
import core.data.StorePrefix;
import core.net.NetworkUtil;
import core.request.LogDataRequest;
import core.request.LogDataResponseParser;
import core.tracking.Endpoint;
import core.tracking.StatReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.alex.analytics.Source;
import org.alex.analytics.biz.core.domain.LogData;
import org.transport.RequestRunner;
import org.transport.Response;

public class SimplifyChannel extends BaseChannel {
    private Handler handler;

    private final String simplifyKey = "b_simplify_data";
    /**
     * Live buffer, capped in handleEvent by dropping the oldest entry.
     */
    private List<LogData> events = Collections.synchronizedList(
            new ArrayList<LogData>());
    private List<LogData> pendingEvents = Collections.synchronizedList(
            new ArrayList<LogData>());
    /**
     * Set by sendBatch and cleared both inside the upload callback and after it returns.
     */
    private AtomicBoolean flushing = new AtomicBoolean(false);

    private SimplifyChannel() {
        HandlerThread thread = new HandlerThread("sd_ch");
        thread.start();
        Looper backgroundLooper = thread.getLooper();
        initHandler(backgroundLooper);
    }

    public static SimplifyChannel create() {
        return new SimplifyChannel();
    }

    private void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case 1:
                        handleEvent(m);
                        break;
                    case 2:
                        flushEvents();
                        break;
                    case 3:
                        flushPending();
                        break;
                }
            }
        };
    }

    private void handleEvent(Message m) {
        LogData data = (LogData) m.getData().getSerializable(simplifyKey);

        if (data != null) {
            // At 801 entries the oldest is removed before adding, so the size stays at 801 at
            // most.
            if (events.size() > 800) {
                events.remove(0);
            }

            events.add(data);
        }

        // Every entry triggers scheduling, with no flush-type choice; nothing is scheduled while
        // an upload runs.
        if (!flushing.get()) {
            if (NetworkUtil.isAvailable(AppContextHolder.getContext())) {
                scheduleUpload("dot");
            } else {
                scheduleFlush();
            }
        }
    }

    private void sendBatch(final List<LogData> events, final Endpoint target
            , final int type, final FlushCallback callback) {
        // A second upload is refused and counted as stat 6; its list keeps its entries because no
        // callback runs.
        if (flushing.get()) {

            StatReporter.report(6);
        } else {
            flushing.set(true);
            TaskPool.executor.execute(new Runnable() {
                @Override
                public void run() {

                    Context context = AppContextHolder.getContext();

                    // The request is built from the batch, the Source.POLARIS key, the fixed
                    // arguments shown and the target.
                    LogDataRequest task = new LogDataRequest(events, Source.POLARIS.key()
                            , "", 1, target);

                    Response response = new RequestRunner<>(
                            context, task
                            , new LogDataResponseParser()
                    ).execute();

                    callback.onFlushResult(response.code);
                    flushing.set(false);
                }
            });
        }
    }

    private void scheduleUpload(String mod) {
        handler.removeMessages(3);
        Message upload = handler.obtainMessage();
        upload.what = 3;
        handler.sendMessageDelayed(upload, 500);
    }

    private void scheduleFlush() {
        Message flushMsg = handler.obtainMessage();
        flushMsg.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(flushMsg, 1000);
    }

    private void flushEvents() {
        // The buffer is cleared after the save call, whatever saveLogData returns.
        EventStore.saveLogData(events, getEventTableName());
        events.clear();
    }

    private void flushPending() {
        pendingEvents.addAll(events);
        // Stored entries are appended after the live buffer, so the batch lists the newest
        // in-memory entries first.
        pendingEvents.addAll(EventStore.loadLogData(getEventTableName()));
        events.clear();

        if (pendingEvents != null && pendingEvents.size() > 0) {
            uploadBatch(pendingEvents, EndpointConfig.current(), getChannelType());
        }
    }

    @Override
    public String getChannelName() {
        return "sd_ch";
    }

    @Override
    public int getChannelType() {
        return 0;
    }

    @Override
    public String getEventTableName() {
        return StorePrefix.get() + "_" + Source.POLARIS.key() + "_sd";
    }

    public void triggerFlush(String module) {
        if (!flushing.get()) {
            if (NetworkUtil.isAvailable(AppContextHolder.getContext())) {
                scheduleUpload(module);
            } else {
                scheduleFlush();
            }
        }
    }

    public void uploadBatch(final List<LogData> events, final Endpoint target,
                            final int type) {
        sendBatch(events, target, type, new FlushCallback() {
            @Override
            public void onFlushResult(int result) {
                // On failure the batch goes straight back to the table, with no in-memory retry
                // list, and is then cleared; both branches reset flushing.
                if (result == 0) {
                    events.clear();
                    flushing.set(false);
                } else {

                    EventStore.saveLogData(events, getEventTableName());
                    events.clear();
                    flushing.set(false);
                }
            }
        });
    }

    /**
     * The entry is serialized into a Bundle and buffered later on the channel thread.
     */
    public final void sendLogData(LogData data) {
        Message message = handler.obtainMessage();
        message.what = 1;

        Bundle bundle = new Bundle();
        bundle.putSerializable(simplifyKey, data);

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Receives the upload's response code; uploadBatch treats 0 as success.
     */
    public interface FlushCallback {

        void onFlushResult(int result);
    }
}
