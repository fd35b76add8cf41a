// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence (a line of styled chars).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {

    boolean m_13731_(FormattedCharSink sink);       // accept

    static FormattedCharSequence m_13714_(String text, Style style) {  // forward
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** Stand-in helper: the plain text of a sequence. */
    static String plain(FormattedCharSequence s) {
        StringBuilder b = new StringBuilder();
        s.m_13731_((i, st, cp) -> { b.appendCodePoint(cp); return true; });
        return b.toString();
    }
}
