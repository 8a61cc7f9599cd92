// Stand-in for the Bukkit server API: server side, the scheduler. Time passes only in tick(): due sync
// tasks run there on the calling (main) thread, due async ones go to a thread pool; async tasks without
// a delay start at once. awaitAsync() waits until no async task runs, which keeps the console output
// deterministic.
package dev.brivitec.standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;
import java.util.logging.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Stand-in async worker");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> queue = new ArrayList<>();
    private long currentTick;
    private int running;

    StandInScheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable body;
        private final boolean sync;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                queue.remove(this);
            }
        }

        void run() {
            try {
                if (!cancelled) body.run();
            } catch (Throwable e) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner + " generated an exception", e);
            }
        }
    }

    /** A period of 0 repeats every tick, a negative one never (as the real scheduler takes them). */
    private Task schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        if (plugin == null || body == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException(plugin.getName() + " is disabled: no tasks");
        Task task = new Task(plugin, body, sync, period == 0 ? 1 : period);
        if (!sync && delay <= 0 && period < 0) {
            submit(task);
            return task;
        }
        synchronized (this) {
            task.next = currentTick + Math.max(1, delay);
            queue.add(task);
        }
        return task;
    }

    private synchronized void submit(Task task) {
        running++;
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                synchronized (this) {
                    running--;
                    notifyAll();
                }
            }
        });
    }

    /** One server tick: runs what is due, then waits for the async tasks. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            queue.stream().filter(t -> t.next <= currentTick).forEach(due::add);
            due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
            for (Task t : due) {
                if (t.period > 0) {
                    t.next = currentTick + t.period;
                } else {
                    queue.remove(t);
                }
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.sync) {
                t.run();
            } else {
                submit(t);
            }
        }
        awaitAsync();
    }

    /** Waits (at most a minute) until no async task is running. */
    synchronized void awaitAsync() {
        long deadline = System.currentTimeMillis() + 60_000;
        try {
            while (running > 0 && System.currentTimeMillis() < deadline) wait(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (running > 0) server.getLogger().warning(running + " async task(s) still running after a minute");
    }

    /** Runs work on a pool thread (as servers do for chat) and waits for it. */
    void runOffMainThread(Runnable work) throws Exception { pool.submit(work).get(); }

    void shutdown() {
        synchronized (this) {
            queue.clear();
        }
        pool.shutdownNow();
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        queue.stream().filter(t -> t.owner == plugin).forEach(t -> t.cancelled = true);
        queue.removeIf(t -> t.owner == plugin);
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, true, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return schedule(p, r, false, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long d) { return schedule(p, r, true, d, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) {
        return schedule(p, r, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) {
        return schedule(p, r, false, delay, period);
    }
}
