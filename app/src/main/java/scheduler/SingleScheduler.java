/*
 * Runs all scheduled work on one single-thread ScheduledExecutorService, which the constructor
 * creates through SchedulerPoolFactory so that it can be registered for periodic purging. Direct
 * scheduling calls and every worker from createWorker submit to that same executor, so their tasks
 * run one at a time on one thread. A delay of zero or less goes through submit and a positive one
 * through schedule. A rejected submission is reported to RxJavaPlugins.onError and answered with
 * EmptyDisposable.INSTANCE instead of a thrown exception.
 */
package scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleScheduler extends Scheduler {

    public static final ScheduledExecutorService SHUTDOWN;
    public static final RxThreadFactory SINGLE_THREAD_FACTORY;
    public final AtomicReference<ScheduledExecutorService> executor;
    public final ThreadFactory threadFactory;

    public SingleScheduler() {
        this(SINGLE_THREAD_FACTORY);
    }

    public SingleScheduler(ThreadFactory threadFactory) {
        executor = new AtomicReference<ScheduledExecutorService>();
        this.threadFactory = threadFactory;
        // SchedulerPoolFactory builds a one-thread scheduled pool with the given factory and adds
        // it to the purge registry when PURGE_ENABLED is true.
        executor.lazySet(createExecutor(threadFactory));
    }

    @Override
    public Disposable schedulePeriodicallyDirect(Runnable runnable, long delay, long period, TimeUnit unit) {

        runnable = RxJavaPlugins.onSchedule(runnable);
        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, so
        // such calls take the InstantPeriodicTask path instead; that task is given the pool and
        // receives its first Future through setFirst.
        if(period <= 0L) {
            ScheduledExecutorService pool = executor.get();
            InstantPeriodicTask task = new InstantPeriodicTask(runnable, pool);

            //建立延時排程任務
            try {
                //delay<=0L就立即執行
                Future<?> future = delay <= 0L ? pool.submit(task)
                        : pool.schedule(task, delay, unit);
                task.setFirst(future);
                return task;
            }catch(RejectedExecutionException ex){
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        //建立循環的排程任務
        ScheduledDirectPeriodicTask task = new ScheduledDirectPeriodicTask(runnable);
        try {
            // With a single pool thread, fixed-rate runs never overlap: a run that takes longer
            // than the period delays the next one rather than running beside it. The stored Future
            // is what disposing the task cancels.
            Future<?> future = executor.get().scheduleAtFixedRate(task, delay, period, unit);
            task.setFuture(future);
            return task;
        }catch(RejectedExecutionException ex){
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {

        ScheduledDirectTask task = new ScheduledDirectTask(RxJavaPlugins.onSchedule(run));
        try {
            Future<?> f;
            //若延遲時間小於0或0，則立即執行
            if(delay <= 0L) {
                f = executor.get().submit(task);
            }else{
                //使用schedule方式執行需要delay一段時間後再執行的任務
                f = executor.get().schedule(task, delay, unit);
            }
            task.setFuture(f);
            return task;
        }catch(RejectedExecutionException ex){
            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }
    }

    static {
        SHUTDOWN = Executors.newScheduledThreadPool(0);
        SHUTDOWN.shutdown();
        // Clamps the rx2.single-priority property into the thread priority range;
        // Integer.getInteger gives 5 when the property is absent or not a number, so 20 becomes 10
        // and -3 becomes 1.
        int priority = Math.max(Thread.MIN_PRIORITY,
                Math.min(Thread.MAX_PRIORITY,
                        Integer.getInteger("rx2.single-priority", 5)));
        SINGLE_THREAD_FACTORY = new RxThreadFactory("RxSingleScheduler", priority, true);
    }


    public static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return SchedulerPoolFactory.createScheduledExecutor(threadFactory);
    }

    @Override
    public Worker createWorker() {
        // Every worker shares the current executor, so work from many workers is serialized on one
        // thread, and disposing a worker cancels only its own tasks without shutting the pool.
        return new SingleWorker(executor.get());
    }


    public static final class SingleWorker extends Worker {
        public final ScheduledExecutorService executor;

        public final CompositeDisposable tasks;

        public volatile boolean disposed;

        public SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new CompositeDisposable();
        }

        @Override
        public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {
            //被呼叫disposed(),直接返回空
            if(disposed){
                return EmptyDisposable.INSTANCE;
            }
            action = RxJavaPlugins.onSchedule(action);
            //將會排入tasks執行
            ScheduledRunnable scheduled = new ScheduledRunnable(action, tasks);
            //一旦加入,則隨著disposed()釋放
            tasks.add(scheduled);
            try {
                //若延遲時間小於0或0，則立即執行
                Future<?> future = delayTime <= 0 ? executor.submit((Callable<Object>)scheduled) :
                        executor.schedule((Callable<Object>)scheduled, delayTime, unit);
                scheduled.setFuture(future);
                return scheduled;
            }catch(RejectedExecutionException ex){
                // A rejection means the pool takes no more work, so the worker disposes itself,
                // cancelling its pending tasks and making later schedule calls return
                // EmptyDisposable at once.
                dispose();
                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        @Override
        public void dispose() {
            // The flag makes every dispose call after the first do nothing.
            if(!disposed){
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
