// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player (written from the mod's calls).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Profile, inventory (selected hotbar slot = main hand), abilities, food, experience; attack(Entity). */
public abstract class Player extends LivingEntity {
    static { DefaultAttributes.put(EntityType.f_20532_, m_36340_().m_22265_()); }

    private final GameProfile gameProfile;
    public Inventory f_36093_;                                  // inventory (not final: LocalPlayer shares it)
    protected Abilities f_36077_ = new Abilities();             // abilities
    protected FoodData f_36097_ = new FoodData();               // foodData
    public final InventoryMenu f_36095_ = new InventoryMenu();  // inventoryMenu
    public int f_36078_;                                        // experienceLevel
    public int f_36079_;                                        // totalExperience
    public float f_36080_;                                      // experienceProgress

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.f_36093_ = new Inventory(this);
        this.f_19820_ = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    public static AttributeSupplier.Builder m_36340_() {          // createAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return f_36093_; }
    public Abilities m_150110_() { return f_36077_; }
    public FoodData m_36324_() { return f_36097_; }
    /**
     * Fixed false in this stub, and m_5833_ likewise; in Minecraft the server or client player's
     * game mode decides.
     */
    public boolean m_7500_() { return false; }                  // isCreative
    @Override public boolean m_5833_() { return false; }        // isSpectator
    public void m_6885_() {}                                    // onUpdateAbilities
    /**
     * Empty in this stub, while Minecraft's Player switches its open container back to the
     * inventory menu here.
     */
    public void m_6915_() {}                                    // closeContainer
    public void m_5661_(Component msg, boolean actionBar) {}    // displayClientMessage
    public void m_6330_(SoundEvent s, SoundSource src, float vol, float pitch) {} // playNotifySound
    public boolean m_36326_() { return f_36077_.f_35938_; }     // mayBuild

    // ---- names ----
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public String m_6302_() { return gameProfile.getName(); }
    public String getStubName() { return gameProfile.getName(); }

    // ---- equipment goes through the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (f_36093_ == null) return ItemStack.f_41583_;
        return switch (slot) {
            case MAINHAND -> f_36093_.m_36056_();
            case OFFHAND -> f_36093_.f_35976_.get(0);
            default -> f_36093_.f_35975_.get(slot.m_20749_());
        };
    }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack s) {
        if (s == null) s = ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND -> f_36093_.m_6836_(f_36093_.f_35977_, s);
            case OFFHAND -> f_36093_.f_35976_.set(0, s);
            default -> f_36093_.f_35975_.set(slot.m_20749_(), s);
        }
    }

    // ---- experience ----
    public void m_6756_(int levels) {                           // giveExperienceLevels
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0; f_36079_ = 0; }
    }

    // ---- combat ----
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        if (m_6673_(src)) return false;
        if (f_36077_.f_35934_ && !src.bypassesInvulnerability()) return false;
        // Damage reaches the entity unscaled, where Minecraft scales damage that scales with
        // difficulty, such as mob attacks, to nothing on peaceful and by the difficulty otherwise.
        return super.m_6469_(src, amount);
    }

    /** attack: the attack-damage attribute (with the held weapon) as player damage. */
    public void m_5706_(Entity target) {
        if (!target.m_6097_() || m_5833_()) return;
        // A flat hit: Minecraft also weighs the attack cooldown and adds enchantment bonuses,
        // critical hits, sweeping and knockback.
        float dmg = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(m_269291_().m_269075_(this), dmg)) m_21335_(target);
        m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Players fall unless flying or spectating; the void hurts instead of removing them. */
    @Override
    public void m_8107_() {
        // Only falling happens here; Minecraft's step also ticks the inventory and picks up nearby
        // items.
        if (f_36077_.f_35935_ || m_5833_()) return;
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        double ground = groundBelowStub(x, y, z, Math.max(0.08, fallSpeedStub + 0.08));
        if (ground < y) {
            fallSpeedStub = Math.min(3.92f, fallSpeedStub + 0.08f);
            m_6034_(x, Math.max(ground, y - fallSpeedStub), z);
        } else { fallSpeedStub = 0; f_19861_ = true; }
    }
    @Override protected void m_6088_() { m_6469_(m_269291_().m_269341_(), 4f); }

    // ---- NBT ----
    @Override
    public void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128365_("Inventory", f_36093_.m_36026_(new ListTag()));
        t.m_128405_("SelectedItemSlot", f_36093_.f_35977_);
        t.m_128405_("XpLevel", f_36078_); t.m_128405_("XpTotal", f_36079_); t.m_128350_("XpP", f_36080_);
        t.m_128405_("foodLevel", f_36097_.m_38702_()); t.m_128350_("foodSaturationLevel", f_36097_.m_38722_());
        f_36077_.m_35945_(t);
    }
    @Override
    public void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        f_36093_.m_36035_(t.m_128437_("Inventory", 10));
        f_36093_.f_35977_ = t.m_128451_("SelectedItemSlot");
        f_36078_ = t.m_128451_("XpLevel"); f_36079_ = t.m_128451_("XpTotal"); f_36080_ = t.m_128457_("XpP");
        if (t.m_128441_("foodLevel")) { f_36097_.m_38705_(t.m_128451_("foodLevel")); f_36097_.m_38717_(t.m_128457_("foodSaturationLevel")); }
        f_36077_.m_35950_(t);
    }
}
