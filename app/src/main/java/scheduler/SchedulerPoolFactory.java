package scheduler;

import app.rx.Function;
import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility methods to create ScheduledExecutorServices and to purge them periodically,
 * configured by system properties.
 */
public final class SchedulerPoolFactory {
    /**
     * Key to enable purging scheduler threads periodically.
     */
    private static final String PURGE_ENABLED_KEY = "rx2.purge-enabled";

    /**
     * Key to set the purge period.
     */
    private static final String PURGE_PERIOD_SECONDS_KEY = "rx2.purge-period-seconds";

    /** Executor that runs the periodic purge. */
    public static final AtomicReference<ScheduledExecutorService> scheduledExecutor = new AtomicReference<>();
    /** Registry of ScheduledThreadPoolExecutors to purge. */
    public static final Map<ScheduledThreadPoolExecutor, Object> purgeRegistry = new ConcurrentHashMap<>();

    static {
        // Defaults apply when a property is missing or cannot be read: purging on, with a
        // one-second period.
        boolean purgeEnable = true;
        int purgePeriod = 1;
        SystemPropertyReader reader = new SystemPropertyReader();
        purgeEnable = getBooleanProperty(true, PURGE_ENABLED_KEY, true, purgeEnable, reader);
        // The period is read only when purging is enabled. Otherwise the default of 1 is kept
        // without calling the reader.
        purgePeriod = getIntProperty(purgeEnable, PURGE_PERIOD_SECONDS_KEY, 1, purgePeriod, reader);

        PURGE_ENABLED = purgeEnable;
        PURGE_PERIOD_SECONDS = purgePeriod;

        // This must come after both final fields are assigned. startPurgeIfEnabled reads
        // PURGE_ENABLED and startPurgeThread reads PURGE_PERIOD_SECONDS, and before assignment
        // those would still read false and 0.
        startPurgeIfEnabled();
    }

    /** True if the periodic purge is enabled via system properties. */
    public static final boolean PURGE_ENABLED;

    /** The purge period in seconds. */
    public static final int PURGE_PERIOD_SECONDS;

    /**
     * Removes cancelled tasks from the registered executors and drops
     * the executors that have been shut down.
     */
    public static final class PurgeTask implements Runnable {
        @Override
        public void run() {
            // Iterates over a snapshot of the keys, so removals below do not touch the collection
            // being walked. Executors registered during this run are handled on the next one.
            List<ScheduledThreadPoolExecutor> executors = new ArrayList<>(purgeRegistry.keySet());
            for (ScheduledThreadPoolExecutor e : executors) {
                // Shut-down executors are dropped so the registry stops holding them.
                if (e.isShutdown()) {
                    purgeRegistry.remove(e);
                } else {
                    // Removes cancelled tasks from this executor's work queue.
                    e.purge();
                }
            }
        }
    }

    public static final class SystemPropertyReader implements Function<String, String> {
        @Override
        public String apply(String key) throws Exception {
            return System.getProperty(key);
        }
    }

    /**
     * Creates a ScheduledExecutorService with the given factory.
     * @param factory the thread factory
     * @return the ScheduledExecutorService
     */
    public static ScheduledExecutorService createScheduledExecutor(
        ThreadFactory factory) {
        // A single-thread pool. It is registered for purging only when PURGE_ENABLED is true.
        ScheduledExecutorService exec = Executors.newScheduledThreadPool(1, factory);
        registerPurgeExecutor(PURGE_ENABLED, exec);
        return exec;
    }

    /** Helper to read a system parameter or return the default value. */
    public static boolean getBooleanProperty(boolean enable, String key, boolean defaultValue, boolean disabledValue,
                                      Function<String,String> reader) {
        if (enable) {
            try {
                String value = reader.apply(key);
                if (value == null) {
                    return defaultValue;
                }
                // Only the exact lowercase "true" counts as true. Any other non-null text,
                // including "TRUE", gives false.
                return "true".equals(value);
            } catch (Throwable ex) {
                return defaultValue;
            }
        }
        // When enable is false, the reader is never called and disabledValue is returned as is.
        return disabledValue;
    }

    /** Helper to read a system parameter or return the default value. */
    public static int getIntProperty(boolean enable, String key, int defaultValue, int disabledValue,
                              Function<String,String> reader) {
        if (enable) {
            try {
                String value = reader.apply(key);
                if (value == null) {
                    return defaultValue;
                }
                // Text that is not a number throws NumberFormatException, which is caught below.
                // For example, "abc" yields defaultValue.
                return Integer.parseInt(value);
            } catch (Throwable ex) {
                return defaultValue;
            }
        }
        return disabledValue;
    }

    /** Start the purge thread if enabled via system parameters. */
    public static void startPurgeIfEnabled() {
        startPurgeThread(PURGE_ENABLED);
    }

    public static void registerPurgeExecutor(boolean enable, ScheduledExecutorService exec) {
        if (!enable) {
            return;
        }
        // Only ScheduledThreadPoolExecutor offers purge(), so other implementations are never
        // registered. Only the keys of the map are used.
        if (exec instanceof ScheduledThreadPoolExecutor) {
            ScheduledThreadPoolExecutor p = (ScheduledThreadPoolExecutor)exec;
            purgeRegistry.put(p, exec);
        }
    }

    public static void startPurgeThread(boolean enable) {
        if (!enable) {
            return;
        }
        // Compare-and-set loop. Only the thread whose compareAndSet succeeds schedules the purge
        // task. A losing thread shuts down the pool it just built, so at most one purge executor
        // stays installed.
        for (;;) {
            ScheduledExecutorService exec = scheduledExecutor.get();
            if (exec != null) {
                return;
            }
            ScheduledExecutorService next = Executors.newScheduledThreadPool(1, new RxThreadFactory("RxSchedulerPurge"));
            if (scheduledExecutor.compareAndSet(exec, next)) {
                final PurgeTask task = new PurgeTask();
                // The initial delay and the period are the same. With 1, the first purge runs
                // after one second and then once every second.
                next.scheduleAtFixedRate(task, PURGE_PERIOD_SECONDS,
                    PURGE_PERIOD_SECONDS, TimeUnit.SECONDS);
                break;
            } else {
                next.shutdownNow();
            }
        }
    }
}
