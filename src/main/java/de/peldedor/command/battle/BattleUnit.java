/*
 * Defines a combat mob whose team and kind live in synced entity data, so both sides can read them
 * for hitbox, name colour and alliance checks. setup must run after spawning to write those
 * values, the stats from UnitKind, health and team-dyed gear. The goal list holds FloatGoal and
 * UnitBrainGoal, which acts on the order fields that order(...) replaces as a set. On the server
 * each unit checks its battle through BattleManager every 20 ticks and removes itself once that
 * battle is gone or DONE. Deaths are reported to the battle, and battle id, team and kind are
 * written to and read from the entity tag.
 */
package de.peldedor.command.battle;

import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.battle.UnitKind;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * AI-driven battle units. Each runs {@link UnitBrainGoal}; orders are set through
 * {@link #order(Order, Vec3, UUID, int, int)}.
 */
public class BattleUnit extends PathfinderMob implements RangedAttackMob {
    /**
     * Both values travel as bytes; kind() turns the stored ordinal back into a UnitKind, and setup
     * and the tag loader are what write them.
     */
    private static final EntityDataAccessor<Byte> TEAM = SynchedEntityData.m_135353_(BattleUnit.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(BattleUnit.class, EntityDataSerializers.f_135027_);

    /**
     * Key for BattleManager.battle; it stays 0 until setup or a loaded tag sets it.
     */
    int battleId;

    // order handling
    public enum Order { IDLE, MOVE, ATTACK_MOVE, FOLLOW, ATTACK }
    /**
     * The order state below is written only by order(...) and is package-visible so the brain goal
     * can read it.
     */
    Order order = Order.IDLE;
    Vec3 orderPos;
    UUID follow;
    /**
     * -1 is the value passed when an order names no unit or building target, as the command staff
     * does.
     */
    int forcedTarget = -1, forcedBuilding = -1;
    /**
     * Counted down by one per tick in the tick method and never below 0.
     */
    int attackCooldown;

    /**
     * Set on every arrow from shootAt, so other code can tell unit arrows apart from others.
     */
    public static final String UNIT_ARROW = "rkdcommand_unit_arrow";

    public BattleUnit(EntityType<? extends BattleUnit> type, Level level) {
        super(type, level);
        this.m_21530_();
        // nothing worn or held is ever dropped
        for (EquipmentSlot slot : EquipmentSlot.values()) this.m_21409_(slot, 0f);
    }

    /**
     * The first three values are only defaults: setup overwrites the same three attributes with
     * kind.hp, kind.speed and kind.damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22281_, 4)
                .m_22268_(Attributes.f_22277_, 40)
                .m_22268_(Attributes.f_22284_, 0)
                .m_22268_(Attributes.f_22278_, 0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both default to 0 until setup or a loaded tag writes real values.
        this.f_19804_.m_135372_(TEAM, (byte) 0);
        this.f_19804_.m_135372_(KIND, (byte) 0);
    }

    @Override
    protected void m_8099_() {
        // Float has the lower number, so it takes priority over the brain when both want to run.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new UnitBrainGoal(this));
    }

    public int team() { return this.f_19804_.m_135370_(TEAM); }

    public UnitKind kind() { return UnitKind.of(this.f_19804_.m_135370_(KIND)); }

    public int battleId() { return battleId; }

    /**
     * Kind and team are written first so the name and hitbox already reflect them when the rest of
     * setup runs.
     */
    public void setup(UnitKind kind, int team, int battleId) {
        this.f_19804_.m_135381_(KIND, (byte) kind.ordinal());
        this.f_19804_.m_135381_(TEAM, (byte) team);
        this.battleId = battleId;
        this.m_21051_(Attributes.f_22276_).m_22100_(kind.hp);
        this.m_21051_(Attributes.f_22279_).m_22100_(kind.speed);
        this.m_21051_(Attributes.f_22281_).m_22100_(kind.damage);
        // Only golems get the extra armour value of 8 and a knockback resistance of 1.0; other
        // kinds keep the 0 defaults.
        if (kind == UnitKind.GOLEM) {
            this.m_21051_(Attributes.f_22284_).m_22100_(8.0);
            this.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        }
        // Health is set after the max-health base is raised, so it is not capped by the default of
        // 20.
        this.m_21153_(kind.hp);
        // wear a kind-specific item set tinted with the team colour
        int rgb = Teams.DYES[team % 8].m_41071_();
        switch (kind) {
            case SOLDIER -> {
                m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
                m_8061_(EquipmentSlot.HEAD, dyed(Items.f_42407_, rgb));
                m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, rgb));
                m_8061_(EquipmentSlot.LEGS, dyed(Items.f_42462_, rgb));
            }
            case ARCHER -> {
                m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
                m_8061_(EquipmentSlot.HEAD, dyed(Items.f_42407_, rgb));
                m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, rgb));
            }
            case SCOUT -> {
                m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42425_));
                m_8061_(EquipmentSlot.CHEST, dyed(Items.f_42408_, rgb));
                m_8061_(EquipmentSlot.FEET, dyed(Items.f_42463_, rgb));
            }
            // Kinds without a case, such as GOLEM, get no gear.
            default -> {} // no equipment
        }
        // Recomputes the hitbox for the new kind on this side; clients do the same through the
        // data hook below.
        m_6210_();
    }

    @Override
    protected Component m_5677_() {
        // The translation key is built from the kind id and coloured with the same team % 8 slot
        // as the gear.
        return Component.m_237115_("unit.rkdcommand." + kind().id()).m_130940_(Teams.CHAT[team() % 8]);
    }

    /**
     * The item must implement DyeableLeatherItem, or the cast throws ClassCastException.
     */
    static ItemStack dyed(Item item, int rgb) {
        ItemStack s = new ItemStack(item);
        ((DyeableLeatherItem) item).m_41115_(s, rgb);
        return s;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // the kind decides the hitbox
        if (KIND.equals(key)) m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (kind()) {
            case SCOUT -> EntityDimensions.m_20395_(0.55f, 1.6f);   // slim
            case GOLEM -> EntityDimensions.m_20395_(1.4f, 2.7f);    // hulking
            default -> super.m_6972_(pose);
        };
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Checked only on the server and only every 20th tick, which keeps battle lookups rare.
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0) {
            Battle battle = BattleManager.battle(battleId);
            if (battle == null || battle.phase == Battle.Phase.DONE) m_146870_();
        }
        if (attackCooldown > 0) attackCooldown--;
    }

    /** Units are allied with their own team's units and, on the server, with their team's players. */
    @Override
    public boolean m_7307_(Entity other) {
        // Unit-to-unit alliance needs only the synced team, so it works on both sides; player
        // membership is known only to the server battle.
        if (other instanceof BattleUnit u) return u.team() == team();
        if (!m_9236_().f_46443_ && other instanceof Player p) {
            Battle b = BattleManager.battle(battleId);
            // A player in no team fails this check unless teamOf returns this unit's team.
            return b != null && b.teamOf(p) == team();
        }
        return super.m_7307_(other);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The base death handling runs before the battle is told, so the battle sees a unit that
        // has already died.
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            Battle b = BattleManager.battle(battleId);
            if (b != null) b.unitDied(this, source);
        }
    }

    /**
     * Left empty so this death hook yields no loot.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hit) {}

    @Override
    protected boolean m_6125_() { return false; }

    public boolean m_6149_() { return false; }

    @Override
    public boolean m_6785_(double dist) { return false; }

    public boolean m_6573_(Player p) { return false; }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Aims at a point one third of the way up the target, with the kind's damage rather than
        // the power argument.
        shootAt(target.m_20185_(), target.m_20227_(0.33), target.m_20189_(), target.m_20206_() * 0.33, kind().damage);
    }

    /** Fires a non-pickupable arrow at the given point, aimed a little higher with distance so it arcs. */
    void shootAt(double tx, double ty, double tz, double heightOffset, double damage) {
        Arrow arrow = new Arrow(m_9236_(), this);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        // Half the requested damage is the arrow's base value; its actual hit also scales with the
        // launch speed of 1.6 below.
        arrow.m_36781_(damage / 2.0);
        arrow.m_20049_(UNIT_ARROW);
        double dx = tx - this.m_20185_();
        double dz = tz - this.m_20189_();
        // dy is measured from the arrow's spawn height, not from the unit's feet.
        double dy = ty - arrow.m_20186_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Aiming 0.2 × horizontal distance higher offsets the drop: a level target 20 blocks away
        // is aimed 4 blocks above; 6.0 is the spread.
        arrow.m_6686_(dx, dy + h * 0.2, dz, 1.6f, (float) (6.0));
        // Pitch is 1 / (0.8 to 1.2), so roughly 0.83 to 1.25.
        this.m_5496_(SoundEvents.f_12382_, 1.0f, 1.0f / (this.m_217043_().m_188501_() * 0.4f + 0.8f));
        m_9236_().m_7967_(arrow);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("battle", battleId);
        tag.m_128344_("team", this.f_19804_.m_135370_(TEAM));
        // Team and kind are stored as bytes, matching the synced values.
        tag.m_128344_("kind", this.f_19804_.m_135370_(KIND));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        battleId = tag.m_128451_("battle");
        this.f_19804_.m_135381_(TEAM, tag.m_128445_("team"));
        // Writing KIND here fires the data hook, so a loaded unit gets its kind's hitbox.
        this.f_19804_.m_135381_(KIND, tag.m_128445_("kind"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        // Returns the group data without calling super, so the base spawn-time preparation is
        // skipped; setup provides gear and stats.
        return data;
    }

    // --- order API ---

    public void order(Order order, Vec3 pos, UUID follow, int forcedTarget, int forcedBuilding) {
        this.order = order;
        this.orderPos = pos;
        this.follow = follow;
        this.forcedTarget = forcedTarget;
        this.forcedBuilding = forcedBuilding;
        // Stops the current path so the brain plans fresh for the new order instead of finishing
        // the old one.
        this.m_21573_().m_26573_();
    }

    public Order currentOrder() { return order; }

    /**
     * Valid only on the server; on a client level the cast throws ClassCastException.
     */
    ServerLevel serverLevel() { return (ServerLevel) m_9236_(); }
}
