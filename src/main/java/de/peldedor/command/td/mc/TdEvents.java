/*
 * Hooks the game into the Forge event bus. Server start and stop create and tear down the single
 * TdManager, each server tick drives it, and logins go to it so a player can rejoin or get their
 * things back. Interaction, block breaking, item tossing and attack events are cancelled for any
 * player that inGame reports as being in a session. Every handler checks TdManager.get() for null,
 * directly or through inGame, because the manager exists only between ServerStartedEvent and
 * ServerStoppingEvent.
 */
package de.peldedor.command.td.mc;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/** Game lifecycle: per-tick drive, login safety and protection of players
 *  and the world inside running games. */
public final class TdEvents {
    private TdEvents() {
    }

    /**
     * True only for a ServerPlayer, while a manager is running and a session still counts the
     * player; players recorded as having left no longer match.
     */
    static boolean inGame(Player p) {
        return p instanceof ServerPlayer sp
                && TdManager.get() != null && TdManager.get().sessionOf(sp.m_20148_()) != null;
    }

    public static void register() {
        var bus = MinecraftForge.EVENT_BUS;
        bus.addListener((ServerStartedEvent e) -> TdManager.start(e.getServer()));
        // HIGH priority runs this before normal-priority stopping listeners on the same bus.
        bus.addListener(EventPriority.HIGH, false, ServerStoppingEvent.class, e -> TdManager.stop());

        bus.addListener((TickEvent.ServerTickEvent e) -> {
            // The tick event fires in both the START and END phases, so filtering on END drives
            // each game exactly once per server tick.
            if (e.phase == TickEvent.Phase.END && TdManager.get() != null) {
                TdManager.get().tick();
            }
        });

        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p && TdManager.get() != null) {
                TdManager.get().login(p);
            }
        });

        // Inside a game players don't touch the world directly.
        bus.addListener((PlayerInteractEvent.LeftClickBlock e) -> {
            if (inGame(e.getEntity())) {
                e.setCanceled(true);
            }
        });
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (inGame(e.getEntity())) {
                // Both results are denied and the event is also cancelled, so neither the clicked
                // block nor the held item reacts.
                e.setUseBlock(Event.Result.DENY);
                e.setUseItem(Event.Result.DENY);
                e.setCanceled(true);
            }
        });
        bus.addListener((PlayerInteractEvent.RightClickItem e) -> {
            if (inGame(e.getEntity())) {
                e.setCanceled(true);
            }
        });
        bus.addListener((PlayerInteractEvent.EntityInteract e) -> {
            if (inGame(e.getEntity())) {
                e.setCanceled(true);
            }
        });
        bus.addListener((BlockEvent.BreakEvent e) -> {
            if (inGame(e.getPlayer())) {
                e.setCanceled(true);
            }
        });
        // Tossed items go straight back into the inventory
        bus.addListener((ItemTossEvent e) -> {
            if (inGame(e.getPlayer())) {
                e.getPlayer().m_150109_().m_36054_(e.getEntity().m_32055_());
                // Cancelling after the stack is handed back keeps the tossed item out of the
                // world, so it is not duplicated.
                e.setCanceled(true);
            }
        });
        // Players inside a game take no damage
        bus.addListener((LivingAttackEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p && inGame(p)) {
                e.setCanceled(true);
            }
        });
    }
}
