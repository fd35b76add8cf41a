// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderOwner.
package net.minecraft.core;

public interface HolderOwner<T> {
}
