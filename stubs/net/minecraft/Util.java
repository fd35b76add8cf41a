// Stand-in for Minecraft 1.20.1's net.minecraft.Util (background executor on real threads, clocks).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    /**
     * The work runs on a fixed pool of plain daemon threads, unlike the game's ForkJoinPool.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), named("Worker-Main-"));

    private static ThreadFactory named(String prefix) {
        return r -> {
            Thread t = new Thread(r, prefix + WORKER_COUNT.getAndIncrement());
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((th, e) -> { System.err.println("Caught exception in thread " + th.getName()); e.printStackTrace(); });
            return t;
        };
    }

    public static ExecutorService m_183991_() { return BACKGROUND; }  // backgroundExecutor

}
