package core.config;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TaskPool {
    /**
     * Runs the network sends off the channel threads.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
}
