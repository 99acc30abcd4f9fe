/*
 * Wraps a Sender so it can travel in a Bundle as a Parcelable. writeToParcel stores the Sender as
 * one Serializable value, and CREATOR reads it back with a cast, so Sender must be Serializable.
 */
package org.alex.analytics.biz.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import core.upload.Sender;

/**
 * Carries a Sender in a Bundle to the upload channel.
 */
public class SenderInfo implements Parcelable {
    private final Sender sender;

    private SenderInfo(Sender sender) {
        this.sender = sender;
    }

    public static SenderInfo of(Sender sender) {
        return new SenderInfo(sender);
    }

    public Sender getSender() {
        return sender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(sender);
    }

    /**
     * Reading and writing use the same single slot; any added field must be written and read at
     * the same position in both.
     */
    public static final Creator<SenderInfo> CREATOR = new Creator<SenderInfo>() {
        @Override
        public SenderInfo createFromParcel(Parcel source) {
            return new SenderInfo((Sender) source.readSerializable());
        }

        @Override
        public SenderInfo[] newArray(int size) {
            return new SenderInfo[size];
        }
    };
}
