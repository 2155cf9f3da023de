package cube.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A worker pool for background work and a scheduler for delayed tasks. A due task runs on the
 * worker pool, so a long task never holds up the scheduler.
 */
public class ThreadUtil {

    /**
     * Both pools use this factory, so every thread is named "cube-worker" and, being a daemon,
     * never keeps the process alive on its own.
     */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cube-worker");
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ExecutorService worker = Executors.newCachedThreadPool(DAEMON);
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(DAEMON);

    // Pending scheduled tasks, keyed by the task given to schedule.
    private static final Map<Runnable, ScheduledFuture<?>> schedules = new HashMap<>();

    public static void request(Runnable task) {
        worker.execute(task);
    }

    /**
     * Runs task once after delayMillis, unless cancelSchedule or releaseSchedules comes first.
     */
    public static void schedule(final Runnable task, long delayMillis) {
        // The lock is held across schedule and put. A task due at once then waits in run until its
        // future is stored, and removes the entry instead of leaving a stale one behind.
        synchronized (schedules) {
            ScheduledFuture<?> future = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (schedules) {
                        schedules.remove(task);
                    }
                    // Handed to the worker pool so the single scheduler thread is free for the
                    // next due task.
                    worker.execute(task);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
            // Scheduling the same task again replaces its entry, so only the latest future can be
            // reached from this map.
            schedules.put(task, future);
        }
    }

    public static void cancelSchedule(Runnable task) {
        synchronized (schedules) {
            ScheduledFuture<?> future = schedules.remove(task);
            if (future != null) {
                // With false, a task already handed to the worker is not interrupted.
                future.cancel(false);
            }
        }
    }

    /**
     * Cancels every pending scheduled task; the scheduler stays usable.
     */
    public static void releaseSchedules() {
        synchronized (schedules) {
            for (ScheduledFuture<?> future : schedules.values()) {
                future.cancel(false);
            }
            schedules.clear();
        }
    }
}
