// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Mob (written from the mod's calls).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Goal selectors, straight-line navigation, look control, sensing; doHurtTarget deals ATTACK_DAMAGE. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();  // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector();  // targetSelector
    protected PathNavigation f_21344_;                        // navigation
    protected LookControl f_21365_;                           // lookControl
    private final Sensing sensing;
    private boolean persistenceRequired, aggressive, noAi;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = m_6037_(level);
        this.f_21365_ = new LookControl(this);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {                     // createMobAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16).m_22266_(Attributes.f_22282_);
    }
    public static EquipmentSlot m_147233_(ItemStack s) {                     // getEquipmentSlotForItem
        if (s.m_41720_() instanceof ArmorItem a) return a.m_40402_();
        return EquipmentSlot.MAINHAND;
    }

    protected void m_8099_() {}                                              // registerGoals
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this); } // createNavigation
    public PathNavigation m_21573_() { return f_21344_; }
    public LookControl m_21563_() { return f_21365_; }
    public Sensing m_21574_() { return sensing; }
    public void m_21530_() { persistenceRequired = true; }                  // setPersistenceRequired
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); } // setDropChance
    public boolean m_5912_() { return aggressive; }                         // isAggressive
    public void m_21561_(boolean b) { aggressive = b; }                     // setAggressive
    public boolean m_6785_(double dist) { return true; }                    // removeWhenFarAway
    public boolean m_6573_(net.minecraft.world.entity.player.Player p) { return true; } // canBeLeashed

    /**
     * Returns the data untouched; Minecraft also adds a random follow-range bonus and may make the
     * mob left-handed.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) { return data; }      // finalizeSpawn

    /**
     * Deals only the ATTACK_DAMAGE value; Minecraft's version also adds enchantment bonus,
     * knockback and fire aspect.
     */
    @Override
    public boolean m_7327_(Entity target) {                                  // doHurtTarget
        float dmg = (float) m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), dmg);
        if (hit) m_21335_(target);
        return hit;
    }

    /** serverAiStep: sensing, target goals, goals, navigation, look. */
    protected void m_6140_() {
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21365_.m_8128_();
    }

    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !noAi && m_6084_()) m_6140_();
        super.m_8107_();
    }

    @Override
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) t.m_128379_("NoAI", true);
        // Equipment goes under one compound keyed by slot name; Minecraft stores ArmorItems and
        // HandItems lists and also saves drop chances.
        t.m_128365_("Equipment", equipmentStub(true, null));
    }
    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        persistenceRequired = t.m_128471_("PersistenceRequired");
        noAi = t.m_128471_("NoAI");
        if (t.m_128441_("Equipment")) equipmentStub(false, t.m_128469_("Equipment"));
    }
    private CompoundTag equipmentStub(boolean save, CompoundTag in) {
        CompoundTag out = new CompoundTag();
        for (EquipmentSlot s : EquipmentSlot.values()) {
            if (save) { ItemStack st = m_6844_(s); if (!st.m_41619_()) out.m_128365_(s.m_20751_(), st.m_41739_(new CompoundTag())); }
            else if (in.m_128441_(s.m_20751_())) m_8061_(s, ItemStack.m_41712_(in.m_128469_(s.m_20751_())));
        }
        return out;
    }
}
