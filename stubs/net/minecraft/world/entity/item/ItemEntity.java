// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity (written from the mod's calls).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack; lies where it is put and is gone after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }

    public ItemStack m_32055_() { return stack; }          // getItem
    @Override protected void m_8097_() {}
    @Override public void m_8119_() { super.m_8119_(); if (stack.m_41619_() || ++age >= 6000) m_146870_(); }
    @Override protected void m_7380_(CompoundTag t) { t.m_128365_("Item", stack.m_41739_(new CompoundTag())); t.m_128405_("Age", age); }
    @Override protected void m_7378_(CompoundTag t) { stack = ItemStack.m_41712_(t.m_128469_("Item")); age = t.m_128451_("Age"); }
}
