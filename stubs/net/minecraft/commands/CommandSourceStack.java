// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack (who runs a command, where, with which rights).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_237115_("permissions.requires.player"));  // ERROR_NOT_PLAYER

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    /** Minecraft's constructor (rotation is not kept). */
    public CommandSourceStack(CommandSource source, Vec3 worldPosition, net.minecraft.world.phys.Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        // Minecraft's Entity passes itself as the source; a NULL source with an entity that is a CommandSource means the same.
        this.source = source == CommandSource.f_80164_ && entity instanceof CommandSource cs ? cs : source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }  // hasPermission
    public Vec3 m_81371_() { return worldPosition; }      // getPosition
    public ServerLevel m_81372_() { return level; }       // getLevel
    public MinecraftServer m_81377_() { return server; }  // getServer
    public Entity m_81373_() { return entity; }           // getEntity

    public ServerPlayer m_81375_() throws CommandSyntaxException {  // getPlayerOrException
        if (entity instanceof ServerPlayer p) return p;
        throw f_81286_.create();
    }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }  // getPlayer

    /** sendSuccess: to the source; if broadcast, also "[Name: message]" (gray, italic) to the other players with level 2. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        boolean toSource = source.m_6999_() && !silent;
        boolean toAdmins = broadcast && source.m_6102_() && !silent;
        if (!toSource && !toAdmins) return;
        Component c = message.get();
        if (toSource) source.m_213846_(c);
        if (toAdmins) broadcastToAdmins(c);
    }

    private void broadcastToAdmins(Component c) {
        // With no server or player list nothing is sent, where Minecraft would fail on the null.
        if (server == null || server.m_6846_() == null) return;
        Component m = Component.m_237110_("chat.type.admin", displayName, c).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        // Unlike Minecraft, no sendCommandFeedback or logAdminCommands game rule is checked,
        // recipients are chosen by permission level 2 rather than by the operator list, and the
        // server console gets no copy.
        for (ServerPlayer p : server.m_6846_().m_11314_())
            if (p != entity && p.m_20310_(2)) p.m_213846_(m);
    }

    /** sendFailure: red, to the source. */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    // SharedSuggestionProvider
    @Override public Collection<String> m_5982_() {  // getOnlinePlayerNames
        // With no server or player list this gives an empty list, where Minecraft would fail on
        // the null.
        if (server == null || server.m_6846_() == null) return List.of();
        return server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
    }
}
