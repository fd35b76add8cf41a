// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity (written from the mod's calls).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Health, attributes, effects, equipment; hurt fires LivingAttackEvent, lowers health (armor and
 * resistance applied) and calls die, which fires LivingDeathEvent. Dead mobs vanish after 20 ticks.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final CombatTracker combatTracker = new CombatTracker(this);
    protected boolean f_20890_;                 // dead
    public int f_20916_, f_20917_;              // hurtTime, hurtDuration
    public int f_20919_;                        // deathTime
    public int f_19802_;                        // invulnerableTime
    protected float f_20898_;                   // lastHurt
    public float f_20883_, f_20884_;            // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_;            // yHeadRot, yHeadRotO
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public boolean f_20911_;                    // swinging
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    public int f_20913_;                        // swingTime
    public float f_20921_, f_20922_;            // attackAnim, oAttackAnim
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTime;
    protected float fallSpeedStub;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(s != null ? s : m_21183_().m_22265_());
        this.health = (float) attributes.m_22181_(Attributes.f_22276_);
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {           // createLivingAttributes
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() {}

    @Override public void m_5616_(float f) { f_20885_ = f; }                                     // setYHeadRot

    // ---- attributes / health ----
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    /**
     * Adds main-hand damage and each armor piece's defense on every read; Minecraft applies these
     * as attribute modifiers instead.
     */
    public double m_21133_(Attribute a) {                            // getAttributeValue (+ held weapon's damage)
        double v = attributes.m_22181_(a);
        if (a == Attributes.f_22281_) v += m_21205_().m_41720_().attackDamageStub();
        if (a == Attributes.f_22284_)
            for (ItemStack s : m_6168_()) if (s.m_41720_() instanceof net.minecraft.world.item.ArmorItem ai) v += ai.defenseStub();
        return v;
    }
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0f, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0; }                                        // isDeadOrDying
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; }
    @Override public boolean m_6087_() { return !m_213877_(); }                                // isPickable
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); }                      // isPushable

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }
    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return effects.get(e); }
    public boolean m_7292_(MobEffectInstance i) { return m_147207_(i, null); }                   // addEffect
    public boolean m_147207_(MobEffectInstance i, Entity source) {
        // Keeps an old effect only when its amplifier is higher; Minecraft merges both through
        // MobEffectInstance.update.
        MobEffectInstance old = effects.get(i.m_19544_());
        if (old != null && old.m_19564_() > i.m_19564_()) return false;
        effects.put(i.m_19544_(), i);
        return true;
    }
    public boolean m_21195_(MobEffect e) { return effects.remove(e) != null; }                  // removeEffect
    public boolean m_21219_() { boolean any = !effects.isEmpty(); effects.clear(); return any; } // removeAllEffects
    protected void m_21217_() { effects.values().removeIf(i -> !i.tickStub()); }                // tickEffects

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot
    public void m_8061_(EquipmentSlot slot, ItemStack s) { equipment.put(slot, s == null ? ItemStack.f_41583_ : s); } // setItemSlot
    public Iterable<ItemStack> m_6168_() {                                                       // getArmorSlots
        java.util.List<ItemStack> l = new ArrayList<>();
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.m_254934_()) l.add(m_6844_(s));
        return l;
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand h) { return m_6844_(h == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand h, ItemStack s) { m_8061_(h == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, s); }
    /**
     * Empty here; Minecraft broadcasts a break entity event.
     */
    public void m_21190_(InteractionHand h) {}                                                   // broadcastBreakEvent

    // ---- swinging ----
    public void m_6674_(InteractionHand h) { m_21011_(h, false); }                               // swing
    /**
     * Restarts the swing even mid-swing and sends no packet, unlike Minecraft.
     */
    public void m_21011_(InteractionHand h, boolean sendToSwinger) { f_20911_ = true; f_20913_ = 0; f_20912_ = h; }
    public float m_21324_(float partial) { return f_20922_ + (f_20921_ - f_20922_) * partial; } // getAttackAnim

    // ---- combat ----
    public CombatTracker m_21231_() { return combatTracker; }
    public void m_6703_(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTime = f_19797_; }
    public void m_21335_(Entity e) { if (e instanceof LivingEntity l) lastHurtMob = l; }        // setLastHurtMob
    public LivingEntity m_21232_() {                                                             // getKillCredit
        DamageSource d = combatTracker.lastStub();
        if (d != null && d.m_7639_() instanceof LivingEntity l) return l;
        return lastHurtByMob;
    }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }                     // doHurtTarget

    @Override
    public boolean m_6469_(DamageSource src, float amount) {                                     // hurt
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, src, amount))) return false;
        if (m_6673_(src)) return false;
        if (m_9236_().f_46443_ || m_21224_()) return false;
        // Fire resistance blocks only the inFire message id here; Minecraft blocks every
        // fire-tagged damage type.
        if (m_21023_(MobEffects.f_19607_) && "inFire".equals(src.m_19385_())) return false;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) return false;
            m_6475_(src, amount - f_20898_);
            f_20898_ = amount;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(src, amount);
            f_20916_ = f_20917_ = 10;
        }
        // No knockback, shield block, sound or hurt broadcast happens here, unlike Minecraft.
        Entity att = src.m_7639_();
        if (att instanceof LivingEntity l && l != this) m_6703_(l);
        if (m_21224_()) m_6667_(src);
        return true;
    }

    protected void m_6475_(DamageSource src, float amount) {                                      // actuallyHurt
        if (m_6673_(src)) return;
        // No LivingHurtEvent, LivingDamageEvent, absorption, enchantment protection or armor wear
        // here; Minecraft applies them all.
        if (!src.bypassesArmor()) {
            float armor = (float) m_21133_(Attributes.f_22284_), tough = (float) m_21133_(Attributes.f_22285_);
            float f = 2f + tough / 4f;
            float eff = Math.max(armor / 5f, Math.min(20f, armor - amount / f));
            eff = Math.max(0, Math.min(20f, eff));
            amount = amount * (1f - eff / 25f);
            MobEffectInstance res = m_21124_(MobEffects.f_19606_);
            if (res != null) amount = Math.max(0, amount * (25 - (res.m_19564_() + 1) * 5) / 25f);
        }
        if (amount <= 0) return;
        combatTracker.m_289194_(src, amount);
        m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource src) {                                                      // die
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, src))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        // Only dropCustomDeathLoot runs, with looting 0; Minecraft also rolls the loot table and
        // drops experience.
        if (!m_9236_().f_46443_ && m_6125_()) m_7472_(src, 0, true);
        m_20124_(Pose.DYING);
    }
    protected boolean m_6125_() { return true; }                                                 // shouldDropLoot
    protected void m_7472_(DamageSource src, int looting, boolean hit) {}                        // dropCustomDeathLoot
    /**
     * Removes on the client too; Minecraft removes only on the server.
     */
    protected void m_6153_() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); } // tickDeath

    // ---- ticking ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_; f_20886_ = f_20885_; f_20922_ = f_20921_;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        // Fixed 6-tick swing; Minecraft adjusts it for Haste and Mining Fatigue.
        if (f_20911_ && ++f_20913_ >= 6) { f_20911_ = false; f_20913_ = 0; }
        f_20921_ = f_20911_ ? f_20913_ / 6f : 0f;
        if (m_21224_()) { m_6153_(); return; }
        m_21217_();
        m_8107_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        f_267362_.m_267566_((float) Math.sqrt(dx * dx + dz * dz) * 4f, 0.4f);
    }

    /** aiStep: gravity for non-players (falls onto the first block with a collision shape). */
    public void m_8107_() {
        if (this instanceof Player || m_20068_() || f_19794_) return;
        Level lv = m_9236_();
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        double ground = groundBelowStub(x, y, z, Math.max(0.08, fallSpeedStub + 0.08));
        if (ground < y) {
            // Speed grows by 0.08 per tick up to 3.92, without Minecraft's 0.98 drag.
            fallSpeedStub = Math.min(3.92f, fallSpeedStub + 0.08f);
            double ny = Math.max(ground, y - fallSpeedStub);
            f_19789_ += (float) (y - ny);
            m_6034_(x, ny, z);
            f_19861_ = ny <= ground;
        } else {
            fallSpeedStub = 0; f_19789_ = 0; f_19861_ = true;
        }
    }

    /** Top of the highest solid block between y-depth and y (or y-depth if none). */
    protected double groundBelowStub(double x, double y, double z, double depth) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        int top = (int) Math.floor(y - 1e-6), bottom = (int) Math.floor(y - depth);
        for (int by = top; by >= bottom; by--) {
            if (solidStub(new BlockPos(bx, by, bz))) return Math.min(y, by + 1.0);
        }
        return y - depth;
    }

    public boolean solidStub(BlockPos p) {
        Level lv = m_9236_();
        if (p.m_123342_() < lv.m_141937_()) return true;
        return !lv.m_8055_(p).m_60812_(lv, p).m_83281_();
    }

    /** Walks horizontally by (dx, dz), stepping up one block when the way is blocked. */
    public void walkStub(double dx, double dz) {
        double nx = m_20185_() + dx, nz = m_20189_() + dz, y = m_20186_();
        int fy = (int) Math.floor(y + 1e-6);
        BlockPos feet = new BlockPos((int) Math.floor(nx), fy, (int) Math.floor(nz));
        if (!f_19794_ && !m_20068_() && solidStub(feet)) {
            if (solidStub(new BlockPos(feet.m_123341_(), fy + 1, feet.m_123343_()))
                    || solidStub(new BlockPos(feet.m_123341_(), fy + 2, feet.m_123343_()))) return; // wall
            y = fy + 1;
        }
        m_6034_(nx, y, nz);
        if (dx != 0 || dz != 0) {
            float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90);
            m_146922_(yaw); f_20883_ = yaw;
        }
    }

    // ---- NBT ----
    @Override
    public void m_7380_(CompoundTag t) {
        // Saves only health and effects; Minecraft also saves attributes, hurt and death timers
        // and absorption.
        t.m_128350_("Health", health);
        ListTag l = new ListTag();
        for (MobEffectInstance i : effects.values()) l.add(i.m_19555_(new CompoundTag()));
        t.m_128365_("ActiveEffects", l);
    }

    @Override
    public void m_7378_(CompoundTag t) {
        if (t.m_128441_("Health")) m_21153_(t.m_128457_("Health"));
        effects.clear();
        for (Tag e : t.m_128437_("ActiveEffects", 10)) {
            MobEffectInstance i = MobEffectInstance.m_19560_((CompoundTag) e);
            if (i != null) effects.put(i.m_19544_(), i);
        }
    }
}
