// Stand-in for Minecraft 1.20.1's net.minecraft.commands.Commands: owns the dispatcher, runs command lines, completes them.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

public class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * No commands are registered here, unlike Minecraft's constructor, which fills the dispatcher
     * with the vanilla command set.
     */
    public Commands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }  // literal
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); } // argument

    /** sendCommands: tells a client its command tree; nothing to send in the stand-in. */
    public void m_82095_(net.minecraft.server.level.ServerPlayer player) {}

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }  // getDispatcher

    /** performPrefixedCommand: runs "/cmd ..." (the slash is optional) as source; failures reach the source as Minecraft shows them. */
    public int m_230957_(CommandSourceStack source, String command) {
        String c = command.startsWith("/") ? command.substring(1) : command;
        return m_242611_(dispatcher.parse(c, source), c);
    }

    /** performCommand. */
    public int m_242611_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            // Minecraft's version also opens a profiler section around the execution; this one
            // does not.
            return dispatcher.execute(parse);
        } catch (CommandRuntimeException e) {
            source.m_81352_(e.m_79226_());
            return 0;
        } catch (CommandSyntaxException e) {
            source.m_81352_(ComponentUtils.m_130729_(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int i = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent m = Component.m_237119_().m_130940_(ChatFormatting.GRAY)
                        .m_130938_(s -> s.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + command)));
                if (i > 10) m.m_130946_("...");
                m.m_130946_(e.getInput().substring(Math.max(0, i - 10), i));
                if (i < e.getInput().length())
                    m.m_7220_(Component.m_237113_(e.getInput().substring(i)).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                m.m_7220_(Component.m_237115_("command.context.here").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.m_81352_(m);
            }
            return 0;
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            source.m_81352_(Component.m_237115_("command.failed")
                    .m_130938_(s -> s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(msg)))));
            System.err.println("Command exception: /" + command);
            e.printStackTrace();
            return 0;
        }
    }

    /** Stand-in hook: tab completions of a partial command line (slash optional) for source, as Minecraft's chat box would list them. */
    public Suggestions suggestions(CommandSourceStack source, String partial) {
        String c = partial.startsWith("/") ? partial.substring(1) : partial;
        StringReader reader = new StringReader(c);
        ParseResults<CommandSourceStack> parse = dispatcher.parse(reader, source);
        return dispatcher.getCompletionSuggestions(parse).join();
    }

    /** Stand-in hook: just the suggested words. */
    public List<String> completions(CommandSourceStack source, String partial) {
        List<String> out = new ArrayList<>();
        for (Suggestion s : suggestions(source, partial).getList()) out.add(s.getText());
        return out;
    }
}
