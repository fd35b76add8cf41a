/*
 * Lets a player repair a bridge by using the engineer tool on it inside the arena. A use first
 * finds the parcel from two coordinates of the clicked position, then the bridge there, and asks
 * BridgeRegistry to start a repair paid by a ResourcePayer. The player always gets a status
 * message that says whether the repair started, is already running, or the bridge needs none.
 * holds() is a separate static check other code can call.
 */
package de.peldedor.command.item;

import de.peldedor.command.Config;
import de.peldedor.command.ModRegistry;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.play.BridgeRecord;
import de.peldedor.command.play.BridgeRegistry;
import de.peldedor.command.play.ResourcePayer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Bridge repair item: used on a bridge inside the arena, it starts a repair
 * of that bridge.
 */
public class EngineerToolItem extends Item {
    public EngineerToolItem(Properties p) { super(p); }

    /**
     * True if either of the two stacks read from the player is the registered engineer tool.
     */
    public static boolean holds(Player player) {
        return player.m_21205_().m_150930_(ModRegistry.ENGINEER_TOOL.get())
                || player.m_21206_().m_150930_(ModRegistry.ENGINEER_TOOL.get());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // PASS leaves the use to other handling when the user is not a ServerPlayer or the level
        // is not the arena.
        if (!(ctx.m_43723_() instanceof ServerPlayer p) || !ArenaManager.inArena(ctx.m_43725_()))
            return InteractionResult.PASS;
        int parcel = Parcels.at(ctx.m_8083_().m_123341_(), ctx.m_8083_().m_123343_());
        BridgeRecord b = BridgeRegistry.at(parcel, ctx.m_8083_(), 4);
        if (b == null) {
            p.m_5661_(Component.m_237115_("message.rkdcommand.no_bridge"), true);
            // FAIL is returned only when no bridge is found near the position.
            return InteractionResult.FAIL;
        }
        // Nothing is charged when the player passes the m_7500_ check and REPAIR_FREE_CREATIVE is
        // set; otherwise the cost is taken from the player's items.
        ResourcePayer payer = p.m_7500_() && Config.REPAIR_FREE_CREATIVE.get()
                ? ResourcePayer.FREE : ResourcePayer.items(p);
        boolean started = BridgeRegistry.repair(parcel, b.id, p, payer);
        if (started) {
            p.m_5661_(Component.m_237110_(
                    "message.rkdcommand.repair_started", b.id), true);
            // The tool stack is charged one unit only when a repair really started, so refused
            // uses cost nothing.
            ctx.m_43722_().m_41622_(1, p, pl -> pl.m_21190_(ctx.m_43724_()));
        } else {
            // A refusal is explained by asking the registry again: a repair already in progress,
            // or else the bridge counts as intact.
            p.m_5661_(Component.m_237110_(
                    BridgeRegistry.repairing(parcel, b.id)
                            ? "message.rkdcommand.repair_running"
                            : "message.rkdcommand.bridge_intact", b.id), true);
        }
        // SUCCESS is returned whether or not the repair started, because the message above already
        // tells the player the outcome.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
                                List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.rkdcommand.engineer_tool.hint")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("item.rkdcommand.engineer_tool.hint2")
                .m_130940_(ChatFormatting.GRAY));
    }
}
