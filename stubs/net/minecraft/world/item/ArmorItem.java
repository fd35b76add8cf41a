// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ArmorItem (written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** Armor piece for one slot with its defense (no attribute modifiers: Mob/Player read {@link #defenseStub}). */
public class ArmorItem extends Item {
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);
        private final EquipmentSlot slot;
        Type(EquipmentSlot s) { slot = s; }
    }
    private final Type type;
    private final int defense;

    public ArmorItem(Type type, int defense, Properties p) { super(p); this.type = type; this.defense = defense; }
    public EquipmentSlot m_40402_() { return type.slot; }      // getEquipmentSlot
    public int defenseStub() { return defense; }
}
