/*
 * Runs delayed UploadTask jobs on its own "up_ch" thread. When the ENABLE_ALEX feature is on,
 * sendUpload packs a SenderInfo built from a new DefaultSender, together with a change status,
 * into a Bundle and posts code 7 after 5 s. The handler passes that Bundle and this channel to
 * UploadTask.execute.
 */
package app.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import core.upload.DefaultSender;
import core.upload.Sender;
import core.upload.UploadTask;

import org.alex.analytics.Feature;
import org.alex.analytics.biz.core.domain.SenderInfo;

public class UploadChannel extends BaseChannel {
    private Handler handler;


    private UploadChannel() {
        HandlerThread thread = new HandlerThread("up_ch");
        thread.start();
        Looper backgroundLooper = thread.getLooper();
        initHandler(backgroundLooper);
    }

    public static UploadChannel create() {
        return new UploadChannel();
    }

    private void initHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message m) {
                switch (m.what) {
                    case 7:
                        new UploadTask().execute(m.getData(), UploadChannel.this);
                        break;
                }
            }
        };
    }

    private Sender createSender() {
        return new DefaultSender();
    }

    public final void sendUpload(int changeStatus) {
        if (Feature.ENABLE_ALEX.isEnabled()) {
            // Dropping any queued code-7 message first means calls within 5 s collapse into one
            // run, carrying the latest change status.
            handler.removeMessages(7);
            SenderInfo data = SenderInfo.of(createSender());

            Bundle bundle = new Bundle();
            bundle.putParcelable("b_k_s_d", data);
            bundle.putInt("b_k_s_f_s", changeStatus);

            Message upload = handler.obtainMessage();
            upload.what = 7;
            upload.setData(bundle);
            handler.sendMessageDelayed(upload, 5 * 1000);
        }
    }

    /**
     * The channel has no name and no table; only type 3 identifies it.
     */
    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public int getChannelType() {
        return 3;
    }

    @Override
    public String getEventTableName() {
        return null;
    }
}
