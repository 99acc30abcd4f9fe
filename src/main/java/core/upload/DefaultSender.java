/*
 * Posts a payload with an empty event list, no extra data, fresh device info and the change status
 * as its flag. The request goes to the current endpoint, tagged with the channel type.
 */
package core.upload;

import android.content.Context;

import core.app.AppContextHolder;
import core.config.EndpointConfig;
import core.data.DeviceInfo;
import core.request.EventPayload;
import core.request.EventRequest;
import core.request.EventResponseParser;

import java.util.Collections;

import org.transport.RequestRunner;

/**
 * Sends the device info with the change status, and no events.
 */
public class DefaultSender implements Sender {
    @Override
    public void send(int changeStatus, int channelType) {
        Context context = AppContextHolder.getContext();
        EventPayload payload = new EventPayload(Collections.emptyList(), null,
                DeviceInfo.collect(context), changeStatus);
        // The endpoint and device info are read again on every send.
        new RequestRunner<>(context,
                new EventRequest(context, EndpointConfig.current(), payload, channelType),
                new EventResponseParser(context, payload)).execute();
    }
}
