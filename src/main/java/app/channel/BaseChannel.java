package app.channel;

/**
 * What every channel tells about itself: its thread name, the type it uploads as, and its table.
 */
public abstract class BaseChannel {
    public abstract String getChannelName();

    public abstract int getChannelType();

    public abstract String getEventTableName();
}
