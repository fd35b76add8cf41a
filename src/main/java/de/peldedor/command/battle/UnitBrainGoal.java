package de.peldedor.command.battle;

import de.peldedor.command.sim.battle.UnitKind;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a squad unit by its {@link BattleUnit.Order}.
 * <ul>
 *   <li><b>idle</b> — defensive: auto-attacks enemies (units or buildings) within sight.</li>
 *   <li><b>move</b> — go to the order point without engaging.</li>
 *   <li><b>attack-move</b> / <b>attack</b> — go to the order point, engaging enemies on the way.</li>
 *   <li><b>attack(unit)</b> — hard-lock that one unit (any distance) and stick with it.</li>
 *   <li><b>attack(building)</b> — hard-lock that one building.</li>
 *   <li><b>follow</b> — track the player's position.</li>
 * </ul>
 * Melee kinds close in and swing; ranged kinds close to range and fire.
 */
public class UnitBrainGoal extends Goal {
    private final BattleUnit unit;
    private LivingEntity target;
    private BattleBuilding building;
    /**
     * Tick countdowns. repath is shared by fight() and followOrder(), so switching modes carries
     * the remaining delay over.
     */
    private int retarget, repath;

    public UnitBrainGoal(BattleUnit unit) {
        this.unit = unit;
        // Claiming MOVE and LOOK keeps other goals that use those flags from running alongside
        // this one.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() { return unit.m_6084_(); }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        Battle b = BattleManager.battle(unit.battleId);
        // With no battle, or one that is not RUNNING, nothing is targeted or attacked.
        if (b == null || b.phase != Battle.Phase.RUNNING) { unit.m_21573_().m_26573_(); return; }
        UnitKind kind = unit.kind();

        // (Re)acquire the target on a timer; a lost target forces a re-pick next tick.
        if (--retarget <= 0) { retarget = 10; pickTarget(b, kind); }
        // A target that is dead or no longer an enemy is dropped, and retarget=0 forces a re-pick
        // on the next tick.
        if (target != null && (!target.m_6084_() || !b.isEnemy(unit.team(), target))) { target = null; retarget = 0; }
        if (building != null && (building.state.destroyed() || !b.buildings.contains(building))) {
            building = null; retarget = 0;
        }

        // An entity target takes precedence over a building target.
        if (target != null) { fight(target.m_20182_(), target.m_20205_(), kind, target, null); return; }
        if (building != null) {
            Vec3 cp = building.closestPoint(unit.m_20182_());
            // Buildings are aimed at their closest point, with half-width 0.
            fight(cp, 0, kind, null, building); return;
        }
        followOrder(b);
    }

