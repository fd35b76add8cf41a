package launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The one launcher that the tests of this JVM share (the mod can be loaded once), on a fresh run folder. */
public final class TestGame {
    private static Launcher launcher;

    private TestGame() {}

    public static synchronized Launcher get() {
        if (launcher == null) {
            Path run = Path.of("target", "test-run");
            try (Stream<Path> old = Files.exists(run) ? Files.walk(run) : Stream.empty()) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            launcher = new Launcher(run, false);
        }
        return launcher;
    }

    /** Runs the lines, then ticks until a line printed after them matches (at most maxTicks); returns that line. */
    public static String until(Predicate<String> wanted, int maxTicks, String... lines) {
        Launcher l = get();
        int from = Out.LOG.size();
        for (String line : lines) l.run(line);
        for (int t = 0; ; t++) {
            synchronized (Out.LOG) {
                for (String s : Out.LOG.subList(from, Out.LOG.size())) if (wanted.test(s)) return s;
            }
            if (t >= maxTicks) throw new AssertionError("not seen in " + maxTicks + " ticks; printed: "
                    + Out.LOG.subList(from, Out.LOG.size()));
            l.tick(1);
            if (t % 20 == 0) sleep();
        }
    }

    /** Clicks the open screen's widget whose message is the text. */
    public static void click(String message) {
        var widgets = get().mc.widgets();
        for (int i = 0; i < widgets.size(); i++)
            if (widgets.get(i).m_6035_().getString().equals(message)) {
                get().run("click " + i);
                return;
            }
        throw new AssertionError("no widget " + message + " in " + screen());
    }

    /** The open screen as the launcher's word screen prints it. */
    public static String screen() { return String.join("\n", get().mc.describeScreen(false)); }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
