package core.tracking;

import com.sylatec.library.SylaTecSDK;

public final class BackgroundFlusher {
    /**
     * Asks the channels the SDK made to upload what they hold.
     */
    public static void flush() {
        SylaTecSDK.getEventChannel().triggerFlush("background");
        StatReporter.getInstance().channel.triggerFlush("background");
    }
}
