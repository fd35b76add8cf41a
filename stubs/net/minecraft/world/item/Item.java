// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (written from the mod's calls).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** Stack size, durability, use/useOn hooks, tooltip, name from its registry id. */
public class Item implements ItemLike {
    private final int maxStackSize, maxDamage;
    private final boolean fireResistant;
    private final Rarity rarity;

    public Item(Properties p) {
        this.maxStackSize = p.maxStackSize;
        this.maxDamage = p.maxDamage;
        this.fireResistant = p.fireResistant;
        this.rarity = p.rarity;
    }

    @Override public Item m_5456_() { return this; }
    public int m_41459_() { return maxStackSize; }                 // getMaxStackSize
    public int m_41462_() { return maxDamage; }                    // getMaxDamage
    public boolean m_41465_() { return maxDamage > 0; }            // canBeDepleted
    /** Damage a held item adds to the attack-damage attribute (swords). */
    public double attackDamageStub() { return 0; }

    /**
     * Items here have no food, so use always passes. The game's Item.use starts eating an edible
     * item.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {   // use
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }                  // useOn
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {}            // appendHoverText

    public ResourceLocation keyStub() { return BuiltInRegistries.f_257033_.m_7981_(this); }
    public String m_5524_() {                                                                              // getDescriptionId
        ResourceLocation k = keyStub();
        return k == null ? "item.unregistered" : "item." + k.m_135827_() + "." + k.m_135815_().replace('/', '.');
    }
    public String m_5671_(ItemStack s) { return m_5524_(); }
    public Component m_7626_(ItemStack s) { return Component.m_237115_(m_5671_(s)); }                      // getName
    @Override public String toString() { ResourceLocation k = keyStub(); return k == null ? super.toString() : k.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        boolean fireResistant;
        /**
         * No setters exist for fireResistant or rarity, so every item stays not fire resistant and
         * COMMON, unlike the game's fireResistant() and rarity(...).
         */
        Rarity rarity = Rarity.COMMON;

        public Properties m_41487_(int n) {                        // stacksTo
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = n; return this;
        }
        public Properties m_41503_(int d) { maxDamage = d; maxStackSize = 1; return this; } // durability
    }
}
