// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.contents.TranslatableContents (%s / %1$s / %%).
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    public static final Object[] f_237494_ = new Object[0];  // NO_ARGS
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    private static String argString(Object o) {
        if (o instanceof Component c) return c.getString();
        return String.valueOf(o);
    }

    @Override
    public String text() {
        String fmt = Language.m_128107_().m_118919_(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < fmt.length(); i++) {
            char c = fmt.charAt(i);
            if (c != '%' || i + 1 >= fmt.length()) { out.append(c); continue; }
            char d = fmt.charAt(i + 1);
            if (d == '%') { out.append('%'); i++; continue; }
            // A missing argument becomes empty text here. Vanilla instead treats the whole format
            // as invalid and shows the raw format string.
            if (d == 's') { out.append(next < args.length ? argString(args[next]) : ""); next++; i++; continue; }
            int j = i + 1;
            while (j < fmt.length() && Character.isDigit(fmt.charAt(j))) j++;
            if (j > i + 1 && j + 2 < fmt.length() + 1 && fmt.startsWith("$s", j)) {
                int idx = Integer.parseInt(fmt.substring(i + 1, j)) - 1;
                out.append(idx >= 0 && idx < args.length ? argString(args[idx]) : "");
                i = j + 1;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
