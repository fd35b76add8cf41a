// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DyeableLeatherItem (written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

/** Colour in the stack's display.color tag (default leather brown). */
public interface DyeableLeatherItem {
    default boolean m_41113_(ItemStack s) { CompoundTag d = s.m_41737_("display"); return d != null && d.m_128441_("color"); } // hasCustomColor
    default int m_41121_(ItemStack s) { CompoundTag d = s.m_41737_("display"); return d != null && d.m_128441_("color") ? d.m_128451_("color") : 0xA06540; } // getColor
    default void m_41123_(ItemStack s) { CompoundTag d = s.m_41737_("display"); if (d != null) d.m_128473_("color"); } // clearColor
    default void m_41115_(ItemStack s, int rgb) { s.m_41698_("display").m_128405_("color", rgb); } // setColor
}
