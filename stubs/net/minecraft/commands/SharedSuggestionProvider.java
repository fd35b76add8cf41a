// Stand-in for Minecraft 1.20.1's net.minecraft.commands.SharedSuggestionProvider.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    Collection<String> m_5982_();  // getOnlinePlayerNames
    boolean m_6761_(int level);  // hasPermission

    static CompletableFuture<Suggestions> m_82970_(Iterable<String> options, SuggestionsBuilder b) {  // suggest
        String rem = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String o : options) if (m_82954_(rem, o.toLowerCase(Locale.ROOT))) b.suggest(o);
        return b.buildFuture();
    }

    /** matchesSubStr: input matches the start of text or the start of a word after '_' / '.' / '/'. */
    static boolean m_82954_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            int next = -1;
            // This stub also starts words after '.' and '/'; Minecraft's matchesSubStr skips only
            // to the next '_'.
            for (char sep : new char[]{'_', '.', '/'}) { int j = text.indexOf(sep, i); if (j >= 0 && (next < 0 || j < next)) next = j; }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }
}
