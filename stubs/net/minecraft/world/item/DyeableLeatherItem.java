// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DyeableLeatherItem (written from the mod's calls).
package net.minecraft.world.item;


/** Colour in the stack's display.color tag (default leather brown). */
public interface DyeableLeatherItem {
    default void m_41115_(ItemStack s, int rgb) { s.m_41698_("display").m_128405_("color", rgb); } // setColor
}
