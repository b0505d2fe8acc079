/*
 * Runs a Runnable back to back on an ExecutorService. The first submission's future goes to
 * setFirst. Each call runs the Runnable and submits this task again through setRest, and dispose
 * puts CANCELLED in both slots. Once a slot holds CANCELLED, any future put there later is
 * cancelled at once. So a run that finishes after dispose queues one more submission, which is
 * cancelled straight away, and the chain stops.
 */
package scheduler;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A periodic task with no pause between runs: after each run it submits itself to the executor
 * again. RxJava's class of this name is package-private, so SingleScheduler uses this one.
 */
public final class InstantPeriodicTask implements Callable<Void>, Disposable {

    /** Put in place of a future once the task is disposed. */
    public static final FutureTask<Void> CANCELLED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);

    public final Runnable task;
    public final ExecutorService executor;
    /** The future of the first run. */
    public final AtomicReference<Future<?>> first = new AtomicReference<Future<?>>();
    /** The future of the latest resubmitted run. */
    public final AtomicReference<Future<?>> rest = new AtomicReference<Future<?>>();

    /**
     * Set to the thread inside call and null outside it. Futures are cancelled with interrupt only
     * when dispose comes from another thread, so a task that disposes itself is not interrupted.
     */
    public Thread runner;

    public InstantPeriodicTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public Void call() throws Exception {
        runner = Thread.currentThread();
        try {
            task.run();
            setRest(executor.submit(this));
            runner = null;
        } catch (Throwable ex) {
            // A failing run ends the repetition; the error goes to the plugin handler.
            runner = null;
            RxJavaPlugins.onError(ex);
        }
        return null;
    }

    @Override
    public void dispose() {
        // A run in progress on another thread is interrupted.
        Future<?> current = first.getAndSet(CANCELLED);
        if (current != null && current != CANCELLED) {
            current.cancel(runner != Thread.currentThread());
        }
        current = rest.getAndSet(CANCELLED);
        if (current != null && current != CANCELLED) {
            current.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        // dispose marks first before rest, so first alone shows the state.
        return first.get() == CANCELLED;
    }

    /** Keeps the first run's future; after dispose the future is cancelled at once instead. */
    public void setFirst(Future<?> f) {
        set(first, f);
    }

    void setRest(Future<?> f) {
        set(rest, f);
    }

    private void set(AtomicReference<Future<?>> ref, Future<?> f) {
        // Retries the compare-and-set until no other thread has swapped the slot in between. If
        // the slot holds CANCELLED, f is cancelled instead of stored.
        for (;;) {
            Future<?> current = ref.get();
            if (current == CANCELLED) {
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (ref.compareAndSet(current, f)) {
                return;
            }
        }
    }
}
