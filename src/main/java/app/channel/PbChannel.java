/*
 * Event channel that reuses all of its parent's buffering and upload behaviour, supplying thread
 * name "pb_ch", request type 0 and a prefixed "_pb_el" store table.
 */
package app.channel;

import core.data.StorePrefix;

public class PbChannel extends AbstractEventChannel {
    @Override
    public String getChannelName() {
        return "pb_ch";
    }

    @Override
    public int getChannelType() {
        return 0;
    }

    @Override
    public String getEventTableName() {
        return StorePrefix.get() + "_pb_el";
    }

    private PbChannel() {
    }

    public static PbChannel create() {
        return new PbChannel();
    }
}
