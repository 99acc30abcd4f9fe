package core.upload;

import android.os.Bundle;

import app.channel.UploadChannel;

import org.alex.analytics.biz.core.domain.SenderInfo;

public class UploadTask {
    /**
     * Runs the sender in "b_k_s_d" with the change status in "b_k_s_f_s".
     */
    public void execute(Bundle data, UploadChannel channel) {
        SenderInfo info = data.getParcelable("b_k_s_d");
        info.getSender().send(data.getInt("b_k_s_f_s"), channel.getChannelType());
    }
}
