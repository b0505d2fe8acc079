/*
 * Tests the schedulers in this package. It covers SingleScheduler's direct, delayed and periodic
 * tasks and its behaviour after disposal or a shut-down pool, TrampolineScheduler's ordering of
 * nested work, and SchedulerPoolFactory's property parsing and purge registry. resetPlugins clears
 * the error handler one test installs, so it cannot leak into other tests.
 */
package scheduler;

import static org.junit.Assert.*;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class SchedulerTest {

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void singleSchedulerRunsDirectDelayedAndZeroPeriodTasks() throws Exception {
        SingleScheduler scheduler = new SingleScheduler();
        CountDownLatch direct = new CountDownLatch(2);
        scheduler.scheduleDirect(direct::countDown);
        scheduler.scheduleDirect(direct::countDown, 20, TimeUnit.MILLISECONDS);
        // The latch of 2 needs both the immediate task and the 20 ms task to run. Awaiting at most
        // 5 seconds turns a lost task into a failure instead of a hang.
        assertTrue(direct.await(5, TimeUnit.SECONDS));
        // Period 0: the task resubmits itself after each run until disposed.
        CountDownLatch runs = new CountDownLatch(3);
        Disposable periodic = scheduler.schedulePeriodicallyDirect(runs::countDown, 0, 0, TimeUnit.MILLISECONDS);
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        periodic.dispose();
        Scheduler.Worker worker = scheduler.createWorker();
        worker.dispose();
        // A disposed worker refuses new work and returns the shared EmptyDisposable instead of
        // running the task.
        assertSame(EmptyDisposable.INSTANCE, worker.schedule(() -> { }));
    }

    @Test
    public void shutDownPoolRejectsToThePluginHandler() {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        SingleScheduler scheduler = new SingleScheduler();
        // Once the executor is shut down, the next submission is rejected. The rejection reaches
        // the plugin error handler wrapped, with RejectedExecutionException as its cause, and
        // scheduleDirect returns EmptyDisposable.
        scheduler.executor.get().shutdown();
        assertSame(EmptyDisposable.INSTANCE, scheduler.scheduleDirect(() -> { }));
        assertTrue(errors.get(0).getCause() instanceof RejectedExecutionException);
    }

    @Test
    public void trampolineRunsNestedWorkAfterTheCurrentTaskInTimeOrder() {
        Scheduler.Worker worker = TrampolineScheduler.getInstance().createWorker();
        List<String> order = new ArrayList<>();
        // The outer task runs at once on this thread, and the work it schedules is queued until it
        // returns. Queued work runs in due-time order: the two tasks at -1 second are already due
        // and keep their submission order, the disposed one is skipped, and the worker waits for
        // the 20 ms one.
        worker.schedule(() -> {
            worker.schedule(() -> order.add("late"), 20, TimeUnit.MILLISECONDS);
            worker.schedule(() -> order.add("first"), -1, TimeUnit.SECONDS);
            worker.schedule(() -> order.add("cancelled")).dispose();
            worker.schedule(() -> order.add("second"), -1, TimeUnit.SECONDS);
            order.add("outer");
        });
        assertEquals(List.of("outer", "first", "second", "late"), order);
        worker.dispose();
        // After dispose the worker runs nothing, so the list keeps its 4 entries.
        worker.schedule(() -> order.add("after dispose"));
        assertEquals(4, order.size());
    }

    @Test
    public void poolFactoryReadsPropertiesAndPurgesShutDownExecutors() {
        // The accessor returns the key as the value, so the value read is TRUE. The result is
        // false, which shows that only an exact lower-case true matches.
        assertFalse(SchedulerPoolFactory.getBooleanProperty(true, "TRUE", true, true, key -> key));
        // abc is not a number, so the first default, 7, is returned.
        assertEquals(7, SchedulerPoolFactory.getIntProperty(true, "abc", 7, 1, key -> key));
        ScheduledThreadPoolExecutor exec = (ScheduledThreadPoolExecutor)
                SchedulerPoolFactory.createScheduledExecutor(Thread::new);
        // Each created executor is registered for purging. After it is shut down, one PurgeTask
        // run removes it from the registry.
        assertTrue(SchedulerPoolFactory.purgeRegistry.containsKey(exec));
        exec.shutdown();
        new SchedulerPoolFactory.PurgeTask().run();
        assertFalse(SchedulerPoolFactory.purgeRegistry.containsKey(exec));
    }
}
