// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ServerLevelAccessor (written from the mod's calls).
package net.minecraft.world.level;


public interface ServerLevelAccessor extends LevelAccessor {
}
