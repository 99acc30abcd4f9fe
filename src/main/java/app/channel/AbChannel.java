/*
 * Event channel that reuses all of its parent's buffering and upload behaviour, supplying thread
 * name "ab_ch", request type 1 and a prefixed "_ab_el" store table.
 */
package app.channel;

import core.data.StorePrefix;

public class AbChannel extends AbstractEventChannel {
    @Override
    public String getChannelName() {
        return "ab_ch";
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    @Override
    public String getEventTableName() {
        return StorePrefix.get() + "_ab_el";
    }

    private AbChannel() {
    }

    public static AbChannel create() {
        return new AbChannel();
    }
}
