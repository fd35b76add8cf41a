// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SoundType (written from the mod's calls).
package net.minecraft.world.level.block;

public class SoundType {
    public final String name;
    public SoundType(String name) { this.name = name; }
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_56727_ = new SoundType("metal");
}
