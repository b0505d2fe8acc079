/*
 * Runs scheduled work on the thread that calls schedule instead of on a pool; direct calls run the
 * task at once, sleeping first for any delay. Each worker keeps a priority queue ordered by due
 * time and then by arrival number, and a wip counter decides which call drains it. The first
 * caller runs queued tasks in a loop, while calls made from inside a running task only enqueue and
 * return. Delayed tasks are wrapped in SleepingRunnable, which blocks the draining thread until
 * their due time.
 */
package scheduler;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Scheduler that queues work on the current thread.
 * 在當前執行緒中使用「先進先出」排入隊列中進行執行
 */
public final class TrampolineScheduler extends Scheduler {

    public static final TrampolineScheduler INSTANCE = new TrampolineScheduler();

    public static TrampolineScheduler getInstance() {
        return INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run) {
        //因為直接就執行,所以返回空
        RxJavaPlugins.onSchedule(run).run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // The caller's thread is blocked for the whole delay; on interrupt the flag is restored,
        // the error goes to RxJavaPlugins.onError and run is never called.
        try {
            //當前執行緒中暫停delay - unit
            unit.sleep(delay);
            //執行
            RxJavaPlugins.onSchedule(run).run();
        }catch(InterruptedException ex){
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(ex);
        }
        //因為直接就執行,所以返回空
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new TrampolineWorker();
    }

    public static final class TrampolineWorker extends Worker {
        /**
         * 任務佇列
         */
        public final PriorityBlockingQueue<TimedRunnable> queue;
        /**
         * Counts enqueue calls not yet handled by the drain loop; zero means no call is draining
         * this worker.
         */
        public final AtomicInteger wip;
        //加入順序計數
        public final AtomicInteger counter;

        public volatile boolean disposed;

        public TrampolineWorker() {
            queue = new PriorityBlockingQueue<TimedRunnable>();
            wip = new AtomicInteger();
            counter = new AtomicInteger();
        }

        @Override
        public Disposable schedule(Runnable r) {
            //在當前執行緒中使用「先進先出」排入隊列中進行執行
            return enqueue(r, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable schedule(Runnable run,
                            long delay,
                            TimeUnit unit) {
            //加上延遲時間
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);
            //如果會在execTime時間後執行
            //則由SleepingRunnable先休眠至execTime
            return enqueue(new SleepingRunnable(run, this, execTime), execTime);
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        public Disposable enqueue(Runnable run, long execTime) {
            //disposed,直接返回空
            if(disposed){
                return EmptyDisposable.INSTANCE;
            }
            //保存計數，保持現有順序
            final TimedRunnable timedRunnable = new TimedRunnable(run, execTime,
                    counter.incrementAndGet());
            queue.add(timedRunnable);
            //執行任務
            if(wip.getAndIncrement() == 0){
                int missed = 1;
                while(!disposed){
                    final TimedRunnable polled = queue.poll();
                    if(polled == null){
                        // Subtracting the handled count covers enqueues that arrived meanwhile:
                        // with wip at 2 after one nested add, the first empty poll leaves 1 and
                        // loops again, and the next empty poll brings it to 0 and returns.
                        missed = wip.addAndGet(-missed);
                        if(missed == 0){
                            return EmptyDisposable.INSTANCE;
                        }
                        continue;
                    }
                    if(!polled.disposed){
                        polled.runnable.run();
                    }
                }
                // After dispose, tasks still queued are dropped without running.
                queue.clear();
                return EmptyDisposable.INSTANCE;
            }
            //已加入隊列，執行會延遲進行
            return Disposables.fromRunnable(new AppendToQueueTask(timedRunnable));
        }

        public final class AppendToQueueTask implements Runnable {
            public final TimedRunnable timedRunnable;


            public AppendToQueueTask(TimedRunnable timedRunnable) {
                this.timedRunnable = timedRunnable;
            }

            @Override
            public void run() {
                timedRunnable.disposed = true;
                queue.remove(timedRunnable);
            }
        }
    }

    /**
     * 依執行時間與加入順序排序的任務
     */
    public static final class TimedRunnable implements Comparable<TimedRunnable> {

        public final Runnable runnable;

        public final long execTime;

        public final int count;

        public volatile boolean disposed;

        public TimedRunnable(Runnable runnable,
                      Long execTime,
                      int count) {
            this.runnable = runnable;
            this.execTime = execTime;
            this.count = count;
        }

        //當執行時間一樣，則進入時間早先執行
        @Override
        public int compareTo(TimedRunnable obj) {
            // ObjectHelper.compare returns -1, 0 or 1 from plain comparisons, so far-apart times
            // cannot overflow as a subtraction would.
            int result = ObjectHelper.compare(execTime, obj.execTime);
            if(result == 0){
                result = ObjectHelper.compare(count, obj.count);
            }
            return result;
        }
    }

    public static final class SleepingRunnable implements Runnable {
        public final Runnable delegate;
        public final TrampolineWorker worker;
        public final long execTime;

        public SleepingRunnable(Runnable delegate, TrampolineWorker worker, long execTime) {
            this.delegate = delegate;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // Disposal is checked both before and after the sleep, so disposing the worker while
            // this task sleeps still stops the delegate; an interrupted sleep restores the flag
            // and skips it.
            if(!worker.disposed){
                long now = worker.now(TimeUnit.MILLISECONDS);
                if(execTime > now){
                    try {
                        Thread.sleep(execTime - now);
                    }catch(InterruptedException e){
                        Thread.currentThread().interrupt();
                        RxJavaPlugins.onError(e);
                        return;
                    }
                }
                if(!worker.disposed){
                    delegate.run();
                }
            }
        }
    }
}
