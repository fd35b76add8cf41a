/*
 * Builds the lobby command tree: bare "lobby" opens the dashboard and "lobby accept <room>" joins
 * a room, which is what an invite's click text runs. Both branches do nothing while no
 * LobbyManager is running and always report success.
 */
package de.peldedor.command.lobby;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** Lobby command: opens the dashboard, or accepts an invite to a room. */
public final class LobbyCommands {
    private LobbyCommands() {}

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("lobby")
                .requires(s -> s.m_81373_() instanceof ServerPlayer)
                .executes(c -> {
                    if (LobbyManager.get() != null)
                        LobbyManager.get().open(c.getSource().m_81375_());
                    return 1;
                })
                .then(Commands.m_82127_("accept").then(Commands.m_82129_("room",
                        IntegerArgumentType.integer(1)).executes(c -> {
                    if (LobbyManager.get() != null) LobbyManager.get().accept(
                            c.getSource().m_81375_(),
                            IntegerArgumentType.getInteger(c, "room"));
                    return 1;
                })));
    }
}
