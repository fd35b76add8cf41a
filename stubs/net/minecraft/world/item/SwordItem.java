// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.SwordItem (written from the mod's calls).
package net.minecraft.world.item;

/** A sword adds its damage to the holder's attack-damage attribute. */
public class SwordItem extends Item {
    private final float damage;
    public SwordItem(float damage, Properties p) { super(p); this.damage = damage; }
    @Override public double attackDamageStub() { return damage; }
}