    /** Refresh the target: an explicit attack lock wins; otherwise auto-acquire the nearest
     *  visible enemy within sight, falling back to a nearby enemy building. {@code move} units
     *  never engage. */
    void pickTarget(Battle b, UnitKind kind) {
        // MOVE clears both targets, so a moving unit never engages, even when fired on.
        if (unit.order == BattleUnit.Order.MOVE) { target = null; building = null; return; }
        // Explicit attack lock — hold it regardless of distance.
        if (unit.forcedTarget >= 0) {
            Entity e = unit.m_9236_().m_6815_(unit.forcedTarget);
            if (e instanceof LivingEntity le && le.m_6084_() && b.isEnemy(unit.team(), le)) { target = le; return; }
            unit.forcedTarget = -1;
        }
        if (unit.forcedBuilding >= 0) {
            BattleBuilding fb = b.building(unit.forcedBuilding);
            // A building lock holds only while it stands and belongs to another team.
            if (fb != null && !fb.state.destroyed() && fb.state.team != unit.team()) { building = fb; target = null; return; }
            unit.forcedBuilding = -1;
        }
        // Auto-acquire: sight is capped at 12 while following a leader in the same level.
        double sight = kind.sight;
        Vec3 pos = unit.m_20182_();
        if (unit.order == BattleUnit.Order.FOLLOW && unit.follow != null) {
            ServerPlayer lord = BattleManager.player(
                    unit.serverLevel().m_7654_(), unit.follow);
            if (lord != null && lord.m_9236_() == unit.m_9236_()) sight = Math.min(sight, 12.0);
        }
        LivingEntity best = null;
        // Squared distances are compared. The box query is a cube, so starting bestD at sight²
        // trims its corners to a sphere.
        double bestD = sight * sight;
        for (LivingEntity l : unit.m_9236_().m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(sight), e -> e != unit && e.m_6084_())) {
            if (!b.isEnemy(unit.team(), l)) continue;
            double d = l.m_20280_(unit);
            // Within 4 blocks (16 squared) an enemy is taken without the visibility check; farther
            // ones must pass it.
            if (d < bestD && (d < 16 || unit.m_21574_().m_148306_(l))) { bestD = d; best = l; }
        }
        target = best; building = null;
        // Enemy buildings are considered only when no enemy entity was found.
        if (best == null) {
            BattleBuilding nb = b.enemyBuildingNear(unit.team(), pos, sight);
            if (nb != null) building = nb;
        }
    }

    /** Close to a point and strike/shoot. kind decides melee vs ranged. */
    void fight(Vec3 aim, double aimHalfWidth, UnitKind kind, LivingEntity entTarget, BattleBuilding bldTarget) {
        // Squared distance, compared against squared ranges below.
        double dist = unit.m_20182_().m_82557_(aim);
        unit.m_21563_().m_24950_(aim.f_82479_, aim.f_82480_ + (entTarget != null ? entTarget.m_20192_() * 0.8 : 1.0),
                aim.f_82481_, 30, 30);
        if (kind.ranged()) {
            // Building targets skip the visibility check.
            boolean clear = entTarget == null || unit.m_21574_().m_148306_(entTarget);
            if (dist <= kind.range * kind.range && clear) {
                unit.m_21573_().m_26573_(); unit.m_21561_(true);
                if (unit.attackCooldown <= 0) {
                    unit.attackCooldown = 30;
                    if (entTarget != null) unit.m_6504_(entTarget, 1.0f);
                    else {
                        unit.shootAt(aim.f_82479_, aim.f_82480_ + 1.0, aim.f_82481_, 0, 0);
                        // Building damage is applied at once as damage × buildingFactor,
                        // independent of the shot fired.
                        BattleManager.battle(unit.battleId).damageBuilding(bldTarget,
                                kind.damage * kind.buildingFactor, unit, null);
                    }
                }
                return;
            }
        } else {
            // For width 0.6: 1.2² = 1.44, plus the 1.5 slack gives 2.94 squared, about 1.7 blocks.
            // A building adds 2.5, giving about 2.3 blocks.
            double range = unit.m_20205_() * 2.0f * unit.m_20205_() * 2.0f + aimHalfWidth
                    + (bldTarget != null ? 2.5 : 0);
            if (dist <= range + 1.5) {
                unit.m_21573_().m_26573_();
                if (unit.attackCooldown <= 0) {
                    unit.attackCooldown = kind == UnitKind.GOLEM ? 25 : (kind == UnitKind.SCOUT ? 14 : 20);
                    unit.m_6674_(InteractionHand.MAIN_HAND);
                    if (kind == UnitKind.GOLEM) unit.m_9236_().m_7605_(unit, (byte) 4); // golem swing event
                    if (entTarget != null) unit.m_7327_(entTarget);
                    else BattleManager.battle(unit.battleId).damageBuilding(bldTarget,
                            kind.damage * kind.buildingFactor, unit, null);
                }
                return;
            }
        }
        // When out of reach, the flag is set only while chasing an entity, and the path is
        // recomputed at most every 10 ticks.
        unit.m_21561_(entTarget != null);
        if (--repath <= 0) { repath = 10; unit.m_21573_().m_26519_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.0); }
    }

    void followOrder(Battle b) {
        unit.m_21561_(false);
        switch (unit.order) {
            case ATTACK, ATTACK_MOVE, MOVE -> {
                if (unit.orderPos == null) { unit.order = BattleUnit.Order.IDLE; return; }
                // Within 2 blocks (4 squared) of the order point, the order counts as done and the
                // unit reverts to IDLE.
                if (unit.m_20182_().m_82557_(unit.orderPos) < 4) {
                    unit.order = BattleUnit.Order.IDLE; unit.m_21573_().m_26573_(); return;
                }
                // Re-paths every 20 ticks, or sooner when the current path is done.
                if (--repath <= 0 || unit.m_21573_().m_26571_()) {
                    repath = 20;
                    unit.m_21573_().m_26519_(unit.orderPos.f_82479_, unit.orderPos.f_82480_, unit.orderPos.f_82481_, 1.0);
                }
            }
            case FOLLOW -> {
                ServerPlayer p = unit.follow == null ? null
                        : BattleManager.player(unit.serverLevel().m_7654_(), unit.follow);
                if (p != null && p.m_9236_() == unit.m_9236_() && !p.m_5833_()) {
                    // Beyond 4 blocks it re-paths every 10 ticks at speed 1.1. Within 3 blocks it
                    // stops. Between the two it keeps its current path.
                    if (unit.m_20280_(p) > 16 && --repath <= 0) {
                        repath = 10; unit.m_21573_().m_5624_(p, 1.1);
                    } else if (unit.m_20280_(p) <= 9) unit.m_21573_().m_26573_();
                } else {
                    // The FOLLOW order is dropped only when the player is not found; in another
                    // level, or when the check above fails, the unit just stops.
                    if (p == null) unit.order = BattleUnit.Order.IDLE;
                    unit.m_21573_().m_26573_();
                }
            }
            default -> { /* IDLE — the target-pick in the tick already tries to engage */ }
        }
    }
}
