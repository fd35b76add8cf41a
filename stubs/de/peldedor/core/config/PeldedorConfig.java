// Stand-in for the maker's core library (de.peldedor.core.config), which can't be had here:
// collects options and reads a plain "key = value" file per side from the run folder's config/
// (system property peldedor.configDir), writing the defaults there when the file is missing.
package de.peldedor.core.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PeldedorConfig {
    private final String name;
    private final List<ConfigOption<?>> options = new ArrayList<>();

    private PeldedorConfig(String name) { this.name = name; }

    public static PeldedorConfig create(String name) { return new PeldedorConfig(name); }

    public ConfigOption<Integer> serverInt(String key, int def, int min, int max, String comment) {
        return add(key, comment, false, def, Integer::parseInt, v -> Math.max(min, Math.min(max, v)));
    }

    public ConfigOption<Boolean> serverBool(String key, boolean def, String comment) {
        return add(key, comment, false, def, PeldedorConfig::bool, Function.identity());
    }

    public <E extends Enum<E>> ConfigOption<E> serverEnum(String key, E def, String comment) {
        return add(key, comment, false, def, s -> Enum.valueOf(def.getDeclaringClass(), s), Function.identity());
    }

    public ConfigOption<List<String>> serverStringList(String key, List<String> def, String comment) {
        return add(key, comment, false, def, s -> s.isEmpty() ? List.of()
                : Arrays.stream(s.split(",")).map(String::trim).toList(), Function.identity());
    }

    public ConfigOption<Integer> clientInt(String key, int def, int min, int max, String comment, boolean restart) {
        return add(key, comment, true, def, Integer::parseInt, v -> Math.max(min, Math.min(max, v)));
    }

    public ConfigOption<Boolean> clientBool(String key, boolean def, String comment, boolean restart) {
        return add(key, comment, true, def, PeldedorConfig::bool, Function.identity());
    }

    public <E extends Enum<E>> ConfigOption<E> clientEnum(String key, E def, String comment, boolean restart) {
        return add(key, comment, true, def, s -> Enum.valueOf(def.getDeclaringClass(), s), Function.identity());
    }

    /** Loads both side files, writing the defaults where a file is missing. */
    public void register() {
        load(false);
        load(true);
    }

    private void load(boolean client) {
        Path file = Path.of(System.getProperty("peldedor.configDir", "config"),
                name + (client ? "-client" : "-server") + ".cfg");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                Files.writeString(file, options.stream().filter(o -> o.client == client)
                        .map(o -> "# " + o.comment + "\n" + o.key + " = " + text(o.def) + "\n")
                        .collect(Collectors.joining("\n")));
                return;
            }
            Map<String, String> values = new HashMap<>();
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                if (line.isBlank() || line.trim().startsWith("#") || eq < 0) continue;
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
            for (ConfigOption<?> o : options)
                if (o.client == client && values.containsKey(o.key)) o.load(values.get(o.key));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String text(Object value) {
        return value instanceof List<?> list ? list.stream().map(String::valueOf).collect(Collectors.joining(", "))
                : String.valueOf(value);
    }

    private static boolean bool(String s) {
        if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) throw new IllegalArgumentException(s);
        return Boolean.parseBoolean(s);
    }

    private <T> ConfigOption<T> add(String key, String comment, boolean client, T def,
                                    Function<String, T> parser, Function<T, T> clamp) {
        ConfigOption<T> o = new ConfigOption<>(key, comment, client, def, parser, clamp);
        options.add(o);
        return o;
    }
}
