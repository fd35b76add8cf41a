// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.EntityArgument (players by name, @s, @a, @p, @r).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.toomany"));        // ERROR_NOT_SINGLE_PLAYER
    public static final SimpleCommandExceptionType f_91440_ = new SimpleCommandExceptionType(Component.m_237115_("argument.player.entities"));       // ERROR_ONLY_PLAYERS_ALLOWED
    public static final SimpleCommandExceptionType f_91437_ = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.notfound.player")); // NO_PLAYERS_FOUND
    public static final DynamicCommandExceptionType UNKNOWN_SELECTOR = new DynamicCommandExceptionType(s -> Component.m_237110_("argument.entity.selector.unknown", s));
    public static final SimpleCommandExceptionType BAD_NAME = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.invalid"));

    private final boolean single;
    private final boolean playersOnly;

    protected EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }  // players

    /** getPlayers: at least one, else "No player was found". */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> l = ctx.getArgument(name, EntitySelector.class).m_121166_(ctx.getSource());
        if (l.isEmpty()) throw f_91437_.create();
        return l;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw BuiltIn.MISSING.createWithContext(reader);
            char k = reader.read();
            if (k == 'e') { reader.setCursor(start); throw f_91440_.createWithContext(reader); }
            if (k != 's' && k != 'a' && k != 'p' && k != 'r') { reader.setCursor(start); throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + k); }
            if (reader.canRead() && reader.peek() == '[') { reader.setCursor(start); throw UNKNOWN_SELECTOR.createWithContext(reader, "@" + k + "[...] (selector options are not supported)"); }
            if (single && k == 'a') { reader.setCursor(start); throw f_91439_.createWithContext(reader); }
            return new EntitySelector(null, k);
        }
        int i = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(i, reader.getCursor());
        // The name runs to the next space instead of going through Minecraft's string reading, and
        // no UUID is tried before the name check.
        if (name.isEmpty() || name.length() > 16) { reader.setCursor(start); throw BAD_NAME.createWithContext(reader); }
        return new EntitySelector(name, '\0');
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder b) {
        List<String> options = new ArrayList<>();
        if (ctx.getSource() instanceof SharedSuggestionProvider p) {
            options.addAll(p.m_5982_());
            // Minecraft's parser lists all five selectors, @e included, whatever single and
            // playersOnly are; this list leaves out @e, and also @a when single is set.
            if (p.m_6761_(2)) options.addAll(single ? List.of("@p", "@r", "@s") : List.of("@a", "@p", "@r", "@s"));
        }
        return SharedSuggestionProvider.m_82970_(options, b);
    }

    static final class BuiltIn {
        static final SimpleCommandExceptionType MISSING = new SimpleCommandExceptionType(Component.m_237115_("argument.entity.selector.missing"));
    }
}
