package core.data;

public final class StorePrefix {
    /**
     * Starts every channel's table name in the event store.
     */
    public static String get() {
        return "sylatec";
    }
}
