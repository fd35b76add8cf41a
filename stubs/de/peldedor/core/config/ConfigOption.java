// Stand-in for the maker's core library (de.peldedor.core.config), which can't be had here:
// one option of a PeldedorConfig, with its default, range and comment.
package de.peldedor.core.config;

import java.util.function.Function;

public final class ConfigOption<T> {
    final String key;
    final String comment;
    final boolean client;
    final T def;
    final Function<String, T> parser;
    final Function<T, T> clamp;
    private T value;

    ConfigOption(String key, String comment, boolean client, T def, Function<String, T> parser, Function<T, T> clamp) {
        this.key = key;
        this.comment = comment;
        this.client = client;
        this.def = def;
        this.parser = parser;
        this.clamp = clamp;
        this.value = def;
    }

    public T get() { return value; }

    /** Reads the file's text for this option; an unreadable value keeps the default. */
    void load(String text) {
        try {
            value = clamp.apply(parser.apply(text.trim()));
        } catch (RuntimeException e) {
            value = def;
        }
    }
}
