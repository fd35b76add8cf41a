/*
 * Registers Forge listeners that feed server lifecycle, tick, login, dimension change, death,
 * damage, block, click, explosion and projectile events into the battle from
 * BattleManager.current(), plus two CaptureRegistry callbacks. Player-driven handlers first
 * resolve the battle through active(), so they act only for entered members inside the arena
 * level; world-driven ones check the phase and arena themselves. Most handlers cancel the vanilla
 * event and call a Battle method instead. register adds to the global bus, so calling it more than
 * once would run every handler that many times.
 */
package de.peldedor.command.battle;

import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.play.CaptureRegistry;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Forge glue: forwards game events to the active battle. */
public final class BattleEvents {
    private BattleEvents() {}

    /** The running battle, if a member is in the arena. */
    static Battle active(Entity e) {
        // Yields null for non-players, for players with no member entry, for members not yet
        // entered, and for members outside the arena level.
        Battle b = BattleManager.current();
        if (b == null || !(e instanceof ServerPlayer sp)) return null;
        var m = b.members.get(sp.m_20148_());
        return m != null && m.entered && ArenaManager.inArena(sp.m_9236_()) ? b : null;
    }

    static void register() {
        IEventBus bus = MinecraftForge.EVENT_BUS;

        // The stored server is what BattleManager uses before any battle has started.
        bus.addListener((ServerStartedEvent e) -> {
            BattleManager.server = e.getServer();
            ArsenalCompat.init();
        });
        // HIGH priority runs this ahead of NORMAL listeners for the same stopping event.
        bus.addListener(EventPriority.HIGH, (ServerStoppingEvent e) -> BattleManager.serverStopping());
        bus.addListener((TickEvent.ServerTickEvent e) -> {
            // The tick event fires in both START and END phases, so filtering to END advances the
            // battle once per server tick.
            if (e.phase == TickEvent.Phase.END) BattleManager.tick();
        });

        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) BattleManager.login(sp);
        });

        // Leaving the arena dimension withdraws a member from the battle.
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            // Only a move out of the arena counts; arena-to-arena and non-arena moves are ignored.
            if (e.getFrom() != Parcels.ARENA || e.getTo() == Parcels.ARENA) return;
            Battle b = BattleManager.current();
            // Players whose stash is being restored are skipped, so the teleport done during
            // restoration does not trigger a second leave.
            if (b == null || !b.isMember(sp.m_20148_()) || BattleStash.RESTORING.contains(sp.m_20148_()))
                return;
            b.leave(sp);
        });

        // Death: members don't die in the arena; the battle handles it instead.
        bus.addListener(EventPriority.HIGH, (LivingDeathEvent e) -> {
            Battle b = active(e.getEntity());
            // While the map is generating, death is not intercepted and runs as normal.
            if (b == null || b.phase == Battle.Phase.GENERATING) return;
            e.setCanceled(true);
            b.playerDied((ServerPlayer) e.getEntity(), e.getSource());
        });

        // Damage gates.
        bus.addListener(EventPriority.HIGH, (LivingAttackEvent e) -> {
            Battle b = BattleManager.current();
            if (b == null || !ArenaManager.inArena(e.getEntity().m_9236_())) return;
            Entity target = e.getEntity();
            Entity src = e.getSource().m_7639_();
            // An in-arena member takes no damage outside RUNNING or while isProtected holds.
            if (target instanceof ServerPlayer tp && active(tp) != null) {
                if (b.phase != Battle.Phase.RUNNING || b.isProtected(tp)) { e.setCanceled(true); return; }
            }
            // no friendly fire
            int tt = b.teamOf(target), st = src == null ? -1 : b.teamOf(src);
            if (tt >= 0 && st >= 0 && tt == st && src != target) { e.setCanceled(true); return; }
            // report the attacking player to the battle
            if (src instanceof ServerPlayer sp && st >= 0) b.attacked(sp);
        });

        // Arena breaking: only blocks placed during the battle, outside buildings, may be broken.
        bus.addListener((BlockEvent.BreakEvent e) -> {
            Battle b = active(e.getPlayer());
            if (b == null) return;
            BlockPos p = e.getPos();
            // forgetPlaced keeps the placed set matching the blocks still standing, which is what
            // the place limit counts.
            if (b.buildingAt(p) == null && b.wasPlaced(p)) { b.forgetPlaced(p); return; }
            e.setCanceled(true);
        });

        // Placing: only while running, within the configured limit, and not inside a building.
        bus.addListener((BlockEvent.EntityPlaceEvent e) -> {
            Battle b = active(e.getEntity());
            if (b == null) return;
            BlockPos p = e.getPos();
            // With a limit of 64 and 64 tracked blocks, further placing is cancelled until one of
            // them is broken or blown up.
            if (!BattleConfig.ALLOW_PLACING.get() || b.placed.size() >= BattleConfig.PLACE_LIMIT.get()
                    || b.buildingAt(p) != null || b.phase != Battle.Phase.RUNNING) {
                e.setCanceled(true);
                return;
            }
            b.rememberPlaced(p);
        });

        // Left-clicking an enemy building hits it, at most once every 10 ticks.
        bus.addListener((PlayerInteractEvent.LeftClickBlock e) -> {
            if (e.getLevel().f_46443_) return;
            Battle b = active(e.getEntity());
            if (b == null) return;
            BattleBuilding bld = b.buildingAt(e.getPos());
            if (bld == null) return;
            // Cancelling on every building block, own team's too, keeps buildings from being
            // mined.
            e.setCanceled(true);
            ServerPlayer p = (ServerPlayer) e.getEntity();
            var m = b.members.get(p.m_20148_());
            // m is never null here because active() already required a member entry.
            if (bld.team() != m.team && !p.m_5833_()) {
                // Per-member cooldown on the battle tick counter: a hit at tick 100 blocks further
                // hits until tick 110.
                if (b.tick - m.lastHit < 10) return;
                m.lastHit = b.tick;
                // The attribute value is floored at 1 and multiplied by 4, then rounded: 1.0 gives
                // 4, 7.0 gives 28.
                int dmg = (int) Math.round(Math.max(1.0, p.m_21133_(Attributes.f_22281_)) * 4.0);
                b.attacked(p);
                b.damageBuilding(bld, dmg, p, p);
                p.m_21011_(InteractionHand.MAIN_HAND, true);
            }
        });

        // Right-clicking an own building opens its screen; buildings are never used or built on.
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (e.getLevel().f_46443_) return;
            Battle b = active(e.getEntity());
            if (b == null) return;
            BattleBuilding bld = b.buildingAt(e.getPos());
            if (bld == null) return;          // plain blocks: leave default build/interact behavior
            // Item use and block use are both denied, so nothing can be placed against or
            // activated on any building block.
            e.setUseBlock(Event.Result.DENY);
            e.setUseItem(Event.Result.DENY);
            e.setCanceled(true);
            ServerPlayer p = (ServerPlayer) e.getEntity();
            if (bld.team() == b.memberTeam(p.m_20148_())) {
                // Only same-team players get the open message, carrying kind 1 and the building id
                // as text.
                BattleNet.send(p, new BattleNet.Open(1, String.valueOf(bld.id)));
            }
        });

        // Explosions: building blocks are kept and turned into building damage, placed blocks break,
        // and the map only breaks if configured.
        bus.addListener(EventPriority.LOW, (ExplosionEvent.Detonate e) -> {
            // LOW priority lets higher-priority listeners change the affected block list first.
            if (!(e.getLevel() instanceof ServerLevel sl) || !ArenaManager.inArena(sl)) return;
            Battle b = BattleManager.current();
            if (b == null || b.phase != Battle.Phase.RUNNING) return;
            BlockPos c = BlockPos.m_274446_(e.getExplosion().getPosition());
            // Explosions centred outside the battle's parcel are left alone.
            if (!b.inParcel(c)) return;
            var hits = new HashMap<BattleBuilding, Integer>();
            boolean breakMap = BattleConfig.EXPLOSIONS_BREAK_MAP.get();
            var it = e.getAffectedBlocks().iterator();
            while (it.hasNext()) {
                BlockPos p = it.next();
                BattleBuilding bld = b.buildingAt(p);
                // Building blocks are always taken out of the list so they survive; those passing
                // the block-state check add one to that building's hit count.
                if (bld != null) {
                    if (!sl.m_8055_(p).m_60795_()) hits.merge(bld, 1, Integer::sum);
                    it.remove();
                } else if (b.wasPlaced(p)) {
                    // Placed blocks are left in the list to break, and leave the placed set.
                    b.forgetPlaced(p);
                } else if (!breakMap) {
                    // Remaining map blocks break only when EXPLOSIONS_BREAK_MAP is set.
                    it.remove();
                }
            }
            // attribute the blast to its source, if any
            Entity src = e.getExplosion().m_252906_();
            // by is set only when the source is a player who is a battle member.
            ServerPlayer by = src instanceof ServerPlayer sp && b.isMember(sp.m_20148_()) ? sp : null;
            int srcTeam = src == null ? -1 : b.teamOf(src);
            // Damage is 12 per hit block, capped at 400: 10 blocks give 120, and from 34 blocks
            // (408) the cap applies. A source with no team damages every hit building.
            hits.forEach((bld, n) -> { if (bld.team() != srcTeam)
                    b.damageBuilding(bld, Math.min(400, n * 12), src, by); });
        });

        // Arrows hitting an enemy building damage it; unit arrows are skipped.
        bus.addListener((ProjectileImpactEvent e) -> {
            // Only block impacts are handled.
            if (e.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK || e.getProjectile().m_9236_().f_46443_) return;
            // The tag check is on the projectile's tag set.
            if (e.getProjectile().m_19880_().contains("rkdcommand_unit_arrow")) return;
            Battle b = BattleManager.current();
            if (b == null || b.phase != Battle.Phase.RUNNING || !ArenaManager.inArena(e.getProjectile().m_9236_())) return;
            BattleBuilding bld = b.buildingAt(((BlockHitResult) e.getRayTraceResult()).m_82425_());
            Entity owner = e.getProjectile().m_19749_();
            // The owner must be on a team that is different from the building's.
            if (bld != null && owner != null && b.teamOf(owner) >= 0 && b.teamOf(owner) != bld.team()) {
                // only the first impact of an arrow counts
                if (e.getProjectile().getPersistentData().m_128471_("rkdcommand_hit")) return;
                e.getProjectile().getPersistentData().m_128379_("rkdcommand_hit", true);
                b.damageBuilding(bld, 8, owner, owner instanceof ServerPlayer sp ? sp : null);
            }
        });

        // Captures and income from the parcel capture registry.
        CaptureRegistry.OWNER.add((parcel, c, before, after) -> {
            Battle b = BattleManager.current();
            // A negative parcel from the registry matches the running battle regardless of its
            // parcel.
            if (b != null && b.phase == Battle.Phase.RUNNING && (parcel == b.parcel || parcel < 0))
                b.captured(c, after);
        });
        CaptureRegistry.INCOME.add((parcel, team, amount, c) -> {
            Battle b = BattleManager.current();
            // Income counts only in RTS mode on this battle's parcel and is tripled: 5 becomes 15.
            if (b != null && b.phase == Battle.Phase.RUNNING && parcel == b.parcel && b.settings.rts)
                b.economy.add(team, amount * 3);
        });
    }
}
