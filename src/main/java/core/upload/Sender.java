package core.upload;

import java.io.Serializable;

/**
 * Does the upload that UploadChannel schedules. Serializable so that SenderInfo can parcel it.
 */
public interface Sender extends Serializable {
    void send(int changeStatus, int channelType);
}
