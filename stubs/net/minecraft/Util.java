// Stand-in for Minecraft 1.20.1's net.minecraft.Util (background executor on real threads, clocks).
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 7)), named("Worker-Main-"));
    private static final ExecutorService IO = Executors.newCachedThreadPool(named("IO-Worker-"));

    private static ThreadFactory named(String prefix) {
        return r -> {
            Thread t = new Thread(r, prefix + WORKER_COUNT.getAndIncrement());
            t.setDaemon(true);
            t.setUncaughtExceptionHandler((th, e) -> { System.err.println("Caught exception in thread " + th.getName()); e.printStackTrace(); });
            return t;
        };
    }

    public static ExecutorService m_183991_() { return BACKGROUND; }  // backgroundExecutor
    public static ExecutorService m_183992_() { return IO; }          // ioPool
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }  // getMillis
    public static long m_137569_() { return System.nanoTime(); }              // getNanos
    public static long m_137574_() { return System.currentTimeMillis(); }      // getEpochMillis
    public static <T> T m_137469_(T t, java.util.function.Consumer<? super T> c) { c.accept(t); return t; }  // make

    /** Stand-in: stop the worker pools (the launcher calls this at quit). */
    public static void m_137580_() { BACKGROUND.shutdownNow(); IO.shutdownNow(); }  // shutdownExecutors
}
